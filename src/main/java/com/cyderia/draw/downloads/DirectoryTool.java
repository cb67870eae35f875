/*
 * Deletes a directory tree depth-first, since a directory can only be removed once it is empty.
 * Individual delete failures are ignored.
 */
package com.cyderia.draw.downloads;

import java.io.File;

public class DirectoryTool {

	public static void deleteDirectory( File directory )
	{
		String[] fileList = directory.list();
		File tmpFile = null;
		if ( fileList != null ) {
			for( int i = 0; i < fileList.length; i++ ) {
				tmpFile = new File( directory.getAbsolutePath(), fileList[i] );
				if ( tmpFile.isDirectory()) {
					deleteDirectory( tmpFile );
				}
				else if ( tmpFile.isFile() )
					tmpFile.delete();
			}
		}
		directory.delete();
	}
	
}
