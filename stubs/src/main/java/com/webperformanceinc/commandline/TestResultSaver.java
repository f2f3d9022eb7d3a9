// Stand-in for the Load Tester's saver of a repository with a test result in it.
package com.webperformanceinc.commandline;

import com.webperformanceinc.datamodel.metrics.loadtest.LoadtestResult;
import com.webperformanceinc.repository.WptRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class TestResultSaver
{
  public TestResultSaver(WptRepository repository, LoadtestResult result, File file)
  {
    _repository = repository;
    _result = result;
    _file = file;
  }

  public void execute() throws IOException
  {
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(_file)))
    {
      out.writeObject(_repository);
      out.writeObject(_result);
    }
  }

  private final WptRepository _repository;
  private final LoadtestResult _result;
  private final File _file;
}
