package com.peltanor.controller.client;

import java.util.Arrays;
import java.util.Map;

/**
 * Who may use the controller and in which roles, and whether it must be reached over SSL.
 * Until a configuration with a user list is set, every name is accepted in every role.
 */
public class SecurityConfiguration
{
  public static SecurityConfiguration getInstance()
  {
    return INSTANCE;
  }

  public static void setInstance(SecurityConfiguration config)
  {
    INSTANCE = config;
  }

  public boolean requireSSL()
  {
    return _require_ssl;
  }

  public boolean isRequireSSL()
  {
    return _require_ssl;
  }

  public void setRequireSSL(boolean require_ssl)
  {
    _require_ssl = require_ssl;
  }

  public Map<String, String[]> getUsers()
  {
    return _users;
  }

  public void setUsers(Map<String, String[]> users)
  {
    _users = users;
  }

  public boolean authenticateUser(String username)
  {
    if(_users == null)
      return true;
    return username != null && _users.containsKey(username);
  }

  public boolean isUserInRole(String username, String role)
  {
    return Arrays.asList(getRoles(username)).contains(role);
  }

  public String[] getRoles(String username)
  {
    if(_users == null)
      return new String[] { "user", "admin" };
    if(username == null || !_users.containsKey(username))
      return new String[0];
    return _users.get(username);
  }

  private boolean _require_ssl = false;
  private Map<String, String[]> _users = null;

  private static SecurityConfiguration INSTANCE = new SecurityConfiguration();
}
