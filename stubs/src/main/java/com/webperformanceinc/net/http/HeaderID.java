// Stand-in for the Load Tester engine's HTTP header names.
package com.webperformanceinc.net.http;

public enum HeaderID
{
  CACHE_CONTROL("Cache-Control"), PRAGMA("Pragma");

  HeaderID(String name)
  {
    _name = name;
  }

  @Override
  public String toString()
  {
    return _name;
  }

  private final String _name;
}
