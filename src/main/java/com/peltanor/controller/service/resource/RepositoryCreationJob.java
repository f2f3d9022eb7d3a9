/*
 * Builds a load-test repository from the URL list in a creation request, saves it to a local file
 * and uploads it to S3, reporting progress through a status object that callers read with
 * getStatus. run needs an initialized controller configuration. It writes an empty repository,
 * builds one test case from the URLs with a page duration goal, and wraps it in a load profile
 * with a ramped test plan. It then saves the file again and uploads it. An error while setting up,
 * building or saving logs the message, marks the status failed and returns.
 */
package com.peltanor.controller.service.resource;

import com.webperfcenter.trainer.model.FixedDurationConfiguration;
import com.webperfcenter.trainer.model.HTTPTestCase;
import com.webperfcenter.trainer.model.LoadProfile;
import com.webperfcenter.trainer.model.LoadProfileEntry;
import com.webperfcenter.trainer.model.testplan.factories.LegacyTestPlan;
import com.webperfcenter.trainer.model.urlasm.UrlListTestcaseBuilder;
import com.webperfcenter.util.Debug;
import com.peltanor.controller.HeadlessController;
import com.peltanor.controller.client.ControllerConfiguration;
import com.peltanor.portal.common.database.controller.RepositoryCreationRequest;
import com.peltanor.portal.common.database.controller.RepositoryCreationStatus;
import com.peltanor.portal.common.database.controller.S3Path;
import com.webperformanceinc.cloud.abstraction.AwsCredentials;
import com.webperformanceinc.cloud.services.S3UploadService;
import com.webperformanceinc.commandline.S3FileUploaderV2;
import com.webperformanceinc.datamodel.goals.PageDurationGoal;
import com.webperformanceinc.repository.WptRepository;
import com.webperformanceinc.util.Duration;

import java.io.File;
import java.net.MalformedURLException;

/**
 * Each job handles one request; the status exists from construction, so it can be polled before,
 * during and after run.
 */
public class RepositoryCreationJob
  implements Runnable
{

  public RepositoryCreationJob(RepositoryCreationRequest request)
  {
    _request = request;
    _status  = new RepositoryCreationStatus();
  }

  public RepositoryCreationStatus getStatus() { return _status; }
  
  
  public void run()
  {
    // The configuration supplies the AWS access and secret keys for the upload, so nothing is
    // built without it.
    ControllerConfiguration config = HeadlessController.getInstance().getConfiguration();
    if( config == null )
    {
      String message = "The controller has not been initialized";
      Debug.log.out( message );
      _status.fail( message );
      return;
    }
    
    String building_message = "building test configuration";
    Debug.log.out( building_message );
    _status.setStatusMessage( building_message );
    
    // Keeps only the last path segment of the repository name, so the file lands in the working
    // directory; for example "org/tests/site.wpt" becomes "site.wpt".
    File local_repo_file = new File( new File( _request.getRepositoryName() ).getName() );
    WptRepository repository = new WptRepository();

    try
    {
      repository.save( local_repo_file ); // save once up front so the file exists
    }
    catch( Exception e )
    {
      String message = "I/O exception while preparing the test repository: " + e.getMessage();
      Debug.log.out( message );
      _status.fail( message );
      return;
    }
    
    // The test case name is the URL count, for example "3 URLs" for three URLs.
    UrlListTestcaseBuilder builder = new UrlListTestcaseBuilder( repository, Integer.toString(_request.getUrls().length) + " URLs", _request.getUrls() );
      
    try
    {
      HTTPTestCase testcase = builder.build();
      testcase.setDefaultDurationGoal( new PageDurationGoal( _request.getPerformanceGoal() ) );

      LoadProfile profile = new LoadProfile( _request.getTestName() );
      
      LoadProfileEntry entry = new LoadProfileEntry( testcase );
      entry.setDelayMs( 1000 * 10 ); // interval is millis
      
      LegacyTestPlan plan = LegacyTestPlan.createDefault();
      
      // Integer division: 10 maximum VUs give 2 initial VUs and steps of 2, and fewer than 4
      // maximum VUs give 0.
      int ramp_size = _request.getMaxVUs() / 4;
      plan.setInitialVUs( ramp_size );      
      plan.setRampVUs( ramp_size );
      // Ramp and hold are 30 seconds each; the request's test duration is in milliseconds and is
      // also used for the fixed duration at 94.
      plan.setRampMilliseconds( 1000 * 30 );
      plan.setHoldMilliseconds( 1000 * 30 );
      plan.setLoadtestMilliseconds( _request.getTestDuration() );
      
      plan.setMaximumVUs( _request.getMaxVUs() );
      
      profile.setTestPlan( plan );
      
      profile.setTestDurationConfiguration( new FixedDurationConfiguration( new Duration( _request.getTestDuration(), Duration.Unit.MILLISECONDS ) ) );
      
      profile.add( entry );
      
      repository.addProfile( profile );
    }
    catch( MalformedURLException e ) 
    {
      String message = "Malformed URLs in the request: " + e.getMessage();
      Debug.log.out( message );
      _status.fail( message );
      return;
    }
    
    try
    {
      // Second save writes the profile added above into the same local file that is uploaded
      // below.
      repository.save( local_repo_file );
    }
    catch( Exception e )
    {
      String message = "I/O exception while writing the test respository: " + e.getMessage();
      Debug.log.out( message );
      _status.fail( message );
      return;
    }
      
    _status.setStatusMessage( "uploading new test configuration" );

    boolean success = false;
    // Up to three upload attempts, leaving the loop on the first success; a failed attempt marks
    // the status failed but still retries.
    for( int i = 0; i < 3; ++i )
    {
      try
      {
        // Then upload it
        S3Path path_to_source_repository = S3Path.toSourceRepository(Long.toString(_request.getOrgId()), _request.getRepositoryName());
        AwsCredentials awsCredentials = new AwsCredentials(config.getAccessKey(), config.getSecretKey() );
        S3FileUploaderV2 fileUploader = S3UploadService.createFileUploader( awsCredentials, path_to_source_repository.getBucketName(), path_to_source_repository.asS3Key(), local_repo_file );
        fileUploader.execute();
        success = true;
        break;
      }
      catch( Exception e )
      {
        String message = String.format( "Unable to upload the test configuration (attempt #%d): %s", i+1, e.getMessage() );
        Debug.log.out( message );
        _status.fail( message );
      }
    }
    
    // After three failed attempts the status keeps the last failure message and is never set
    // complete or successful.
    if( !success )
      return;
    
    _status.setStatusMessage( "complete" );
    _status.setComplete( true );
    _status.setSuccess( true );

  }
  
  private RepositoryCreationRequest _request;
  private RepositoryCreationStatus  _status;

}
