// Stand-in for the Load Tester's .wpt repository file, written with Java serialization.
package com.webperformanceinc.repository;

import com.webperfcenter.trainer.model.LoadProfile;
import com.webperformanceinc.datamodel.metrics.loadtest.LoadtestResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WptRepository extends Repository
{
  public static WptRepository open(File file) throws IOException
  {
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
    {
      return (WptRepository)in.readObject();
    }
    catch (ClassNotFoundException | ClassCastException e)
    {
      throw new IOException(file + " is not a repository", e);
    }
  }

  /**
   * @return a file in the folder named from the result's profile and the time it ends
   */
  public static File generateWptFilepathForTestResult(File folder, LoadtestResult result)
  {
    String name = result.getLoadProfile().getName().replaceAll("[^A-Za-z0-9._-]", "_");
    return new File(folder, name + "_" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".wpt");
  }

  public void addProfile(LoadProfile profile)
  {
    _profiles.add(profile);
  }

  public void save(File file) throws IOException
  {
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
    {
      out.writeObject(this);
    }
  }

  public void close()
  {
    RepositoryManager.getInstance().getRepositoryList().remove(this);
  }
}
