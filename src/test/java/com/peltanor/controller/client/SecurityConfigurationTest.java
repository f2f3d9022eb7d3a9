/*
 * Checks SecurityConfiguration in its two modes: a fresh one with no user map, and one given a map
 * of names to role arrays through setUsers. The tests only assert results, so they fix the visible
 * rules for which names authenticate, which roles each name holds and the default for requireSSL.
 */
package com.peltanor.controller.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SecurityConfigurationTest
{
  @Test
  public void withoutUserListEveryCallerIsUserAndAdmin()
  {
    SecurityConfiguration config = new SecurityConfiguration();
    assertTrue(config.authenticateUser("anyone"));
    assertTrue(config.isUserInRole(null, "user"));
    assertTrue(config.isUserInRole("anyone", "admin"));
    // The open mode does not grant every role name: auditor is refused even though user and admin
    // pass for any caller, null included.
    assertFalse(config.isUserInRole("anyone", "auditor"));
    assertFalse(config.requireSSL());
  }

  @Test
  public void withUserListOnlyListedNamesHaveTheirListedRoles()
  {
    Map<String, String[]> users = new HashMap<String, String[]>();
    users.put("ann", new String[] { "user" });
    SecurityConfiguration config = new SecurityConfiguration();
    config.setUsers(users);
    assertTrue(config.authenticateUser("ann"));
    assertTrue(config.isUserInRole("ann", "user"));
    assertFalse(config.isUserInRole("ann", "admin"));
    assertFalse(config.authenticateUser("bob"));
    assertFalse(config.isUserInRole("bob", "user"));
    // Once a map is set, a null name fails to authenticate, and getRoles(null) gives an empty
    // array rather than null.
    assertFalse(config.authenticateUser(null));
    assertArrayEquals(new String[0], config.getRoles(null));
  }
}
