// Stand-in for the Load Tester's headless test runner: opens a repository and runs its first load profile
// through the LoadtestController, on a thread of its own.
package com.webperformanceinc.commandline;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.webperfcenter.trainer.controller.LoadtestController;
import com.webperformanceinc.datamodel.metrics.loadtest.LoadtestResult;
import com.webperformanceinc.repository.RepositoryManager;
import com.webperformanceinc.repository.WptRepository;

import java.io.File;
import java.io.IOException;

public class HeadlessLoadtestExecutor
{
  public static class Parameters
  {
    /**
     * Only the repository is used here: the other references and flags choose options of the engine
     * that the stand-in does not have.
     */
    public Parameters(String repository, String option_1, String option_2, String option_3, String option_4, boolean flag_1, boolean flag_2)
    {
      _repository = repository;
    }

    private final String _repository;
  }

  public static class Result
  {
    public WptRepository _repository;
    public LoadtestResult _test_result;
  }

  public static class HeadlessLoadTestException extends Exception
  {
    public HeadlessLoadTestException(int code, String message)
    {
      super(message);
    }
  }

  public ListenableFuture<Result> executeAsync(final Parameters params)
  {
    final SettableFuture<Result> future = SettableFuture.create();
    new Thread("headless load test")
    {
      @Override
      public void run()
      {
        try
        {
          WptRepository repository;
          try
          {
            repository = WptRepository.open(new File(params._repository));
          }
          catch (IOException e)
          {
            throw new HeadlessLoadTestException(-1, "Unable to open the repository " + params._repository + ": " + e.getMessage());
          }
          if(repository.getProfileList().isEmpty())
            throw new HeadlessLoadTestException(-1, "The repository " + params._repository + " has no load profile");
          RepositoryManager.getInstance().getRepositoryList().add(repository);
          Result result = new Result();
          result._repository = repository;
          result._test_result = LoadtestController.getInstance().run(repository.getProfileList().get(0));
          _result = result._test_result;
          future.set(result);
        }
        catch (Throwable e)
        {
          future.setException(e);
        }
      }
    }.start();
    return future;
  }

  /**
   * @return the last run's result
   */
  public LoadtestResult getResult()
  {
    return _result;
  }

  private volatile LoadtestResult _result = null;
}
