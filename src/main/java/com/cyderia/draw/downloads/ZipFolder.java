package com.cyderia.draw.downloads;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder's contents and unzips archives into a folder, guarding entries against paths that
 * resolve outside the output folder.
 */
public class ZipFolder
{
    private static final int BUFFER = 2048;

    public ZipFolder()
    {

    }
    
    /**
     * Entry names are relative to srcFolder, which itself is not a prefix: a folder "docs" holding
     * "a.txt" and "img/b.png" gives entries "a.txt" and "img/b.png". Empty subfolders produce no
     * entry.
     */
    public void doZip(String srcFolder, String destZipFile)
    {
    	ZipOutputStream zip = null;
    	FileOutputStream fileWriter = null;
    	// If the output file cannot be opened, zip stays null; each file's entry then fails and
    	// prints a trace, and the closing step's exception is caught too.
    	try
    	{
    	    fileWriter = new FileOutputStream(destZipFile);
        	zip = new ZipOutputStream(fileWriter);
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}

    	File folder = new File(srcFolder);
        String[] fileListe = folder.list();
        // The empty catch is what ends the loop; it also ends it at once when srcFolder is not a
        // directory and list() returns null.
        try
        {
            // Runs until the index passes the end of the list
            int i = 0;
            while (true) {
                System.out.println(fileListe[i].toString());
                addToZip("", srcFolder + File.separator
                        + fileListe[i], zip);
                i++;
            }
        } catch (Exception ex)
        {
        }
        try
        {
            // The zip stream must be closed before the file stream so the archive's central
            // directory is written.
            zip.flush();
            zip.close();
            fileWriter.flush();
            fileWriter.close();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * An empty path puts the entry at the archive root; otherwise path and name are joined with
     * "/", the zip separator, on every platform.
     */
    private void addToZip(String path, String srcFile, ZipOutputStream zip)
    {

        File folder = new File(srcFile);
        if (folder.isDirectory())
        {
            addFolderToZip(path, srcFile, zip);
        } else
        {
            byte[] buf = new byte[1024];
            int len;
            try
            {
                FileInputStream in = new FileInputStream(srcFile);
                if (path.length() == 0) {
                    zip.putNextEntry(new ZipEntry(path + folder.getName()));
                } else
                {
                    zip.putNextEntry(new ZipEntry(path + "/" + folder.getName()));
                }

                while ((len = in.read(buf)) > 0) {
                    zip.write(buf, 0, len);
                }
                in.close();
            } catch (Exception ex)
            {
            	ex.printStackTrace();
            }
        }
    }

    /**
     * Each child receives this folder's name appended to path, so nesting depth carries into the
     * entry name.
     */
    private void addFolderToZip(String path, String srcFolder, ZipOutputStream zip)
    {
        File folder = new File(srcFolder);

        String[] fileListe = folder.list();
        try
        {
            // Runs until the index passes the end of the list
            int i = 0;
            while (true) {
                System.out.println(fileListe[i].toString());
                if (path.length() == 0) {
                    addToZip(path + folder.getName(), srcFolder + "/" + fileListe[i], zip);
                } else
                {
                    addToZip(path + "/" + folder.getName(), srcFolder + "/" + fileListe[i], zip);
                }
                i++;
            }
        } catch (Exception ex)
        {
        }
    }
    
    /**
     * Returns outFolder on success and inFile on any failure, so callers can tell the outcomes
     * apart by comparing.
     */
    public File unzip( File inFile, File outFolder)
    {
    	// Create output folder if needed
    	if(!outFolder.exists())
    	{
    		outFolder.mkdirs();
    	}
    	
    	ZipInputStream in = null;
    	BufferedOutputStream out = null;
   		
    	try
    	{
	    	in = new ZipInputStream(new BufferedInputStream(new FileInputStream(inFile)));
	    	ZipEntry entry;
	    	
	    	// Loop through encapsulated file structure
	    	while ((entry = in.getNextEntry()) != null)
	    	{
	    		int count;
	    		byte data[] = new byte[BUFFER];
	    		// Entries such as "../x" that resolve outside outFolder are logged and skipped; a
	    		// canonical-path failure ends the whole extraction through the outer catch.
	    		if (!isWithinFolder(outFolder, entry.getName()))
	    		{
	    			System.out.println("unzip - skipping entry outside output folder: " + entry.getName());
	    			continue;
	    		}
	    		// An entry counts as a folder when flagged as one or when its name ends in "/".
	    		if ((!entry.isDirectory()) && (!entry.getName().endsWith("/")))
	    		{
	    			String path = outFolder.getPath() + File.separator + entry.getName();
	        		try
	        		{
	        			out = new BufferedOutputStream(new FileOutputStream(path), BUFFER);	
	        		}
	        		catch (FileNotFoundException e)
					{
	        			System.out.println("unzip - couldn't find " + path);
	        			// Only the immediate parent is created, cut at the entry's last "/": "out"
	        			// plus "a/b.txt" creates "out/a".
	        			String folder = path.substring(0,path.lastIndexOf('/'));
	        			File subFolder = new File(folder);
	        			if(subFolder.mkdir())
	        			{
	        				out = new BufferedOutputStream(new FileOutputStream(path), BUFFER);
	        			}
	        		}
	
	        		
	                while ((count = in.read(data, 0, BUFFER)) != -1)
	                {
	                    out.write(data, 0, count);
	                }
	                
			    }
	    		else
	    		{
	        		 System.out.println("Extracting folder: " + outFolder.toString() + entry);
	        		 File subFolder = new File (outFolder.getPath() + File.separator + entry.getName());
	        		 subFolder.mkdir();
	    		}
	    		cleanUp(out);
	    	}
        	cleanUp(in);
	        return outFolder;    		
    	}
    	catch (Exception e)
    	{
    	    e.printStackTrace();
    	    return inFile;
    	}   
    }
    
    /**
     * Returns true only when at least one entry can be read; an empty archive, a non-zip file or
     * an unreadable file all give false.
     */
    public boolean isZipped( File inFile)
    {
    	try
    	{
	    	ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(inFile)));
	    	ZipEntry entry = in.getNextEntry();
	    	if(entry == null)
	    	{
	    		return false;
	    	}
	    	else
	    	{
	    		return true;
	    	}
    	}
    	catch (Exception e)
    	{
    	    e.printStackTrace();
    	    return false;
    	}  		
    }
    
    private boolean isWithinFolder(File folder, String entryName) throws IOException
    {
    	String basePath = folder.getCanonicalPath();
    	String targetPath = new File(folder, entryName).getCanonicalPath();
    	// The separator is appended so a sibling like "out2" does not match base "out"; an entry
    	// resolving to the folder itself is accepted.
    	return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }
    
    private void cleanUp(InputStream in) throws Exception
    {
    	in.close();
    }
    
    private void cleanUp(OutputStream out) throws Exception
    {
		if(out != null)
		{
    		out.flush();
    		out.close();
		}
    }   
}
