/*
 * Fetches a zip from a URL into a temp directory, unpacks it, and copies the needed content into
 * the install directory. It also compares the running version with a downloaded one.
 * extractUpdatePatch runs fileUrl and then unzip on a worker thread and joins it, and unzip joins
 * its own worker too, so callers block until everything is done. The static updateIsAvailable flag
 * is set after updatePatch.zip is unpacked. serverConnectionError records a failed download for
 * the instance.
 */
package com.cyderia.draw.downloads;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.ResourceManager;

import java.awt.Frame;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * This utility extracts files and directories of a standard zip file to
 * a destination directory.
 */
public class DownloadUtility {
	
    /**
     * Buffer size in bytes for both downloading and file copying.
     */
    static final int SIZE = 1024;

    /**
     * Static, so every instance shares it. Only unzip sets it, from checkVersioninfo.
     */
    public static boolean updateIsAvailable=false;
	
	public static boolean isUpdateavailable() {
		return updateIsAvailable;
	}
	/**
	 * Builds a new string without any occurrence of c. For example, removeChar("2.1.3", '.') gives
	 * "213".
	 */
	public static String removeChar(String s, char c) {

		   String r = "";

		   for (int i = 0; i < s.length(); i ++) {
		      if (s.charAt(i) != c) r += s.charAt(i);
		   }

		   return r;
	}
	
	public static void setUpdateavailable(boolean pisUpdateavailable) {
		updateIsAvailable = pisUpdateavailable;
	}
	
    protected boolean serverConnectionError = false;

    public boolean isServerConnectionError() {
		return serverConnectionError;
	}
	
    /**
     * Reads patchVersion from version.txt in the domain temp directory and compares it, with dots
     * removed, as an integer against the "drawversion" resource. It returns false when the file is
     * missing.
     */
    public boolean checkVersioninfo(){
    	Properties verProps = new Properties();
    	FileInputStream fis = null;
    	int currentVer=0,updateVer=0;
    	String curVersionStr = ResourceManager.getInstance().getString("drawversion");
    	String property = "java.io.tmpdir";
    	String tempDir = DrawDomain.getInstance().getTempDirectory();
    	String updateVersionTxt = tempDir + File.separator + "version.txt";
		try {
			if (!new java.io.File(updateVersionTxt).exists()) {
				System.out.println("File does not exist: " + updateVersionTxt);
				return false;
			} 
			
			fis = new FileInputStream(updateVersionTxt);
			verProps.load(fis);
			fis.close();
		}
		catch (IOException e) {
			System.out.println("error opening version file " + e.toString());
		}
		String updatwVerStr = verProps.getProperty("patchVersion");
		curVersionStr = removeChar(curVersionStr, '.');
		System.out.println("Current version: after removing .:"+ curVersionStr);
		updatwVerStr = removeChar(updatwVerStr, '.');
		System.out.println("update version: after removing .:"+ updatwVerStr);
		// Only a shorter update string is padded. For example, current "1.2.3" becomes 123 and
		// update "1.3" becomes 13, padded to 130, which is greater, so the method returns true.
		if(updatwVerStr.length()<curVersionStr.length()){
			// pad the shorter update version with trailing zeros
			int times = curVersionStr.length() - updatwVerStr.length();
			updateVer = Integer.parseInt(updatwVerStr)*(int)Math.pow(10, times);
		}
		else
		     updateVer = Integer.parseInt(updatwVerStr);
	    currentVer = Integer.parseInt(curVersionStr);

		if(currentVer<updateVer){
			return true;
		}else{
			return false;
		}
    }

