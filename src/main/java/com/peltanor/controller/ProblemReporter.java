/*
 * Collects throwables raised during a load test. On commit() it logs a text summary and uploads
 * the local log file to S3 under a timestamped key. The fluent setters add optional result and
 * report locations, which getMessage() lists only when they are set. The diagnostic log path is
 * always included. Credentials come from the configuration given at construction.
 */
package com.peltanor.controller;

import com.webperfcenter.util.Debug;
import com.webperfcenter.util.FileAndConsoleLogger;
import com.peltanor.controller.client.ControllerConfiguration;
import com.peltanor.portal.common.database.controller.S3Path;
import com.webperformanceinc.cloud.abstraction.AwsCredentials;
import com.webperformanceinc.cloud.services.S3UploadService;
import com.webperformanceinc.commandline.HeadlessLoadtestExecutor;
import com.webperformanceinc.commandline.S3FileUploaderV2;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class ProblemReporter
{
  /**
   * The diagnostic log path is derived from the upload path, the current time and the name of the log file.
   */
  public ProblemReporter(final ControllerConfiguration configuration, final S3Path upload_path)
  {
    _config = configuration;
    // With time 12345 and a log file named ctl.log, the appended name is 12345_ctl.log.txt.
    _path_to_diagnostic_log = upload_path.append(System.currentTimeMillis() + "_" + getLogFile().getName() + ".txt");
  }

  public void addProblem(final Throwable problem)
  {
    _problems.add(problem);
  }
  private static final File getLogFile()
  {
    // Requires Debug.log to be a FileAndConsoleLogger. Any other logger makes this cast throw
    // ClassCastException, which reaches the constructor or uploadDiagnosticLog.
    return ((FileAndConsoleLogger)Debug.log).getLogFile();
  }

  public ProblemReporter setDiagnosticLogPath(final S3Path pathToDiagnosticLog)
  {
    _path_to_diagnostic_log = pathToDiagnosticLog;
    return this;
  }

  public ProblemReporter setResultsPath(final S3Path result)
  {
    _results = result;
    return this;
  }

  public ProblemReporter setReportPath(final S3Path report)
  {
    _report = report;
    return this;
  }

  /**
   * Not all loadtests terminate because of success. Sometimes there is a good reason why the loadtest was terminated.
   */
  public HeadlessLoadtestExecutor.HeadlessLoadTestException getLoadTestTerminationReason()
  {
    // Returns the first match in insertion order, or null when none was added.
    for(Throwable problem : _problems)
    {
      if( problem instanceof HeadlessLoadtestExecutor.HeadlessLoadTestException )
      {
        return (HeadlessLoadtestExecutor.HeadlessLoadTestException)problem;
      }
    }
    return null;
  }

  public ProblemReporter uploadDiagnosticLog() throws ClassCastException
  {
    // Credentials are rebuilt from the configuration on each call. The bucket and key come from
    // the current diagnostic log path, so setDiagnosticLogPath must be called before this to take
    // effect.
    final AwsCredentials creds = new AwsCredentials(_config.getAccessKey(), _config.getSecretKey());
    final S3FileUploaderV2 fileUploader = S3UploadService.createFileUploader(creds, _path_to_diagnostic_log.getBucketName(), _path_to_diagnostic_log.asS3Key(), getLogFile());
    fileUploader.execute();
    return this;
  }

  public String getMessage()
  {
    final StringBuilder message = new StringBuilder();
    try
    {
      // If the host name can't be resolved, this heading is skipped and the message starts with
      // the next line's newline.
      message.append("This is an automated report about a load test from: " + InetAddress.getLocalHost().getCanonicalHostName());
    }
    catch (UnknownHostException ex)
    {
      //todo log this?
    }
    if(_results != null)
    {
      message.append("\nThe result WPT was saved to: " + _results.asURL().toString());
    }
    if(_report != null)
    {
      message.append("\nThe report was saved to: " + _report.asURL().toString());
    }
    if(_problems.size() > 0)
    {
      message.append("\n\nThe following errors were reported: ");
      message.append("\n");
      // Each problem becomes its own bullet line, using its toString().
      for(Throwable problem : _problems)
      {
        message.append("\n");
        message.append(" * ");
        message.append(problem.toString());
      }
    }

    message.append("\n\nThe diagnostic log was saved at: " + _path_to_diagnostic_log.asURL().toString());
    return message.toString();
  }

  public void commit()
  {
    Debug.log.out(getMessage());
    try
    {
      // Runtime failures are logged and swallowed here, so the commit timestamp is still recorded.
      uploadDiagnosticLog();
    }
    catch (RuntimeException e)
    {
      Debug.log.out("ProblemReporter.commit() - unable to upload the diagnostic log", e);
    }
    // Set even when the upload failed, and stays 0 until the first commit.
    _committed_timestamp = System.currentTimeMillis();
  }

  public long getLastCommitTimestamp()
  {
    return _committed_timestamp;
  }

  public long getNumberOfProblems()
  {
    return _problems.size();
  }

  private S3Path _report = null;
  private S3Path _results = null;

  /**
   * If there is a diagnostic log, its uploaded path will be recorded in here.
   */
  private S3Path _path_to_diagnostic_log;

  /**
   * If there are any problems associated with the current loadtest, they will be stored here.
   */
  private List<Throwable> _problems = new ArrayList<Throwable>();
  private final ControllerConfiguration _config;
  private long _committed_timestamp = 0;

}
