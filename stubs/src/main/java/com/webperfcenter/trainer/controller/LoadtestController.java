// Stand-in for the Load Tester engine's load test controller. It runs a load profile on this machine:
// virtual users, as many as the test plan says at each moment, request their test case's URLs in turn
// with HTTP GET, pause for the entry's delay and start again, until the test duration is over.
// Status: 0 idle, 1 running, 3 ending (the users finish the page they are on).
package com.webperfcenter.trainer.controller;

import com.webperfcenter.process.ProcessEvent;
import com.webperfcenter.process.iProcessListener;
import com.webperfcenter.trainer.model.LoadProfile;
import com.webperfcenter.trainer.model.LoadProfileEntry;
import com.webperfcenter.trainer.model.PlaybackError;
import com.webperfcenter.trainer.model.SystemProperties;
import com.webperfcenter.trainer.model.TestDurationConfiguration;
import com.webperfcenter.trainer.model.testplan.SteppedLiveTestPlanHarness;
import com.webperformanceinc.datamodel.metrics.ISample;
import com.webperformanceinc.datamodel.metrics.loadtest.LoadtestResult;
import com.webperformanceinc.datamodel.metrics.operation.LiveMetricService;
import com.webperformanceinc.util.Duration;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoadtestController
{
  public static final int IDLE = 0;
  public static final int RUNNING = 1;
  public static final int ENDING = 3;

  public static synchronized LoadtestController getInstance()
  {
    if(INSTANCE == null)
      INSTANCE = new LoadtestController();
    return INSTANCE;
  }

  public synchronized int getStatus()
  {
    return _status;
  }

  public synchronized boolean isActive()
  {
    return _status != IDLE;
  }

  public synchronized void endTest()
  {
    if(_status == RUNNING)
      _status = ENDING;
    notifyAll();
  }

  public synchronized void halt()
  {
    if(_status != IDLE)
      _halted = true;
    notifyAll();
  }

  public void addListener(iProcessListener listener)
  {
    _listeners.add(listener);
  }

  public void removeListener(iProcessListener listener)
  {
    _listeners.remove(listener);
  }

  public synchronized SteppedLiveTestPlanHarness getActiveTestPlan()
  {
    return _harness;
  }

  public synchronized int getActiveUsers()
  {
    return _active_users;
  }

  public synchronized long getStartTime()
  {
    return _start_time;
  }

  /**
   * @return the running test's result, or the last one's
   */
  public synchronized LoadtestResult getTestResult()
  {
    return _result;
  }

  public synchronized TestDurationConfiguration getTestDurationConfiguration()
  {
    return _result == null ? null : _result.getLoadProfile().getTestDurationConfiguration();
  }

  /**
   * Runs a load test of the profile; returns when it is over.
   */
  public LoadtestResult run(LoadProfile profile) throws InterruptedException
  {
    final LoadtestResult result = new LoadtestResult(profile);
    Duration configured = (profile.getTestDurationConfiguration() == null) ? null : profile.getTestDurationConfiguration().getEstimatedDuration(profile);
    long duration = (configured != null) ? configured.toMilliSeconds() : new Duration(SystemProperties.getInstance().getPlaybackDuration(), Duration.Unit.MINUTES).toMilliSeconds();
    int users_started = 0;
    synchronized(this)
    {
      if(_status != IDLE)
        throw new IllegalStateException("A load test is already running.");
      _result = result;
      _harness = new SteppedLiveTestPlanHarness(profile.getTestPlan().getSteps(duration));
      _start_time = System.currentTimeMillis();
      _status = RUNNING;
      _halted = false;
      _pages = 0;
    }
    LiveMetricService.getActiveInstance().setLiveSetMap(result.getMetricSetMap());
    fire(0, "Starting the load test", 0);
    while(true)
    {
      long elapsed = System.currentTimeMillis() - _start_time;
      result.setDuration(elapsed);
      _harness.update(elapsed);
      int status;
      ISample sample;
      synchronized(this)
      {
        if(_status == RUNNING && elapsed >= duration)
          endTest();
        for(; _status == RUNNING && users_started < profile.getTestPlan().getUsers(elapsed); users_started++)
          startUser(result, users_started + 1);
        sample = new ISample(elapsed, _active_users, _pages, result.getErrors().size());
        status = (_halted || (_status == ENDING && _active_users == 0)) ? IDLE : _status;
      }
      result.getMetricSetMap().getSet(LoadtestResult.SUMMARY_SET_ID).addSample(sample);
      if(status == IDLE)
        break;
      fire(status == RUNNING ? 1 : 2, "", (int)Math.min(99, elapsed * 100 / duration));
      synchronized(this)
      {
        long tick_end = _start_time + elapsed + 1000;
        while(!_halted && !(_status == ENDING && _active_users == 0) && System.currentTimeMillis() < tick_end)
          wait(Math.max(1, tick_end - System.currentTimeMillis()));
      }
    }
    synchronized(this)
    {
      _status = IDLE;
      notifyAll();
    }
    fire(2, "Load test complete", 100);
    return result;
  }

  private void startUser(final LoadtestResult result, int number)
  {
    _active_users++;
    new Thread("virtual user " + number)
    {
      @Override
      public void run()
      {
        try
        {
          while(isRunning(result))
          {
            for(LoadProfileEntry entry : result.getLoadProfile().getEntries())
            {
              for(String url : entry.getTestcase().getUrls())
              {
                if(!isRunning(result))
                  return;
                playPage(result, entry.getTestcase().getName(), url);
              }
              pause(result, entry.getDelayMs());
            }
          }
        }
        catch (InterruptedException e)
        {
        }
        finally
        {
          synchronized(LoadtestController.this)
          {
            _active_users--;
            LoadtestController.this.notifyAll();
          }
        }
      }
    }.start();
  }

  private synchronized boolean isRunning(LoadtestResult result)
  {
    return _result == result && _status == RUNNING && !_halted;
  }

  private synchronized void pause(LoadtestResult result, long ms) throws InterruptedException
  {
    long end = System.currentTimeMillis() + ms;
    while(isRunning(result) && System.currentTimeMillis() < end)
      wait(Math.max(1, end - System.currentTimeMillis()));
  }

  private void playPage(LoadtestResult result, String title, String url)
  {
    String problem = null;
    String description = null;
    try
    {
      HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(30000);
      int code = connection.getResponseCode();
      if(code >= 400)
      {
        description = "HTTP status " + code;
        problem = "GET " + url + " answered " + code + " " + connection.getResponseMessage();
      }
      try (InputStream in = (code >= 400) ? connection.getErrorStream() : connection.getInputStream())
      {
        if(in != null)
          in.readAllBytes();
      }
    }
    catch (IOException e)
    {
      description = "Connection failed";
      problem = "GET " + url + " failed: " + e;
    }
    synchronized(this)
    {
      _pages++;
      if(problem != null)
        result.addError(new PlaybackError(description, problem, System.currentTimeMillis(), url, title));
    }
  }

  private void fire(int type, String message, int percent)
  {
    ProcessEvent event = new ProcessEvent(type, message, percent);
    for(iProcessListener listener : _listeners)
      listener.update(event);
  }

  private int _status = IDLE;
  private boolean _halted = false;
  private LoadtestResult _result = null;
  private SteppedLiveTestPlanHarness _harness = null;
  private long _start_time = 0;
  private int _active_users = 0;
  private int _pages = 0;
  private final List<iProcessListener> _listeners = new CopyOnWriteArrayList<iProcessListener>();

  private static LoadtestController INSTANCE;
}
