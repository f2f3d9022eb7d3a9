/*
 * Runs one load test at a time for a remote portal. runTestConfiguration accepts a request only
 * while the status is IDLE and downloads the test repository on a background thread. startTest
 * then runs the repository asynchronously, while TestProgressListener turns engine events into
 * controller status and portal updates. finishTest saves the result, uploads it and an exported
 * report to S3, and sends their URLs to the portal. The steps share _test_config, _target_repo,
 * _test_result, _reporter and _problems across threads. Completion and most failures end in reset,
 * which returns the status to IDLE and restarts the idle terminator.
 */
package com.peltanor.controller;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.webperfcenter.net.HttpFileDownloader;
import com.webperfcenter.process.ProcessEvent;
import com.webperfcenter.process.iProcessListener;
import com.webperfcenter.trainer.controller.LoadtestController;
import com.webperfcenter.trainer.controller.engines.CloudAccountConfiguration;
import com.webperfcenter.trainer.model.SystemProperties;
import com.webperfcenter.trainer.model.testplan.SteppedLiveTestPlanHarness;
import com.webperfcenter.util.Debug;
import com.webperfcenter.util.DebugProperties;
import com.peltanor.controller.client.ControllerConfiguration;
import com.peltanor.controller.client.ControllerState;
import com.peltanor.controller.client.ControllerStatus;
import com.peltanor.controller.client.LoadtestStatus;
import com.peltanor.portal.common.database.controller.HeadlessControllerTestConfiguration;
import com.peltanor.portal.common.database.controller.HeadlessControllerTestResult;
import com.peltanor.portal.common.database.controller.S3Path;
import com.webperformanceinc.cloud.abstraction.AwsCredentials;
import com.webperformanceinc.cloud.services.S3UploadService;
import com.webperformanceinc.commandline.HeadlessLoadtestExecutor;
import com.webperformanceinc.commandline.S3FileUploaderV2;
import com.webperformanceinc.commandline.S3FolderUploaderV2;
import com.webperformanceinc.commandline.TestReportSaver;
import com.webperformanceinc.commandline.TestResultSaver;
import com.webperformanceinc.privilege.DemoStatus;
import com.webperformanceinc.privilege.PrivilegeManager;
import com.webperformanceinc.report.builder.ReportExportConfig;
import com.webperformanceinc.report.builder.ReportExporter;
import com.webperformanceinc.report.loadtest2.LoadtestReport2;
import com.webperformanceinc.repository.WptRepository;
import com.webperformanceinc.support.SupportQuestions;
import com.webperformanceinc.util.ByteArrayBuffer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class HeadlessController
{
	/**
	 * Read once when the class loads. It gates nearly all of the progress logging below.
	 */
	private static final boolean _debug_progress = DebugProperties.getDebugState("HeadlessController.progress");	

	/**
	 * The executor of the latest test. finishTestOld reads its result.
	 */
	private HeadlessLoadtestExecutor _executor;
	/**
	 * Created anew by each startTest. The progress listener and the finish steps use it to send
	 * the result record to the portal.
	 */
	private TestResultReporter _reporter;
	/**
	 * The problem reporter of the accepted run. A rejected request does not replace it.
	 */
	private ProblemReporter _problems;
	
	/**
	 * Rebuilds the folder reference whenever it is null or the folder has been deleted. mkdir
	 * creates only the last path level, so a missing parent leaves the folder uncreated. That case
	 * is only logged, and the File is returned anyway.
	 */
	public File getDataFolder() 
	{
		if(_data_folder == null || _data_folder.exists() == false)
		{
			_data_folder = new File(SystemProperties.getInstance().getHeadlessControllerDataFolder());
			if(_data_folder.exists() == false)
			{
				if(_data_folder.mkdir() == false) 
				{
					if(_debug_progress) Debug.log.out("HeadlessController.setupDataFolder() - Unable to create folder: " + _data_folder.getAbsolutePath());
				}
			}
		}
				
		return _data_folder;
	}
	
	public ControllerStatusContainer getStatusContainer()
	{
		return _controller_status_container;
	}

	public LoadtestStatusContainer getLoadtestStatusContainer()
	{
		return _loadtest_status_container;
	}
	
	public ControllerStatus getStatus()
	{
		return _controller_status_container.getStatus();
	}

	public void setStatus(ControllerStatus status)
	{
		_controller_status_container.setStatus(status);
	}
	
	/**
	 * Synchronized, and the status leaves IDLE before the method returns, so a second concurrent
	 * request sees LOADING_REPO and is rejected. It returns false when no controller configuration
	 * is set or the controller is busy. It returns true as soon as the download thread has
	 * started, not when the test succeeds.
	 */
	public synchronized boolean runTestConfiguration(final HeadlessControllerTestConfiguration configuration) throws IllegalStateException
	{
		// must have a configuration!
		if(_config == null) { return false; }
		
		// setup a place to deliver problem reports
		ProblemReporter problems = new ProblemReporter(_config, S3Path.orgAndTestConfig(configuration).results());
		
		if(getStatus().getState().equals(ControllerState.IDLE))
		{
			// The new reporter becomes shared state only once the request is accepted. The running
			// test's reporter is therefore kept when a request is turned down.
			_problems = problems;
			// Stops the idle terminator while a repository loads and a test runs. reset starts it
			// again.
			IdleControllerTerminator.getInstance().stop();
			_controller_status_container.setStatus(new ControllerStatus(ControllerState.LOADING_REPO));
			_target_repo = null;
			
			final URL repo_url = S3Path.toSourceRepository(configuration).asURL();
			// Takes the last URL segment together with its leading slash; for ".../tests/load.wpt"
			// the result is "/load.wpt". The File constructor below places that name under the
			// data folder.
			final String filename = repo_url.toString().substring(repo_url.toString().lastIndexOf("/"));
			
			// The download runs off the caller's thread, so the synchronized call returns without
			// waiting for it.
			new Thread()
			{
				@Override
                public void run()
				{
					try
					{
						File target = new File(getDataFolder(), filename);
						HttpFileDownloader loader = new HttpFileDownloader(repo_url, new FileOutputStream(target));
						// The downloader is allowed up to three attempts before the IOException
						// below is raised.
						loader.setAttemptLimit(3);
						try
                        {
	                        loader.download();
                        } 
						catch (IOException e)
                        {
							if(_debug_progress) Debug.log.out("HeadlessController.run() - the download failed for repository: "+repo_url+", exception was: "+e.getMessage());
							// A download failure is committed at once, and reset puts the
							// controller back to IDLE.
							_problems.addProblem(new HeadlessLoadtestExecutor.HeadlessLoadTestException(-1, "Could not download file: " + repo_url.toString()+" due to "+e.getMessage()));
							_problems.commit();
							reset();
							return;
                        }
						
						// Both the configuration and the repository are set only after a
						// successful download, because startTest needs them.
						_test_config = configuration;
						_target_repo = target;
						// The status must be IDLE again first, since startTest throws in any other
						// state.
						_controller_status_container.setStatus(new ControllerStatus(ControllerState.IDLE));
						// Runs on the download thread. Any exception it throws, including
						// IllegalStateException, lands in the catch below.
						startTest();
					}
					catch(Exception e)
					{
						// Records the problem, then restores IDLE, restarts the terminator and
						// clears the configuration by hand, as reset does.
						_problems.addProblem(e);
						if(_debug_progress) Debug.log.out("HeadlessController.run()", e);
						IdleControllerTerminator.getInstance().start();
						_test_config = null;
						_controller_status_container.setStatus(new ControllerStatus(ControllerState.IDLE));
					}
				}
			}.start();
			return true;
		}
		else 
		{
			// the controller must be idle before a run request can be honored.
			problems.addProblem(new HeadlessLoadtestExecutor.HeadlessLoadTestException(-1, "Can not start a new test on a controller already running one."));
			// The rejection is reported through the local reporter made for this request.
			problems.commit();
			if(_debug_progress) Debug.log.out("HeadlessController.run() - Run failed since the controller is not idle.");
			return false;
		}
	}
	
	/**
	 * Requires IDLE status and a test configuration. It announces a new result record to the
	 * portal, moves to STARTING_TEST and starts the executor asynchronously. The future's
	 * callbacks then finish or reset the run.
	 */
	public void startTest() throws IllegalStateException
	{
		if(getStatus().getState().equals(ControllerState.IDLE) == false)
		{
			throw new IllegalStateException("Test can only be started while controller is in the IDLE state.");
		}
		else if(_test_config == null)
		{
			throw new IllegalStateException("No test configuration provided...unable to start anything.");
		}
		
		_reporter = new TestResultReporter(this.getConfiguration());
		// A fresh record for this run, tagged with the organization, the test configuration, the
		// temporary key and the start time. Later steps add URLs to it.
		_test_result = new HeadlessControllerTestResult()
			.setOrgId(_test_config.getOrgId())
			.setTestConfigId(_test_config.getTestConfigId())
			.setStartingTimestamp(System.currentTimeMillis())
			.setTemporaryKey(_test_config.getTemporaryKey());
		_reporter.reportTestResultToPortal(_test_result, TestResultReporter.Priority.NORMAL);
		
		_controller_status_container.setStatus(new ControllerStatus(ControllerState.STARTING_TEST));
		// Registered before the run starts, so the first engine events reach it.
		final TestProgressListener progress_listener = new TestProgressListener();
		LoadtestController.getInstance().addListener(progress_listener);
		HeadlessLoadtestExecutor.Parameters params = new HeadlessLoadtestExecutor.Parameters(_target_repo.getAbsolutePath(), null, null, null, null, true, true);
		_executor = new HeadlessLoadtestExecutor(); 
		ListenableFuture<HeadlessLoadtestExecutor.Result> result = _executor.executeAsync(params);

		if(_debug_progress) Debug.log.out("Loadtest.start(): requested test start.");

		Futures.addCallback(result, new FutureCallback<HeadlessLoadtestExecutor.Result>( ) 
		{
            @Override
            public void onFailure(Throwable t)
            {
            	if(_debug_progress) Debug.log.out("Loadtest.start - onFailure()", t);
            	// The listener is removed on both outcomes, because it removes itself only after a
            	// finishing event at 100%.
            	LoadtestController.getInstance().removeListener(progress_listener);
            	_problems.addProblem(t);
            	_problems.commit();
    			// A failed run is committed as a problem and the controller returns to IDLE.
    			HeadlessController.this.reset();
            }
            @Override
            public void onSuccess(HeadlessLoadtestExecutor.Result result)
            {
            	LoadtestController.getInstance().removeListener(progress_listener);
            	// finishTest runs on the callback's thread, including its ten second pause at the
            	// end.
            	HeadlessController.this.finishTest(result);
            }
        });
	}


	/**
	 * Saves the result repository, uploads it, exports and uploads the HTML report, and reports
	 * both URLs to the portal, updating the status at each step. Any Throwable is recorded, the
	 * terminator is told of a problem, and the instance is flagged for support. The finally block
	 * always commits the problems and resets to IDLE.
	 */
	public void finishTest(HeadlessLoadtestExecutor.Result execution_result)
	{
		try
        {
			// detect the repository filename
			File result_file = WptRepository.generateWptFilepathForTestResult(_target_repo.getParentFile(), execution_result._test_result);
			try
			{
				new TestResultSaver(execution_result._repository, execution_result._test_result, result_file).execute();
			}
			finally
			{
				// The repository is closed even when saving it throws.
				execution_result._repository.close();
			}
			System.out.println("Repository saved.");
			
			// upload repository to S3
			S3Path path_to_results_repository = S3Path.toResultsRepository(_test_config, result_file);
			if(_debug_progress) Debug.log.out("HeadlessController.run() - Starting test file upload to "+path_to_results_repository+"...");
			_controller_status_container.setStatus(new ControllerStatus(ControllerState.UPLOADING_RESULTS, "Uploading test results"));
			// The keys come from the configuration given to setConfiguration.
			AwsCredentials awsCredentials = new AwsCredentials(_config.getAccessKey(), _config.getSecretKey());
			S3UploadService.createFileUploader(awsCredentials, path_to_results_repository.getBucketName(),
			                                   path_to_results_repository.asS3Key(), result_file).execute();
			// The results path is recorded only after the upload succeeds, so the problem report
			// points at an uploaded file.
			_problems.setResultsPath(path_to_results_repository);
			if(_debug_progress)
			{
				Debug.log.out("HeadlessController.run() - test results file upload complete.");
				Debug.log.out("HeadlessController.run() - Upload successful");
			}
			
			// report the upload to the portal site
			_reporter.reportTestResultToPortal(_test_result.setRepositoryUrl(path_to_results_repository.asURL().toString()), TestResultReporter.Priority.CRITICAL);
			
			// export report
			if(_debug_progress) Debug.log.out("HeadlessController.run() - Preparing for report export");
			_controller_status_container.setStatus(new ControllerStatus(ControllerState.UPLOADING_RESULTS, "Generating report"));
			S3Path test_report_path = S3Path.toReportDirectory(_test_config, result_file);
			// The report directory also serves as the location for diagnostic logs in the problem
			// report.
			_problems.setDiagnosticLogPath(test_report_path);
			result_file.getName().substring(0, result_file.getName().lastIndexOf("."));
			// Relies on _data_folder having been set by getDataFolder during the download.
			File report_folder = new File(_data_folder, test_report_path.last());
			TestReportSaver report_saver = new TestReportSaver(execution_result._test_result, report_folder);
			report_saver.setListener(new TestReportSaver.Listener()
			{
				@Override
				public void progressUpdate(int percent_done)
				{
					if(_debug_progress) Debug.log.out("HeadlessController.run() - report export progress update: "+percent_done+"%");
					// Each export progress callback becomes an UPLOADING_RESULTS status carrying
					// the percentage.
					_controller_status_container.setStatus(new ControllerStatus(ControllerState.UPLOADING_RESULTS, "Generating report", percent_done));
				}
			});
			report_saver.execute();
			// The status is set to 100 explicitly once export returns, whatever the last callback
			// reported.
			_controller_status_container.setStatus(new ControllerStatus(ControllerState.UPLOADING_RESULTS, "Generating report", 100));
			if(_debug_progress) Debug.log.out("HeadlessController.run() - report export is complete.");
	
			// upload report
			if(_debug_progress) Debug.log.out("HeadlessController.run() - Starting report upload to "+test_report_path.toString()+" ...");
			_controller_status_container.setStatus(new ControllerStatus(ControllerState.UPLOADING_RESULTS, "Uploading report"));
			S3FolderUploaderV2 uploader = S3UploadService.createFolderUploader(awsCredentials, test_report_path.getBucketName(),
			                                                                   test_report_path.asS3Key(), report_folder);
			uploader.addListener(new S3FolderUploaderV2.Listener()
            {
				@Override
				public void progressUpdate(int percent_done)
                {
					_controller_status_container.setStatus(new ControllerStatus(ControllerState.UPLOADING_RESULTS, "Uploading report", percent_done));
                }
            });
			uploader.execute();
			if(_debug_progress) Debug.log.out("HeadlessController.run() - report upload is complete.");
	
			// report the report's location
			S3Path report_url = test_report_path.append("index.html");
			if(_debug_progress) Debug.log.out("HeadlessController.run() - Test report is now available at: "+report_url);
			// The final status stays UPLOADING_RESULTS with "Complete" at 100 and carries the
			// report URL. reset in the finally block then switches it to IDLE.
			ControllerStatus status = new ControllerStatus(ControllerState.UPLOADING_RESULTS, "Complete", 100);
			_problems.setReportPath(report_url);
			status.setReportUrl(report_url.asURL().toString());
			_controller_status_container.setStatus(status);
			_reporter.reportTestResultToPortal(_test_result.setReportUrl(report_url.asURL().toString()), TestResultReporter.Priority.CRITICAL);			
        }
		catch(Throwable e)
        {
			Debug.log.out("HeadlessController.run()", e);
			_problems.addProblem(e);
			// The terminator is told of the problem before reset restarts it.
			IdleControllerTerminator.getInstance().problem();
			SupportQuestions.instanceWillNotTerminateAndNeedsHumanAttention();
        }
		finally
		{
			// Runs on success and on failure, so the portal receives the problem report either
			// way.
			_problems.commit();
			reset();
		}
		
		// short pause before returning
		try { Thread.sleep(1000 * 10); } catch (InterruptedException e) {}		
	}
	
	/**
	 * Older variant of {@link #finishTest(com.webperformanceinc.commandline.HeadlessLoadtestExecutor.Result)}
	 * that uploads an already saved repository on a separate thread.
	 */
	public void finishTestOld(final File saved_repository)
	{
		// Sets the status synchronously, then does all the work on a new thread so the caller
		// returns at once.
		_controller_status_container.setStatus(new ControllerStatus(ControllerState.UPLOADING_RESULTS, "Saving the test results"));
		new Thread()
		{
			@Override
            public void run()
			{
				try
                {
					S3Path test_report_path = S3Path.toReportDirectory(_test_config, saved_repository);
					// The diagnostic log path is set before any upload, so a failure report still
					// points at it.
					_problems.setDiagnosticLogPath(test_report_path);
					
					// upload repository to S3
					S3Path path_to_results_repository = S3Path.toResultsRepository(_test_config, saved_repository);
					if(_debug_progress) Debug.log.out("HeadlessController.run() - Starting test file upload to "+path_to_results_repository+"...");
					_controller_status_container.setStatus(new ControllerStatus(ControllerState.UPLOADING_RESULTS, "Uploading test results"));
					AwsCredentials awsCredentials = new AwsCredentials(_config.getAccessKey(), _config.getSecretKey());
					S3FileUploaderV2 fileUploader = S3UploadService.createFileUploader(awsCredentials, path_to_results_repository.getBucketName(),
																					   path_to_results_repository.asS3Key(), saved_repository);
					fileUploader.execute();
					_problems.setResultsPath(path_to_results_repository);
					if(_debug_progress) Debug.log.out("HeadlessController.run() - test file upload complete.");
					
					// report the upload to the portal site
					_reporter.reportTestResultToPortal(_test_result.setRepositoryUrl(path_to_results_repository.asURL().toString()), TestResultReporter.Priority.CRITICAL);
					
					// export report
					_controller_status_container.setStatus(new ControllerStatus(ControllerState.UPLOADING_RESULTS, "Generating report"));
					if(_debug_progress) Debug.log.out("HeadlessController.run() - Preparing for report export");
					// Builds the report from the executor created by startTest.
					ReportExportConfig config = new ReportExportConfig(new LoadtestReport2(_executor.getResult()));
					config._destination = new File(_data_folder, test_report_path.last());
					// mkdir fails when the folder already exists. Returning inside the try still
					// runs the finally block, so problems are committed and the status is reset,
					// but the ten second pause is skipped.
					if(config._destination.mkdir() == false)
					{
						if(_debug_progress) Debug.log.out("HeadlessController.run() - Unable to create folder for report!");
						return;
					}
					config._name = test_report_path.last();
					
					ReportExporter exporter = new ReportExporter(config);
					if(_debug_progress) Debug.log.out("HeadlessController.run() - Starting report export to "+config._destination.getPath()+"...");
					while(exporter.hasMoreWork())
					{
						// Computed before each doWork call, so the first update is 0. For example,
						// 30 of 120 units done gives 30 * 100 / 120 = 25 with integer division.
						int percent_done = exporter.workDone() * 100 / exporter.workToDo();
						if(_debug_progress) Debug.log.out("HeadlessController.run() - report export progress update: "+percent_done+"%");
						_controller_status_container.setStatus(new ControllerStatus(ControllerState.UPLOADING_RESULTS, "Generating report", percent_done));
						exporter.doWork();
					}
					if(_debug_progress) Debug.log.out("HeadlessController.run() - report export is complete.");

					// upload report
					if(_debug_progress) Debug.log.out("HeadlessController.run() - Starting report upload to "+test_report_path.toString()+" ...");
					_controller_status_container.setStatus(new ControllerStatus(ControllerState.UPLOADING_RESULTS, "Uploading report"));
					S3FolderUploaderV2 folderUploader = S3UploadService.createFolderUploader(awsCredentials, test_report_path.getBucketName(),
																					   test_report_path.asS3Key(), config._destination);
					folderUploader.addListener(new S3FolderUploaderV2.Listener()
                    {
						@Override
						public void progressUpdate(int percent_done)
                        {
							_controller_status_container.setStatus(new ControllerStatus(ControllerState.UPLOADING_RESULTS, "Uploading report", percent_done));
                        }
                    });
					folderUploader.execute();
					if(_debug_progress) Debug.log.out("HeadlessController.run() - report upload is complete.");

					// report the report's location
					S3Path report_url = test_report_path.append("index.html");
					if(_debug_progress) Debug.log.out("HeadlessController.run() - Test report is now available at: "+report_url);
					ControllerStatus status = new ControllerStatus(ControllerState.UPLOADING_RESULTS, "Complete", 100);
					_problems.setReportPath(report_url);
					status.setReportUrl(report_url.asURL().toString());
					_controller_status_container.setStatus(status);
					_reporter.reportTestResultToPortal(_test_result.setReportUrl(report_url.asURL().toString()), TestResultReporter.Priority.CRITICAL);
                }
				catch(Throwable e)
                {
					Debug.log.out("HeadlessController.run()", e);
					_problems.addProblem(e);
					IdleControllerTerminator.getInstance().problem();
					SupportQuestions.instanceWillNotTerminateAndNeedsHumanAttention();
                }
				finally
				{
					_problems.commit();
					// Like finishTest, this always ends with the commit and a return to IDLE.
					reset();
				}
				
				// short pause before the thread ends
				try { Thread.sleep(1000 * 10); } catch (InterruptedException e) {}
			}
		}.start();
	}
	
	/**
	 * Clears only the test configuration. _target_repo, _test_result and _problems keep their last
	 * values, so getProblems still returns the latest run's reporter.
	 */
	private void reset()
	{
		_controller_status_container.setStatus(new ControllerStatus(ControllerState.IDLE));
		IdleControllerTerminator.getInstance().start();		
		_test_config = null;		
	}
	
	/**
	 * Stores the configuration before anything can fail, so it stays set even when false is
	 * returned. All saved cloud account configurations are deleted and replaced with one built
	 * from these keys. A license, if one is given, replaces the privilege set. Either failure
	 * returns false.
	 */
	public boolean setConfiguration(ControllerConfiguration config)
	{
		_config = config;
		
		// write the keys over
		try
        {
			CloudAccountConfiguration.deleteConfigurations(CloudAccountConfiguration.readConfigurations());
	        CloudAccountConfiguration.saveConfigurations( CloudAccountConfiguration.createConfigurations(
	        	config.getAccessKey(), config.getSecretKey()
	        ));
        } 
		catch (IOException e)
        {
			if(_debug_progress) Debug.log.out("failed to set up cloud accounts - ", e);
			return false;
        }
		
		// set the license key if it is provided
		if(_config.getLicense() != null)
		{
			try
            {
	            PrivilegeManager.getInstance().replacePrivilegeSet(new ByteArrayBuffer(_config.getLicense()));
            } 
			catch (Exception e)
            {
				if(_debug_progress) Debug.log.out("HeadlessController.setConfiguration() - unable to import the license", e);
				return false;
            }
		}
		
		return true;
	}
	
	public ControllerConfiguration getConfiguration()
	{
		return _config;
	}
	
	
	public LoadtestStatus getLoadtestStatus()
	{
		return _loadtest_status_container.getStatus();
	}

	/**
	 * Maps engine process events to controller status, feeds the load test container, and on every
	 * event, of any type, refreshes the portal record's ongoing timestamp and user count at NORMAL
	 * priority.
	 */
	class TestProgressListener implements iProcessListener
	{
		@Override
		public void update(ProcessEvent t)
		{
			// event types: 0 = started, 1 = progress, 2 = finishing
			if(t.getType() == 0)
			{
				// On the start event, the load test container also subscribes to the active test
				// plan, if there is one.
				_controller_status_container.setStatus(createControllerStatus(ControllerState.STARTING_TEST, t, null));
				SteppedLiveTestPlanHarness harness = LoadtestController.getInstance().getActiveTestPlan();
				if(harness != null)
				{
					harness.addListener(_loadtest_status_container);
				}
			}
			else if(t.getType() == 1)
			{
				_controller_status_container.setStatus(createControllerStatus(ControllerState.RUNNING_TEST, t, null));
				// The load test container is updated from the status that was just set, so both
				// containers agree.
				_loadtest_status_container.update(_controller_status_container.getStatus(), LoadtestController.getInstance());
			}
			else if(t.getType() == 2)
			{				
				String message = null;
				if(t.getMessage() == null || t.getMessage().trim().length() == 0)
				{
					// Only a blank message is replaced. Otherwise message stays null and
					// createControllerStatus uses the event's own message.
					message = "Waiting for users to finish";
				}
				_controller_status_container.setStatus(createControllerStatus(ControllerState.RUNNING_TEST, t, message));
				_loadtest_status_container.update(_controller_status_container.getStatus(), LoadtestController.getInstance());
				
				// if done, cleanup the listener
				if(t.getPercentFinished() == 100)
				{
					// The listener and the plan subscription are dropped only when a finishing
					// event reports 100%.
					LoadtestController.getInstance().removeListener(this);
					SteppedLiveTestPlanHarness harness = LoadtestController.getInstance().getActiveTestPlan();
					if(harness != null)
					{
						harness.removeListener(_loadtest_status_container);
					}
				}
			}
			
			// keep the portal informed
			_reporter.reportTestResultToPortal(_test_result.touchOngoingTimestamp().setNumberOfUsers(LoadtestController.getInstance().getActiveUsers()), TestResultReporter.Priority.NORMAL);			
		}
		
		/**
		 * An explicit message overrides the event's message, and a missing message becomes an
		 * empty label.
		 */
		private ControllerStatus createControllerStatus(ControllerState state, ProcessEvent t, String message)
		{
			ControllerStatus status = new ControllerStatus(state);
			status.setTestProgressPercent(t.getPercentFinished());
			if(message == null) message = t.getMessage();
			status.setTestProgressLabel((message != null) ? message : "");
			return status;
		}
	}

	
	public HeadlessControllerTestConfiguration getTestConfiguration()
	{
		return _test_config;
	}
	
	public ProblemReporter getProblems()
	{
		return _problems;
	}

	// singleton interface
	private static HeadlessController INSTANCE;
	/**
	 * Lazily creates the shared instance, setting up the demo status providers only on that first
	 * creation. The constructor is public, so an instance made directly skips that setup.
	 */
	public static synchronized HeadlessController getInstance()
	{
		if(INSTANCE == null)
		{
			INSTANCE = new HeadlessController();
			DemoStatus.setupDemoStatusProvidersForTesting();			
		}
		return INSTANCE;
	}

	public HeadlessController()
	{
		init();
	}
	
	/**
	 * Used by the constructor and resetForTesting. Field initializers run before the constructor
	 * body, so both containers already exist here. _problems, _reporter, _executor and
	 * _data_folder are left untouched.
	 */
	private void init()
	{
		// At construction the container already holds IDLE, so no change is announced.
		_controller_status_container.setStatus(new ControllerStatus(ControllerState.IDLE));
		_loadtest_status_container.reset();
		_test_config = null;
		_test_result = null;
		_config = null;
		_target_repo = null;
	}
	
	public void resetForTesting()
	{
		init();
	}
	
	
    private ControllerStatusContainer _controller_status_container = new ControllerStatusContainer();
	private LoadtestStatusContainer _loadtest_status_container = new LoadtestStatusContainer();
	/**
	 * Set only after a successful download and cleared by reset. startTest requires it.
	 */
	private HeadlessControllerTestConfiguration _test_config = null;
	/**
	 * The portal record of the current run. It is built in startTest and receives the repository
	 * and report URLs as they become available.
	 */
	private HeadlessControllerTestResult _test_result = null;
	private ControllerConfiguration _config = null;
	/**
	 * The downloaded repository. Its parent folder also receives the saved result file.
	 */
	private File _target_repo = null;
	/**
	 * Set lazily by getDataFolder.
	 */
	private File _data_folder;
}
