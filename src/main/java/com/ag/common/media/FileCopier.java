/*
 * Copies a file byte for byte in 1 KB chunks, overwriting the destination, and returns true only
 * when the whole copy and the flush finished.
 */
package com.ag.common.media;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileCopier
{
	public static boolean copyFile(String oldPath, String newPath)
	{
		boolean copied = false;

		int byteread = 0;
		int bytesum = 0;
		File oldfile = new File(oldPath);
		// A missing source returns false without touching the destination.
		if (oldfile.exists())
		{
			FileInputStream fis = null;
			FileOutputStream fos = null;
			
			try
			{
				fis = new FileInputStream(oldPath);
				fos = new FileOutputStream(newPath);
				
				byte[] buffer = new byte[1024];
				while ( (byteread = fis.read(buffer)) != -1)
				{
					bytesum += byteread;
					fos.write(buffer, 0, byteread);
				}
				
				fos.flush();
				
				copied = true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			// These closes run after both success and a caught failure; either stream may still be
			// null here.
			IoUtils.closeSilently(fis);
			IoUtils.closeSilently(fos);
		}
		 
		return copied;
	}
}
