// Stand-in for the Load Tester host's idle terminator: it would end an idle cloud instance; here it only logs.
package com.webperfcenter.trainer.server;

import com.webperfcenter.util.Debug;

public class IdleTerminator
{
  protected void reset(boolean allow_termination)
  {
    Debug.log.out("IdleTerminator.reset() - termination when idle is " + (allow_termination ? "allowed" : "not allowed"));
  }
}
