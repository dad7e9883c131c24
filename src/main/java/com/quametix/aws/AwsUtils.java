/*
 * Static helpers that build S3 clients from credentials held in configuration and run single put,
 * get, list and delete calls, logging to standard output. Each public operation that takes a key
 * name builds a fresh client through createS3, which reads the keys via login and then lets
 * endpoint redirect the client to another server. Transfers attach a LogProgListener that keeps a
 * running byte count plus the previous time and count between progressChanged calls. It prints a
 * percentage once a total is known and a rate from the second event on. Downloads fill in the
 * listener's total from the object's content length after getObject returns.
 */
package com.quametix.aws;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.quametix.framework.env.Env;
import com.quametix.framework.util.ArgCallable;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.web.FormatterUtil;
import com.quametix.framework.web.WebErrorCodes;
import com.quametix.logging.KVL;
import com.google.common.base.Strings;

import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class AwsUtils {

  public static final String prompt_prefix = ":prompt:";
  public static final char nl = '\n';

	@SuppressWarnings("deprecation")
  public static AmazonS3 createS3(String awsKeyName) {
		// Uses the SDK's default client configuration; the overload below takes a caller's
		// configuration such as createClientConfig.
		return endpoint(new AmazonS3Client(login(awsKeyName)));
  }

	/**
	 * With the "aws.s3.endpoint" setting the client talks to that server instead of AWS
	 * (path-style buckets, no chunked uploads).
	 */
	@SuppressWarnings("deprecation")
	private static AmazonS3 endpoint(AmazonS3Client s3) {
		// When the property is unset (null), the client keeps its default AWS endpoint.
		String endpoint = Env.prop("aws.s3.endpoint");
		if (endpoint != null) {
			s3.setEndpoint(endpoint);
			// Path-style access puts the bucket name in the URL path rather than the host name, so
			// the endpoint needs no per-bucket host names.
			s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).disableChunkedEncoding().build());
		}
		return s3;
	}

	@SuppressWarnings("deprecation")
  public static AmazonS3 createS3(String awsKeyName, ClientConfiguration clientConfig) {
		return endpoint(new AmazonS3Client(login(awsKeyName), clientConfig));
  }

	public static ClientConfiguration createClientConfig() {
		ClientConfiguration config = new ClientConfiguration();
		// Both timeouts are in milliseconds and default to 120000 (two minutes) when their
		// properties are absent.
		config.setSocketTimeout(Env.intProp("aws.s3.socket.timeout.milliseconds", 120000));
		config.setConnectionTimeout(Env.intProp("aws.s3.connection.timeout.milliseconds", 120000));
		return config;
  }

  public static BasicAWSCredentials login(String awsKeyName) {
	  // Only delegates to credFromConf, so clients built here always take keys from configuration,
	  // never from the console prompt.
	  return credFromConf(awsKeyName);
  }

  public static BasicAWSCredentials promptLoginCred() {
	// Needs an interactive console, since System.console() is null when there is none.
	Console c = System.console();
	String accessKey = c.readLine("Enter access key:");
	// readPassword does not echo the typed characters; the returned char array becomes the secret
	// key string.
	String secretKey = new String(c.readPassword("Enter secret key:"));
	return new BasicAWSCredentials(accessKey, secretKey);
  }

  /**
   * Reads aws credentials from the awsKeyName.accesskey and awsKeyName.secretkey properties.
   */
  public static BasicAWSCredentials credFromConf(String awsKeyName) {
	return new BasicAWSCredentials(Env.reqStrProp(awsKeyName + ".accesskey"),
	    Env.reqStrProp(awsKeyName + ".secretkey"));
  }

  @SuppressWarnings("deprecation")
  private static AmazonS3 createS3(String accessKey, String secretKey) {
	return endpoint(new AmazonS3Client(new BasicAWSCredentials(accessKey, secretKey)));
  }

  public static void createBucket(String awsKeyName, String bucketName) {
	// Each call builds a new client; nothing is cached between calls.
	AmazonS3 s3 = createS3(awsKeyName);
		log("Creating bucket " + bucketName);
		s3.createBucket(bucketName);
  }

  public static void putFile(String awsKeyName, String bucketName, String keyInBucket, File fileToPut) {
    AmazonS3 s3 = createS3(awsKeyName);
    putFile(s3, bucketName, keyInBucket, fileToPut);
  }

  public static void putFile(AmazonS3 s3, String bucketName, String keyInBucket, File fileToPut) {
    // A null output makes the progress listener write to System.out.
    putFile(s3, bucketName, keyInBucket, fileToPut, null);
  }

  /**
   * out may be null. The listener then writes its progress to System.out.
   */
  public static void putFile(AmazonS3 s3, String bucketName, String keyInBucket,
      File fileToPut, Appendable out) {
		log("Putting in " + fileToPut.getAbsolutePath() + " in bucket " + bucketName + " -> "
		    + keyInBucket);
      // The listener's total is the file length, so progress lines carry a percentage, e.g. 5 MB
      // of a 20 MB file prints 25%.
      PutObjectRequest req = new PutObjectRequest(bucketName, keyInBucket, fileToPut).withGeneralProgressListener(
          pg(fileToPut.length()).out(out != null ? out : System.out));
      s3.putObject(req);
  }

	public static void putFromStream(String awsKeyName, String bucketName, String keyinBucket,
	    InputStream input, ObjectMetadata meta) throws Exception {
		long start = System.currentTimeMillis();
	@SuppressWarnings("deprecation")
	AmazonS3 s3 = createS3(awsKeyName);
		PutObjectRequest req =
		    new PutObjectRequest(bucketName, keyinBucket, input, meta).withGeneralProgressListener(pg(-1));
		s3.putObject(req);
		// Reached only after putObject returns, so a failed upload records no timing.
		KVL.callTime("s3_put", start);
  }

  public static void saveToFile(String awsKeyName, String bucketName,
	    String keyInBucket, File saveInto, Appendable out) throws Exception {
    AmazonS3 s3 = createS3(awsKeyName);
    saveToFile(s3, bucketName, keyInBucket, saveInto, out);
  }

  public static void saveToFile(AmazonS3 s3, String bucketName,
      String keyInBucket, File saveInto, Appendable out) throws Exception {
    // The replacement applies to both the header line below and the progress listener.
    if(out == null) {
      out = System.out;
	}
    LogProgListener pg = pg(-1).out(out);
    out.append("Getting " + bucketName + "=>" + keyInBucket + " into  file " + saveInto.getAbsolutePath()).append('\n');
    S3Object obj = s3.getObject(new GetObjectRequest(bucketName, keyInBucket).withGeneralProgressListener(pg));
    // The content length is known only once getObject has returned, so the total is set afterwards
    // and later events during the copy show a percentage.
    pg.totalBytes = obj.getObjectMetadata().getContentLength();

		InputStream is = obj.getObjectContent();
		// The stream is closed quietly only when the copy fails, then the original exception is
		// rethrown.
		try {
			FileUtils.copyInputStreamToFile(is, saveInto);
		} catch (Exception ex) {
			IOUtils.closeQuietly(is);
			throw ex;
		}
  }

  public static List listObjects(String awsKeyName, String bucketName, String prefix) throws Exception {
    AmazonS3 s3 = createS3(awsKeyName);
    log("Listing objects from " + bucketName + " prefix is " + prefix);
    // With "/" as delimiter S3 groups deeper keys into common prefixes, which are not collected.
    // Prefix "a/" with keys "a/x" and "a/b/y" yields only "a/x".
    ListObjectsRequest listObjectReq = new ListObjectsRequest().withBucketName(bucketName)
    .withDelimiter("/")
    .withPrefix(prefix);
    List<String> keys = new ArrayList<String>();
    ObjectListing objListing = null;

    do {
      objListing = s3.listObjects(listObjectReq);
      objListing.getCommonPrefixes();
      for (S3ObjectSummary objSummary : objListing.getObjectSummaries()) {
        keys.add(objSummary.getKey());
      }
      // Pages through results: each request resumes after the previous page's next marker,
      // repeating while S3 reports the listing as truncated.
      listObjectReq.setMarker(objListing.getNextMarker());
    } while(objListing.isTruncated());
    return keys;
  }
  
  public static void deleteFile(String awsKeyName, String bucketName, String keyInBucket) throws Exception {
    // A null or empty key is rejected before any client is built.
    if(Strings.isNullOrEmpty(keyInBucket)){
      throw WebErrorCodes.CANNOT_BE_EMPTY_OR_NULL.err();
    }
    AmazonS3 s3 = createS3(awsKeyName);
      log("Deleting " + bucketName + "=>" + keyInBucket);
      s3.deleteObject(new DeleteObjectRequest(bucketName, keyInBucket));
  }

  public static void deleteFiles(String awsKeyName, String bucketName, List<String> keys) throws Exception {

	AmazonS3 s3 = createS3(awsKeyName);
	log("Deleting from " + bucketName + "=> (List of keys) " + keys.toString());
	DeleteObjectsRequest dor = new DeleteObjectsRequest(bucketName);
	// Every key goes in one request, so the list must stay within S3's limit of 1000 keys per
	// multi-object delete.
	dor.withKeys(keys.toArray(new String[0]));
	s3.deleteObjects(dor);
  }

	public static <R> R getLargeFile(String awsKeyName, String bucketName, String keyInBucket,
	    ArgCallable<R, InputStream> block) throws Exception {
		// Differs from getFile only by using createClientConfig, whose socket and connection
		// timeouts default to two minutes.
		return getFile(awsKeyName, bucketName, keyInBucket, block, createClientConfig());
	}

  public static <R> R getFile(String awsKeyName, String bucketName, String keyInBucket,
	    ArgCallable<R, InputStream> block) throws Exception {
		// A null configuration makes the private overload build a client with default settings.
		return getFile(awsKeyName, bucketName, keyInBucket, block, null);
  }

	private static <R> R getFile(String awsKeyName, String bucketName, String keyInBucket,
	    ArgCallable<R, InputStream> block, ClientConfiguration client) throws Exception {
		Long startTime = System.currentTimeMillis();
		AmazonS3 s3 = client != null ? createS3(awsKeyName, client) : createS3(awsKeyName);
		log("Getting " + bucketName + "=>" + keyInBucket);
		InputStream is = null;
		// Total starts unknown and is replaced by the content length once the object's metadata
		// arrives.
		LogProgListener pg = pg(-1);
		try {
			S3Object obj = s3.getObject(new GetObjectRequest(bucketName, keyInBucket).withGeneralProgressListener(pg));
			pg.totalBytes = obj.getObjectMetadata().getContentLength();
			is = obj.getObjectContent();
		} catch (AmazonS3Exception ex) {
			// A missing key (error code NoSuchKey) is swallowed, leaving the stream null, so block
			// must accept a null argument. Every other S3 error propagates.
			if (!"NoSuchKey".equals(ex.getErrorCode())) {
				throw ex;
			}
		}

		try {
			// The stream is closed when block returns, so block must finish reading it before
			// returning; its result is passed straight back.
			return block.call(is);
		} finally {
			// Timing and close run whether block returns or throws; closeQuietly does nothing for
			// a null stream.
			KVL._callTime("s3_get_call", "s3_get_execution_time", startTime);
			IOUtils.closeQuietly(is);
		}
  }

  public static void main(String[] args) throws Exception {
    saveToFile("staging", "cb-kstore-bucket", "test", new File("/home/devuser/dump/Abc.txt"), null);
  }

  public static void log(Object msg) {
    System.out.println(msg);
  }

  /**
   * Pass -1 when the total size is not yet known; it suppresses the percentage in transferedLog.
   */
  public static LogProgListener pg(long totalBytes) {
    LogProgListener l = new LogProgListener();
    l.totalBytes = totalBytes;
    return l;
  }

  /**
   * Maps SDK event codes to names for log lines; any code not listed yields UNKNOWN.
   */
  private static String evType(int code) {
    switch (code) {
      case 0:
        return "ZERO";
      case ProgressEvent.STARTED_EVENT_CODE:
        return "STARTED_EVENT_CODE";
      case ProgressEvent.COMPLETED_EVENT_CODE:
        return "COMPLETED_EVENT_CODE";
      case ProgressEvent.FAILED_EVENT_CODE:
        return "FAILED_EVENT_CODE";
      case ProgressEvent.CANCELED_EVENT_CODE:
        return "CANCELED_EVENT_CODE";
      case ProgressEvent.PART_STARTED_EVENT_CODE:
        return "PART_STARTED_EVENT_CODE";
      case ProgressEvent.PART_COMPLETED_EVENT_CODE:
        return "PART_COMPLETED_EVENT_CODE";
      case ProgressEvent.PART_FAILED_EVENT_CODE:
        return "PART_FAILED_EVENT_CODE";
      default:
        return "UNKNOWN";
    }
  }

  /**
   * One instance serves one transfer: its byte count accumulates across events and is never reset.
   */
  static public class LogProgListener implements ProgressListener {
    /**
     * -1 in prevTime and lastTransfer marks that no line has been logged yet, so the first line
     * has no rate.
     */
    long transferedBytes = 0, totalBytes = -1, prevTime = -1, lastTransfer = -1;
    Appendable out = System.out;

    public void progressChanged(ProgressEvent ev) {
      transferedBytes += ev.getBytesTransferred();
      // Event code 0 gives an empty status, so such lines begin with " - Transferred".
      String status = ev.getEventCode() != 0 ? "Status " + evType(ev.getEventCode()) : "";
      try{
      	out.append(status + " - Transferred " + transferedLog(totalBytes, transferedBytes)).append('\n');
      }catch(IOException ex){
        // progressChanged cannot throw checked exceptions, so an IOException from the Appendable
        // is rethrown as a runtime exception.
        throw GlobalUtil.asRtExp(ex);
      }
    }

    public String transferedLog(long totalBytes, long transferedBytes) {
      String  humanizedSize = FormatterUtil.humanReadableByteCount(transferedBytes);
      if (totalBytes > -1) {
        humanizedSize += " of " + FormatterUtil.humanReadableByteCount(totalBytes);
        // Example: 5,000,000 of 20,000,000 bytes gives 0.25 * 100, rounded to 25%.
        humanizedSize += " - " + Math.round((((double) transferedBytes / totalBytes) * 100)) + "%";
      }

      if (prevTime > -1) {
        // Rate is bytes since the last call over elapsed seconds; the +1 ms keeps the divisor
        // non-zero. From 1,000,000 to 3,000,000 bytes over 999 ms: 2,000,000 / 1.0 = 2,000,000
        // bytes/s.
        int transferRate =
                (int) ((transferedBytes - lastTransfer) / (((System.currentTimeMillis() - prevTime + 1) / 1000.0)));
        humanizedSize += " at " + FormatterUtil.humanReadableByteCount(transferRate) + "/s";
      }
      // Both fields are updated on every call so the next rate measures only the interval since
      // this line.
      lastTransfer = transferedBytes;
      prevTime = System.currentTimeMillis();
      return humanizedSize;
    }

      /**
       * Is valid file in The S3
       * @param s3
       * @param bucketName
       * @param path
      */
       public static boolean isValidFileInS3(AmazonS3 s3, String bucketName, String path) throws Exception {
        // Fetches only the object's metadata, not its body; a 404 status maps to false and any
        // other S3 error propagates.
        try{
            s3.getObjectMetadata(bucketName, path);
        } catch (AmazonS3Exception s3e) {
            if (s3e.getStatusCode() == 404) {
                // i.e. 404: NoSuchKey - The specified key does not exist
                return false;
            }
            throw s3e;
        }
        return true;
    }


    /**
     * Returns this so it can chain after pg(...) when a request is built.
     */
    public LogProgListener out(Appendable out) {
      this.out = out;
      return this;
    }
  }

}
