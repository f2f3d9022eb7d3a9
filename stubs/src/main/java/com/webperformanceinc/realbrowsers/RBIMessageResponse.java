// Stand-in for the Load Tester's answer to a real-browser message.
package com.webperformanceinc.realbrowsers;

import java.io.IOException;
import java.io.OutputStream;

public class RBIMessageResponse
{
  public RBIMessageResponse(String content_type, byte[] content)
  {
    _content_type = content_type;
    _content = content;
  }

  public String getContentType()
  {
    return _content_type;
  }

  public void writeContent(OutputStream out) throws IOException
  {
    out.write(_content);
  }

  private final String _content_type;
  private final byte[] _content;
}
