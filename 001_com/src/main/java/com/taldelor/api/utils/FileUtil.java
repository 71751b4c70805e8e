/*
 * Manages the app's storage folders. init sets an internal cache root and an external-storage root
 * under the package name, and creates both. The getters return subfolders below them, creating
 * those on demand. init must run first, or the roots keep defaults that start at the filesystem
 * root.
 */
package com.taldelor.api.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtil 
{
	public static void init(Context context)
	{
		cacheRoot = context.getCacheDir().getAbsolutePath()+"/taldelor/partner";
		externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getPackageName()+"/taldelor/partner";
		ensureDir(cacheRoot);
		ensureDir(externalRoot);
	}

	public static String getImageDir()
	{
		String path = null;
		try
		{
			// Returns null when the folder can't be made.
			path = openDir(cacheRoot+"/img").getAbsolutePath();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return path;
	}
	
	public static String getUvDir()
	{
		String path = null;
		try
		{
			path = openDir(externalRoot+"/uv").getAbsolutePath();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return path;
	}
	
	/**
	 * Copies in 10 KB chunks. On failure the half-written file is deleted and the exception
	 * rethrown. The output is always closed, but input is left for the caller to close.
	 */
	public static void copyStream(InputStream input, File file) throws IOException
	{
		FileOutputStream output = new FileOutputStream(file);
		try
		{
			byte[] buffer = new byte[10240];
			int n;
			while ((n=input.read(buffer))!=-1)
			{
				output.write(buffer, 0, n);
			}
			output.flush();
		}
		catch(Exception e)
		{
			file.delete();
			throw e;
		}
		finally
		{
			output.close();
		}
	}
	
	private static void ensureDir(String path)
	{
		new File(path).mkdirs();
	}

	private static File openDir(String path) throws FileNotFoundException
	{
		File folder = new File(path.replace("\\", "/"));
		folder.mkdirs();
		if(!folder.isDirectory())
		{
			throw new FileNotFoundException("folder not found!");
		}
		return folder;
	}
	
	private static String cacheRoot = "/taldelor/partner";
	private static String externalRoot = "/taldelor/partner";
}
