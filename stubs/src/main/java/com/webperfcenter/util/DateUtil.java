// Stand-in for the Load Tester engine's date utilities: durations as text.
package com.webperfcenter.util;

public class DateUtil
{
  /**
   * @param precision how many units to show, largest first (for example 2 gives "1h 05m")
   */
  public static String toDurationString(long milliseconds, int precision)
  {
    long seconds = milliseconds / 1000;
    long[] values = { seconds / 3600, (seconds / 60) % 60, seconds % 60 };
    String[] units = { "h", "m", "s" };
    StringBuilder text = new StringBuilder();
    for(int i = 0; i < values.length && precision > 0; i++)
    {
      if(text.length() == 0 && values[i] == 0 && i < values.length - 1)
        continue;
      if(text.length() > 0)
        text.append(" ");
      text.append(text.length() > 0 ? String.format("%02d", values[i]) : Long.toString(values[i])).append(units[i]);
      precision--;
    }
    return text.toString();
  }
}
