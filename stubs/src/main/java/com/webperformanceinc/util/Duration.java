// Stand-in for the Load Tester engine's duration.
package com.webperformanceinc.util;

import java.io.Serializable;

public class Duration implements Serializable
{
  public enum Unit
  {
    MILLISECONDS(1), MINUTES(60 * 1000);

    Unit(long milliseconds)
    {
      _milliseconds = milliseconds;
    }

    private final long _milliseconds;
  }

  public Duration(long amount, Unit unit)
  {
    _amount = amount;
    _unit = unit;
  }

  public long toMilliSeconds()
  {
    return _amount * _unit._milliseconds;
  }

  private final long _amount;
  private final Unit _unit;
}
