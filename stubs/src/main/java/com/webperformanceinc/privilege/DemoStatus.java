// Stand-in for the Load Tester host's demo status providers: nothing to set up here.
package com.webperformanceinc.privilege;

public class DemoStatus
{
  public static void setupDemoStatusProvidersForTesting()
  {
  }
}
