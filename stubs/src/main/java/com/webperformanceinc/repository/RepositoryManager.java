// Stand-in for the Load Tester's list of open repositories.
package com.webperformanceinc.repository;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RepositoryManager
{
  public static RepositoryManager getInstance()
  {
    return INSTANCE;
  }

  public List<Repository> getRepositoryList()
  {
    return _repositories;
  }

  private final List<Repository> _repositories = new CopyOnWriteArrayList<Repository>();
  private static final RepositoryManager INSTANCE = new RepositoryManager();
}
