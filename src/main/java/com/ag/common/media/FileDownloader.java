/*
 * Downloads a URL with an HTTP GET into a local file and returns whether the full body was
 * written. Any existing target file is always replaced. Whenever the result is false, the file is
 * deleted in the finally block, so a failed download leaves no file behind.
 */
package com.ag.common.media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader
{
	public static boolean downloadFile(String urlStr, String strFile)
	{
		boolean downloaded = false;
		
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		File file = new File(strFile);
		
		try
		{
			URL url = new URL(urlStr);

			conn = (HttpURLConnection) url.openConnection();  

			conn.setDoInput(true);
	
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
	
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(120 * 1000);
				
			conn.setRequestProperty("Cache-Control", "no-cache");
				

			// The old file is removed even when the reply is not 200; the empty new file is then
			// deleted in finally because downloaded stays false.
			int nResponseCode = conn.getResponseCode();
				
			if(file.exists())
			{
				file.delete();
			}
				
			file.createNewFile();

			if(nResponseCode == HttpURLConnection.HTTP_OK)
			{
				fos = new FileOutputStream(file);

				is = conn.getInputStream();

				byte[] buffer = new byte[2014];
				int count;

				while ( (count = is.read(buffer)) != -1) 
				{
					fos.write(buffer, 0, count);
				}
					
				// This is set only after the stream reaches end of input; any exception during the
				// copy leaves it false.
				downloaded = true;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
	
				if (fos != null)
				{
					fos.close();
				}
				
				if(conn != null)
				{
					conn.disconnect();
				}

				if(!downloaded)
				{
					file.delete();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return downloaded;
	}
}
