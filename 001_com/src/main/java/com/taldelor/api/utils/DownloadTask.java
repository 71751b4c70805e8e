/*
 * Downloads a url to a file path as a Callable and tells its observers the result. call steps the
 * shared state holder through START and LOADINGING, then sets COMPLETED or FAILED from the copy's
 * outcome. It notifies with a map holding the url and the holder, which ImageLoader and
 * AsyncImageView read by those keys.
 */
package com.taldelor.api.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Observable;
import java.util.concurrent.Callable;

public final class DownloadTask extends Observable implements Callable
{
	private DesCipher stateHolder;
	private String url;
	private String path;
	
	public DownloadTask(String url, String path)
	{
		this.url = url;
		this.path = path;
		stateHolder = new DesCipher(this);
		stateHolder.setState(DownloadState.PREPARE);
	}

	private static boolean downloadFile(String url, String path)
	{
		InputStream stream;
		stream = null;
		File file = new File(path);
		try 
		{
			URL url_ = new URL(url);
			stream = url_.openStream();
			file.createNewFile();
			FileUtil.copyStream(stream, file);
		}catch(Exception e){
		    // The partial file is removed so that a later display does not decode a truncated
		    // image.
		    file.delete();
		    return false;
		}
		finally
		{
			if (null!=stream) 
			{
				try 
				{
					stream.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	@Override
	public final Object call()
	{
		stateHolder.setState(DownloadState.START);
		stateHolder.setState(DownloadState.LOADINGING);
		if (downloadFile(url, path)) 
		{
			stateHolder.setState(DownloadState.COMPLETED);
		} 
		else 
		{
			stateHolder.setState(DownloadState.FAILED);
		}
		// Without setChanged, notifyObservers would call no observer.
		setChanged();
		HashMap map = new HashMap();
		map.put("url", url);
		map.put("state", stateHolder);
		notifyObservers(map);
		return stateHolder;
	}
}
