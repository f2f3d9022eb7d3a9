// Stand-in for the Load Tester's real-browser integration: there are no real browsers here, so each
// message is answered with a JSON acknowledgement of its target and of the bytes received.
package com.webperformanceinc.realbrowsers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class RealBrowserIntegration
{
  public static RealBrowserIntegration getInstance()
  {
    return INSTANCE;
  }

  public RBIMessageResponse handleEvent(String target, String content)
  {
    Map<String, Object> acknowledgement = new LinkedHashMap<String, Object>();
    acknowledgement.put("target", target);
    acknowledgement.put("received", content.getBytes(StandardCharsets.UTF_8).length);
    try
    {
      return new RBIMessageResponse("application/json", new ObjectMapper().writeValueAsBytes(acknowledgement));
    }
    catch (JsonProcessingException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private static final RealBrowserIntegration INSTANCE = new RealBrowserIntegration();
}
