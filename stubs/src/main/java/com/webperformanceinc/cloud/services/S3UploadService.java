// Stand-in for the Load Tester's S3 client: uploads go to <s3.endpoint>/<bucket>/<key>.
package com.webperformanceinc.cloud.services;

import com.webperformanceinc.cloud.abstraction.AwsCredentials;
import com.webperformanceinc.commandline.S3FileUploaderV2;
import com.webperformanceinc.commandline.S3FolderUploaderV2;

import java.io.File;

public class S3UploadService
{
  public static S3FileUploaderV2 createFileUploader(AwsCredentials credentials, String bucket, String key, File file)
  {
    return new S3FileUploaderV2(bucket, key, file);
  }

  public static S3FolderUploaderV2 createFolderUploader(AwsCredentials credentials, String bucket, String key, File folder)
  {
    return new S3FolderUploaderV2(bucket, key, folder);
  }
}