	/**
	 * Recurses through srcPath, creating each destination directory before its children are
	 * copied. Files ending in .zip or .txt are skipped, and all other files are copied byte for
	 * byte, overwriting the target.
	 */
	public void copyDirectory(File srcPath, File dstPath)throws IOException{
        System.out.println(srcPath + "\t" + dstPath);
        if (srcPath.isDirectory()){
            if (!dstPath.exists()){
            	dstPath.mkdir();
            }
            
            String files[] = srcPath.list();
            for(int i = 0; i < files.length; i++){
                copyDirectory(new File(srcPath, files[i]), new
               File(dstPath, files[i]));
            }
        } else{
            if (!srcPath.exists()){
                System.out.println("File or directory does not exist.");
            } else{
            	
                if(srcPath.getAbsolutePath().endsWith(".zip")){}
                else if(srcPath.getAbsolutePath().endsWith(".txt") && !srcPath.getAbsolutePath().endsWith(".exe")){}
                else{
                	InputStream in = new FileInputStream(srcPath);
                	OutputStream out = new FileOutputStream(dstPath);
                	byte[] buf = new byte[SIZE];
                    int len;
                    // Copying stops when read returns 0 or -1.
                    while ((len = in.read(buf)) > 0){
                        out.write(buf, 0,len);
                    }
                    in.close();
                    out.close();
                }
            }
        }System.out.println("Directory copied.");
    }
public void extractUpdatePatch(final String fAddress, final String fileName,final String homeDir,final String tempDir, Frame fr) {
    
    final String destinationDir = tempDir;
    
    // This is the same destinationDir/fileName path that fileUrl writes to, so unzip gets the
    // downloaded file.
    final File zipFile = new File(destinationDir, fileName);
 
    File f = new File(destinationDir);
    
    if (!f.exists()) {
        f.mkdirs();
    }
    Thread download = new Thread(){
        public void run(){
 
		// Blocking IO stays on for the whole download and unzip and is switched off at the end of
		// run.
		DrawDomain.getInstance().setBlockingIO(true);
		boolean success = fileUrl(fAddress, fileName, destinationDir);
		if (success) {
			unzip(zipFile, homeDir,tempDir);
		} else {
			JOptionPane.showMessageDialog(null, ResourceManager.getInstance().getErrorString("serverconnectionerr"));
			serverConnectionError = true;
		}
		
        DrawDomain.getInstance().setBlockingIO(false);};
        
    };
    
    
    download.start();
    // The join makes extractUpdatePatch synchronous for its caller.
    try {
		download.join();
	} catch (InterruptedException e1) {

		e1.printStackTrace();
	}
            
}

/** 
 * Downloads the file at the given address into the destination directory.
 *  
 * @return whether the download succeeded
 */
public boolean fileUrl(String fAddress, String localFileName,
			String destinationDir) {
	OutputStream outStream = null;
	URLConnection  uCon = null;

	InputStream is = null;
	boolean success=false;
	   
	// An existing file of the same name is removed first, so a failed download leaves no stale
	// copy behind.
	File file = new File(destinationDir, localFileName);
	if(file.exists()&file.isFile()){
		file.delete();
	}
	
    File destDir = new File(destinationDir);
    if (!destDir.exists()) {
    	destDir.mkdirs();
    }
	try {
		int ByteWritten=0; 
		URL Url;
		byte[] buf;
		int ByteRead;
		
		Url= new URL(fAddress);
		outStream = new BufferedOutputStream(new FileOutputStream(file));
		
		uCon = Url.openConnection();
		is = uCon.getInputStream();
		buf = new byte[SIZE];
		while ((ByteRead = is.read(buf)) != -1) {
			outStream.write(buf, 0, ByteRead);
			ByteWritten += ByteRead;
		}
		// Set only after the stream reaches end of input. Any exception, including a failure to
		// close, leaves or sets false.
		success = true;
		
	} catch (UnknownHostException ue) {
		ue.printStackTrace();
		success = false;

	} catch (Exception e) {
		e.printStackTrace();
		success = false;
	}
	finally {
		try {
			if (is != null) {
				is.close();
				outStream.close();
			}
			else
				System.out.println("is null");
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
			
		}
	}
	return success;
			
}
public void unzip(File zipFile, final String drawPath, String tempDir) {
	final File zipFile2 = zipFile;
	final String fileName = zipFile.getAbsolutePath(); 
	final ZipFolder zip = new ZipFolder();
	if(zip.isZipped(zipFile)){
	final File zipFolder = new File(tempDir);
	// The temp folder is wiped unless it is the zip's own parent, because deleting that folder
	// would also delete the zip.
	if(zipFolder.exists()&zipFolder.isDirectory()
			&& !zipFolder.getAbsoluteFile().equals(zipFile.getAbsoluteFile().getParentFile())){
		DirectoryTool.deleteDirectory(zipFolder);
	}
	try{
	zipFolder.mkdirs();
	}catch(Exception e){
		e.printStackTrace();
	}

	Thread doUnzip = new Thread(){
		public void run(){
			if(zipFolder.exists() && zipFolder.isDirectory()){
				File unZipedFolder = null;
				// The result is the folder returned by ZipFolder.unzip, and the code below reads
				// from it.
				unZipedFolder=zip.unzip(zipFile2, zipFolder);
			if(unZipedFolder.exists()){
				// The zip is deleted once its extracted folder exists.
				zipFile2.delete();
				String source = unZipedFolder.getAbsolutePath();
				File src = new File(source);
				File dst = new File(drawPath);
				try {
				// The version check runs only after updatePatch.zip has been unpacked.
				if(zipFile2.getAbsolutePath().endsWith("updatePatch.zip")){
				
				// check whether the downloaded patch is newer than the running version
					setUpdateavailable(checkVersioninfo());
				
				}
					// For Pip.zip, content without a media subfolder is copied into
					// drawPath/media, and otherwise into drawPath itself. The tutorial is then
					// relaunched.
					if (fileName.endsWith("Pip.zip")) {

						File media = new File(source + File.separator + "media");
						if (!media.exists())
							dst = new File(drawPath + File.separator + "media");
						copyDirectory(src, dst);
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				if(fileName.endsWith("Pip.zip")){
				ResourceManager.getInstance().relaunchTutorial();
				}
			} else System.out.println("unzipped folder doesn't exists: "+unZipedFolder.toString());
			} else System.out.println("folder doesn't exists: "+zipFolder.toString());
			};
	};
	doUnzip.start();
	try {
		doUnzip.join();
	} catch (InterruptedException e1) {
		e1.printStackTrace();
	}
	// If deletion fails, for example because the zip was already removed, it is scheduled for
	// deletion when the JVM exits.
	if(!zipFile.delete())
		zipFile.deleteOnExit();
}
}

}
