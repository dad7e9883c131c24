/*
 * Holds every versioned AES key in one JCEKS keystore and acts as the singleton behind CryptoUtil.
 * The constructor loads the store from a local file in dev, or from an S3 bucket otherwise. When
 * no store exists it creates one with version "1", though on S3 only if createIfNotExist is set.
 * load turns each alias into a CipherWrap keyed by that alias and makes the highest numeric
 * version current. main runs an interactive console that lists, adds, deletes and saves keys. save
 * rebuilds the store from the map and, off dev, uploads a timestamped backup before replacing the
 * main object.
 */
package com.quametix.framework.crypto;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.quametix.aws.AwsUtils;
import com.quametix.aws.CmdLineConsoleUtil;
import com.quametix.framework.env.Env;
import com.quametix.framework.util.ArgCallable;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.util.UniqueMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;

import javax.crypto.SecretKey;

import org.apache.commons.io.IOUtils;

public class KeyStoreWrap
{
	/**
	 * Set by the first init call; later calls keep the existing instance whatever flag they pass.
	 */
	public static KeyStoreWrap inst;

	public static void init(boolean createIfNotExist) throws Exception
	{
		if ( inst == null )
			inst = new KeyStoreWrap(createIfNotExist);
	}

	/**
	 * Maps version strings such as "1" to their CipherWrap; CryptoUtil.decrypt looks keys up here
	 * by the parsed prefix.
	 */
	final UniqueMap<String, CipherWrap> hm = new UniqueMap<String, CipherWrap>("Cipher Key");
	/**
	 * Used both to open the keystore and to protect each entry in it.
	 */
	final char[] password;

	static final String awsKeyName = "config";
	static final String bucketKeyName = "key.ks";
	final String bucketName;
			
	/**
	 * Highest numeric version seen so far; add() increments it to name the next key.
	 */
	int max = 0;
	/**
	 * Set by add, delete or creating a missing S3 store; cleared by save and checked by exit.
	 */
	boolean modified = false;
	
	CipherWrap current;

	private KeyStoreWrap(boolean createIfNotExist) throws Exception
	{
		// Derived from the required encrypt.key property, so the same property value is needed to
		// reopen any store written with it.
		password = (Env.reqStrProp("encrypt.key") + "_cb_is_cool").toCharArray();
		bucketName = bucketName();
		
		if ( Env.isDev() )
			loadFromLocal();
		else
			loadFromAws(createIfNotExist);
	}
	
	private static String bucketName()
	{
		return "cb-kstore-bucket-" + Env.reqStrProp("bucket_suffix");
	}
	
	private void loadFromLocal() throws Exception
	{		
		File kStoreFile = localFile();

		KeyStore ks = KeyStore.getInstance("JCEKS");

		if (kStoreFile.isFile()) {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(kStoreFile));
			try {
				ks.load(bis, password);
				GlobalUtil.log("\n\nLoaded keystore from " + kStoreFile.getAbsolutePath());
			} finally {
				IOUtils.closeQuietly(bis);
			}
		} else {
			GlobalUtil.log(kStoreFile.getAbsolutePath() + " not found");

			ks.load(null); // create keystore instance

			// A new local store gets version "1" and is written to disk at once; the S3 path only
			// marks it modified.
			add(ks, CipherWrap.create("1"));
			
			writeToFile(ks, kStoreFile);
		}

