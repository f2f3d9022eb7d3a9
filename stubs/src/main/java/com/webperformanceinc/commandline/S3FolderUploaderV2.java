// Stand-in for the Load Tester's S3 folder upload: each file goes to <key>/<its path in the folder>.
package com.webperformanceinc.commandline;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class S3FolderUploaderV2
{
  public interface Listener
  {
    public void progressUpdate(int percent_done);
  }

  public S3FolderUploaderV2(String bucket, String key, File folder)
  {
    _bucket = bucket;
    _key = key;
    _folder = folder;
  }

  public void addListener(Listener listener)
  {
    _listeners.add(listener);
  }

  public void execute()
  {
    List<File> files = new ArrayList<File>();
    collect(_folder, files);
    for(int i = 0; i < files.size(); i++)
    {
      String relative = _folder.toPath().relativize(files.get(i).toPath()).toString().replace(File.separatorChar, '/');
      new S3FileUploaderV2(_bucket, _key + "/" + relative, files.get(i)).execute();
      for(Listener listener : _listeners)
        listener.progressUpdate((i + 1) * 100 / files.size());
    }
  }

  private static void collect(File folder, List<File> files)
  {
    File[] children = folder.listFiles();
    if(children == null)
      throw new UncheckedIOException(new IOException("Unable to read the folder " + folder));
    for(File child : children)
    {
      if(child.isDirectory())
        collect(child, files);
      else
        files.add(child);
    }
  }

  private final String _bucket;
  private final String _key;
  private final File _folder;
  private final List<Listener> _listeners = new CopyOnWriteArrayList<Listener>();
}
