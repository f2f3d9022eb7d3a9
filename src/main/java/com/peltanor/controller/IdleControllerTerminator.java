/*
 * Keeps one shared terminator whose permission to end on idle depends on two flags: started, which
 * start() sets and stop() clears, and problemed, which problem() sets and nothing here clears.
 * Every flag change pushes the new verdict to the base class.
 */
package com.peltanor.controller;

import com.webperfcenter.trainer.server.IdleTerminator;
import com.webperfcenter.util.Debug;

public class IdleControllerTerminator extends IdleTerminator
{
  private static IdleControllerTerminator INSTANCE = null;
  public static IdleControllerTerminator getInstance()
  {
    // Creates the single instance on the first call.
    if(null == INSTANCE)
      INSTANCE = new IdleControllerTerminator();
    return INSTANCE;
  }
  public void start()
  {
    Debug.log.out("IdleControllerTerminator.start()");
    _started = true;
    reset();
  }
  public void stop()
  {
    Debug.log.out("IdleControllerTerminator.stop()");
    _started = false;
    reset();
  }
  public void problem()
  {
    _problemed = true;
    reset();
  }
  public boolean allowTermination()
  {
    if(_started && (!_problemed))
      return true;
    return false;
  }
  private void reset()
  {
    // For example, started but problemed gives false.
    super.reset(allowTermination());
  }
  private boolean _started = false;
  private boolean _problemed = false;
}