		load(ks);
	}
	
	private File localFile()
	{	
		return new File(Env.inst.BASE_DIR + "/tomcat/key_store");
	}
	
	private void loadFromAws(final boolean createIfNotExist) throws Exception
	{	
		final KeyStore ks = KeyStore.getInstance("JCEKS");
		
		// A null stream is handled as a missing key file: with createIfNotExist false,
		// construction fails.
		AwsUtils.getFile(awsKeyName, bucketName, bucketKeyName, new ArgCallable<Object, InputStream>() {

			@Override
			public Object call(InputStream arg) throws Exception {
				if (arg != null) {
					ks.load(arg, password);
				} else {
					if ( !createIfNotExist )
						throw GlobalUtil.rtExp("Key file does not exist");
					
					System.out.println("Key does not exist. Creating in memory one with a key.");
					
					ks.load(null);
					add(ks, CipherWrap.create("1"));
					modified = true;
				}
				return null;
			}
		});
		
		load(ks);
	}
	
	private void load(KeyStore ks) throws Exception
	{
		Enumeration<String> aliases = ks.aliases();
		
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			// Every alias must parse as an integer or parseInt throws; max ends as the largest, so
			// aliases 1, 3, 2 make version 3 current.
			int version = Integer.parseInt(alias);
			if ( version > max )
				max = version;
			
			CipherWrap old = hm.put(alias, new CipherWrap((SecretKey)ks.getKey(alias, password), alias));
			GlobalUtil.assert_(old == null);	
		}
		
		// current is the highest numeric version, which CryptoUtil.encrypt uses for every new
		// value.
		current = hm.get(max + "");
	}
	
	void save() throws Exception
	{
		// Builds a fresh keystore from the map so deleted versions are dropped instead of carried
		// over.
		KeyStore ks = KeyStore.getInstance("JCEKS");
		ks.load(null);
		
		for(Map.Entry<String, CipherWrap> entry : hm.getInnerMap().entrySet())
		{
			CipherWrap cw = entry.getValue();
			add(ks, cw);
		}
		
		if ( !Env.isDev())
		{
			// Off dev the store goes through a temp file so it can be uploaded, and the file is
			// deleted afterwards.
			File kFile = writeToFile(ks);
			
			//backup
			String dt = new SimpleDateFormat("_dd_MMM_yy_hh_mm_ss").format(new Date());
			// The backup is uploaded first under a timestamp suffix, so a failed main upload still
			// leaves a copy.
			AwsUtils.putFile(awsKeyName, bucketName + "-backup", bucketKeyName + dt, kFile);
			
			AwsUtils.putFile(awsKeyName, bucketName, bucketKeyName, kFile);
			boolean delStatus = kFile.delete();
			GlobalUtil.log("Deleting file " + kFile.getAbsolutePath() + " " + (delStatus? " succeeded " : " failed "));
			
			GlobalUtil.log("Saved successfully to aws");
		}
		else
		{		
			writeToFile(ks, localFile());
			GlobalUtil.log("Save successfully to " + localFile().getAbsolutePath());
		}
		
		// Reached only if every write succeeded; a thrown exception leaves modified set.
		modified = false;
	}
	
	private void add(KeyStore ks, CipherWrap cw) throws Exception
	{
		KeyStore.SecretKeyEntry skEntry = new KeyStore.SecretKeyEntry(cw.key);
		ks.setEntry(cw.version, skEntry, new KeyStore.PasswordProtection(password));			
	}
	
	private File writeToFile(KeyStore ks) throws Exception
	{		
		File baseDir = new File(Env.inst.BASE_DIR + "/tomcat/temp/");
		
		// The directory must already exist, since createTempFile does not create it.
		GlobalUtil.assert_(baseDir.exists(), baseDir.getAbsolutePath() + " does not exist");
		
		File kFile = File.createTempFile("kstore", ".ks", baseDir);
		// deleteOnExit covers the case where the explicit delete in save fails.
		kFile.deleteOnExit();
		
		writeToFile(ks, kFile);
		return kFile;
	}
	
	private void writeToFile(KeyStore ks, File kFile) throws Exception
	{
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(kFile));
		try
		{
			ks.store(bos, password);
		}
		finally
		{
			IOUtils.closeQuietly(bos);
		}
	}

	private void list()
	{
		GlobalUtil.log(hm.getInnerMap().keySet());
	}
	
	private void add() throws Exception
	{
		// The next version is one past the highest seen, so max 3 gives key "4"; the new key is
		// not made current here.
		max++;
		CipherWrap cw = CipherWrap.create(max + "");
		hm.put(cw.version, cw);
		GlobalUtil.log("Added version " + cw.version);
		
		modified = true;
	}
	
	private void delete() throws Exception
	{
		String version = System.console().readLine("Version to delete :");
		
		// An unknown version fails the assertion; the stored file keeps a removed key until save
		// rewrites it.
		GlobalUtil.assert_(hm.getInnerMap().remove(version) != null);
		GlobalUtil.log("Deleted version " + version);
		
		modified = true;
	}
	
	private void exit()
	{
		if ( modified)
		{
			String opt = System.console().readLine("It is modified. Do you want to quit without saving(y/n)");
			// Only an exact "n" cancels; any other answer exits without saving.
			if ( opt.equals("n"))
				return;
			else
				GlobalUtil.log("Exiting without saving.");
		}
		
		System.exit(0);
	}
	
	private static void createBucket() {
	    String opt = System.console().readLine("No bucket " + bucketName() +" exists. Create one (y/n)? ");

	    // Creates the bucket only on "y", then exits either way, so the tool must be restarted to
	    // load keys.
	    if ( opt.equals("y") )
		 {
		    AwsUtils.createBucket(awsKeyName, bucketName());
		 }
	        
        System.exit(0);
    }
	
	enum Option {list, add, delete, save, loadLocal, encrypt_value, exit}
	
	public static void main( String[] args ) throws Exception
	{
	    try
        {
	        // init(true) lets the console start against an empty bucket by creating version "1" in
	        // memory.
	        init(true);
        }
        catch(AmazonS3Exception ex)
        {
            // Only a missing bucket is handled here; any other S3 error propagates.
            if ( !"NoSuchBucket".equals(ex.getErrorCode()) )
            {
                throw ex;
            }
            
            createBucket();
        }

		while(true)
		{		
			Option opt = CmdLineConsoleUtil.readOption("Enter Option", Option.values());
			
			if ( opt == Option.list)
				inst.list();
			else if ( opt == Option.add)
				inst.add();
			else if ( opt == Option.save)
				inst.save();
			else if ( opt == Option.loadLocal)
			{
				// Clears the map before reloading so loading the local file does not trip the
				// duplicate check; max is reset as well.
				inst.hm.getInnerMap().clear();
				inst.max = 0;
				inst.loadFromLocal();
			}
			else if ( opt == Option.delete)
				inst.delete();
			else if ( opt == Option.encrypt_value)
            {
                String value = System.console().readLine("Input value : ");
                System.out.println(CryptoUtil.encrypt(value));
            }
			else if (opt == Option.exit )
				inst.exit();
		}
	}
}
