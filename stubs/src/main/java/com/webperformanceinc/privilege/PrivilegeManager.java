// Stand-in for the Load Tester licence check: no licence key is valid here, so every key is refused.
package com.webperformanceinc.privilege;

import com.webperformanceinc.util.ByteArrayBuffer;

public class PrivilegeManager
{
  public static PrivilegeManager getInstance()
  {
    return INSTANCE;
  }

  public void replacePrivilegeSet(ByteArrayBuffer license) throws Exception
  {
    throw new Exception("The license was refused: the licence stand-in accepts no key");
  }

  private static final PrivilegeManager INSTANCE = new PrivilegeManager();
}
