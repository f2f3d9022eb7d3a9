// Stand-in for the Load Tester engine's stream utilities.
package com.webperfcenter.net;

import com.webperformanceinc.util.ByteArrayBuffer;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtils
{
  public static ByteArrayBuffer readFully(InputStream in) throws IOException
  {
    return new ByteArrayBuffer(in.readAllBytes());
  }
}
