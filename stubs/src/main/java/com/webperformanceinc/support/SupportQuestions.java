// Stand-in for the Load Tester host's support hook: it would flag the instance for a person; here it logs.
package com.webperformanceinc.support;

import com.webperfcenter.util.Debug;

public class SupportQuestions
{
  public static void instanceWillNotTerminateAndNeedsHumanAttention()
  {
    Debug.log.out("SupportQuestions - this instance will not terminate and needs human attention");
  }
}
