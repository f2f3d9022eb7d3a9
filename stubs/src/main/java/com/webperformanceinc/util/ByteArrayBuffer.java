// Stand-in for the Load Tester engine's byte buffer.
package com.webperformanceinc.util;

import java.nio.charset.StandardCharsets;

public class ByteArrayBuffer
{
  public ByteArrayBuffer(byte[] bytes)
  {
    _bytes = bytes;
  }

  @Override
  public String toString()
  {
    return new String(_bytes, StandardCharsets.UTF_8);
  }

  private final byte[] _bytes;
}
