// Stand-in for the Load Tester engine's progress listener.
package com.webperfcenter.process;

public interface iProcessListener
{
  public void update(ProcessEvent event);
}
