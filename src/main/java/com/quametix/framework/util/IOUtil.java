/*
 * File helpers that rename a file by appending a suffix to its path and recursively empty a
 * directory, with a main that clears one fixed directory.
 */
package com.quametix.framework.util;

import java.io.File;

public class IOUtil
{
	public static File rename(File file, String suffix)
	{
		// For example, "data.csv" with ".bak" becomes "data.csv.bak"; an existing target fails
		// before renameTo runs.
		File newFile = new File(file.getPath() + suffix);
		
		if (newFile.exists())
			throw new RuntimeException("Rename failed. File with name ["+newFile.getPath()+"] already present");

		if (!file.renameTo(newFile))
		{
			throw new RuntimeException("Rename failed for file [" + file.getPath() + "]");
		}
		
		return newFile;
	}
	
	/**
	 * dir must be a directory or a CBAssertException is thrown; subdirectories are removed, and
	 * failed file deletions are only logged.
	 */
	public static void deleteContent(File dir, boolean deleteDir)
	{
		GlobalUtil.assert_(dir.isDirectory());
		File[] files = dir.listFiles();
		for (File file : files)
		{
			if (file.isDirectory())
				deleteContent(file, true);
			else if (!file.delete())
				GlobalUtil.log("WARNING: Could not delete the file [ "+file.getPath()+"]");				
		}
		if(deleteDir)
		dir.delete();
	}

	public static void main(String[] args)
	{
		File dir = new File("src/main/java/com/quametix/app/models");
		deleteContent(dir, false);
	}
}
