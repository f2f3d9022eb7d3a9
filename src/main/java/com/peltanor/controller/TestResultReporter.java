package com.peltanor.controller;

import com.google.common.util.concurrent.RateLimiter;
import com.webperfcenter.util.Debug;
import com.peltanor.controller.client.ControllerConfiguration;
import com.peltanor.portal.common.database.PortalServiceDatabase;
import com.peltanor.portal.common.database.controller.HeadlessControllerTestResult;

/**
 * Please note that none of this code is required infrastructure for the headless controller to work.
 * It simply allows the portal to maintain a much better view of how the loadtest is doing.
 * If the portal was to no respond or return crazy information the the test result reporter, none of this would matter to the load test
 * it is just here to empower the end users and the support teams with better data!
 *
 */
public class TestResultReporter
{
  public enum Priority
  {
    NORMAL, // will be rate limited
    CRITICAL // used for initial & 'end of loadtest' reporting
  }
  public TestResultReporter(final ControllerConfiguration config)
  {
    _config = config;
  }

  /**
   * A race condition might exist
   * such that event A.priority_critical will be reported out of order, after event B.priority_normal.
   */
  public void reportTestResultToPortal(final HeadlessControllerTestResult test_result, Priority prio)
  {
    // CRITICAL reports skip the limiter and get 3 retries. NORMAL reports over the limit are
    // dropped and never retried.
    if(prio == Priority.CRITICAL || _rate_limit_requests.tryAcquire())
      reportTestResultToPortal(test_result, prio == Priority.CRITICAL? 3 : 0);
    return;
  }
  /**
   * Report to the portal the status of the currently running loadtest.
   * @param test_result
   */
  private void reportTestResultToPortal(final HeadlessControllerTestResult test_result, final long retries)
  {
    // The first attempt sends a clone. Each retry clones test_result again, so it carries whatever
    // the caller's object holds at that time.
    final HeadlessControllerTestResult result_to_send = test_result.clone();
    new Thread()
    {
      @Override
      public void run()
      {
        try
        {
          // Every attempt opens its own portal connection.
          PortalServiceDatabase db = Portal.createConnection(TestResultReporter.this.getConfiguration());
          db.newTestResult(result_to_send.touchOngoingTimestamp());
        }
        catch (Exception ex)
        {
          // This limiter is shared by all report threads, so at most one error is logged every two
          // minutes.
          if(_rate_limit_error_log_spew.tryAcquire())
            Debug.log.out("while communicating with portal - ", ex);
          if(retries > 0)
          {
            try
            {
              // Each retry waits 30 s and then starts a new thread. Three retries mean up to four
              // attempts spread over about 90 s.
              Thread.sleep(30 * 1000);
            }
            catch (InterruptedException ignore)
            {

            }
            reportTestResultToPortal(test_result, retries - 1);
          }
        }
      }
    }.start();
    return;
  }

  private ControllerConfiguration getConfiguration()
  {
    return _config;
  }

  /**
   * Once every 20 or so seconds, send an update with the most recent information known by the controller
   * about how public access WebSite load tests are doing.
   */
  private final RateLimiter _rate_limit_requests = RateLimiter.create(0.05); //once every 20 seconds

  /**
   * Use a second rate limiter for writing errors to disk (for debugging)
   * if there is an error talking to the Portal.
   */
  private final RateLimiter _rate_limit_error_log_spew = RateLimiter.create(1.0 / 120); // once every 2 minutes

  private ControllerConfiguration _config;
}
