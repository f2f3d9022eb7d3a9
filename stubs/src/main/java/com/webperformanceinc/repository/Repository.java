// Stand-in for the Load Tester's repository: the load profiles it holds.
package com.webperformanceinc.repository;

import com.webperfcenter.trainer.model.LoadProfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Repository implements Serializable
{
  public List<LoadProfile> getProfileList()
  {
    return _profiles;
  }

  protected final List<LoadProfile> _profiles = new ArrayList<LoadProfile>();
}
