/*
 * Reads the temp, working and home directories and the file separator from system properties and
 * stores each directory with a trailing separator. It also builds temp-directory paths from the
 * last part of a given path.
 */
package com.cyderia.draw;

public class FileNameToolbox {
	private String tempDir;	
	private final String fileSeparatorChar;
	private final String currentDir;
	private String homeDir;
	
	public FileNameToolbox ()
	{
		tempDir = System.getProperty("java.io.tmpdir");
		String workDir = System.getProperty("user.dir");
		
		homeDir = System.getProperty("user.home");			

		// A missing temp property leaves tempDir as just the separator.
		if (tempDir == null) tempDir = "";
		   fileSeparatorChar =  System.getProperty("file.separator");
		if (!tempDir.endsWith(fileSeparatorChar)) {tempDir = tempDir + fileSeparatorChar;}
		if (!homeDir.endsWith(fileSeparatorChar)) {homeDir = homeDir + fileSeparatorChar;}
		currentDir = workDir.endsWith(fileSeparatorChar) ? workDir : workDir + fileSeparatorChar;
	}
	
	public String getCurrentDir() {return currentDir;}
	public String getHomeDir() {return homeDir;}
	public String getFileSeparator () {return fileSeparatorChar;}
    public String createFileInTemp (String filename) {return tempDir + getFileName (filename); }
    public String getFileName (String path) 
    {    
    	// Returns the text after the last separator; when there is none, lastIndexOf gives -1 and
    	// the whole string is returned.
    	int index = path.lastIndexOf (fileSeparatorChar);
    	return path.substring (index+1);
    }
	public String getTempDir() {return tempDir;}	
}
