// Stand-in for the Load Tester engine's progress event: type 0 started, 1 progress, 2 finishing.
package com.webperfcenter.process;

public class ProcessEvent
{
  public ProcessEvent(int type, String message, int percent_finished)
  {
    _type = type;
    _message = message;
    _percent_finished = percent_finished;
  }

  public int getType()
  {
    return _type;
  }

  public String getMessage()
  {
    return _message;
  }

  public int getPercentFinished()
  {
    return _percent_finished;
  }

  private final int _type;
  private final String _message;
  private final int _percent_finished;
}
