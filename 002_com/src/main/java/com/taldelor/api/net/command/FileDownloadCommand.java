/*
 * Streams a download into a local file, or only counts its bytes when no path is given, and
 * reports progress and the result to an optional listener. The constructor prepares the target
 * file. handleResponse copies the body in 1024-byte chunks and calls onProgressUpdate after each
 * one. It finishes through notifyResult, which sets the future's code and calls onDownloadRes.
 */
package com.taldelor.api.net.command;

import com.taldelor.api.TaldelorProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件下载命令
 *
 */
public class FileDownloadCommand extends BaseCommand implements CommandCallback {

	private int mode;

	private String localPath;
	
	private File file;
	private TaldelorProgressListener progressListener ;
	
	private String remoteUrl ;
	private String fileKey ;
	
	/**
	 * A missing file is created here, and a failure to create it throws IOException out of the
	 * constructor. An existing file is kept but is truncated when handleResponse opens it with
	 * FileOutputStream.
	 */
	public FileDownloadCommand(String remoteUrl, String fileKey, String name, String path, TaldelorProgressListener progressListener ) throws IOException{
		super(name);
		this.localPath = path;
		this.progressListener = progressListener;
		if(this.localPath!=null){
		    file = new File(path);
		    if(!file.exists()){
		    	file.createNewFile();
		    }
		}
		this.remoteUrl = remoteUrl ;
		this.fileKey = fileKey ;
		
	}
	
	private FileDownloadCommand(String name) throws IOException {
		super(name);
	}	
		
	@Override
	public final boolean handleResponse(InputStream in, long len) {
		FileOutputStream os = null;
		try  {  
            byte[] buffer=new byte[1024];   
            int r; 
            int total = 0 ;
            if(localPath != null){
               os = new FileOutputStream(file);
            }
            while ((r=in.read(buffer))!=-1){
            	if(localPath != null){
            	   os.write(buffer,0,r); 
            	}
            	// total is cumulative. With chunks of 1024 and 500 bytes it reports 1024, then
            	// 1524, next to the len the caller supplied.
            	total+=r ;
            	if(progressListener!=null){
            		try {
            			// The next read overwrites the same buffer, so a listener must copy any
            			// bytes it keeps. Listener exceptions are caught here so they do not stop
            			// the download.
            			progressListener.onProgressUpdate(remoteUrl, fileKey, getName(), localPath, len, total, buffer, 0, r);
            		} catch (Exception e) {
            		    e.printStackTrace();
            	    }
            	}
            }  
    		if(localPath != null){
                os.flush(); 
            }
            
            // Code 0 is reported only after every chunk has been written and flushed. Any
            // exception gives 304 instead.
            notifyResult(0);
                         
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(304);
			return true;
		} finally{
			if(os!=null){
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}
	
	private void notifyResult(int code) {
		synchronized (this) {
       		getFuture().setCode(code);
		}
		if(progressListener!=null){
			try {
				progressListener.onDownloadRes(remoteUrl, fileKey, getName(),localPath, code);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onStart() {

	}

	@Override
	public final void onError(int code) {
		notifyResult(304);
	}	
	
	@Override
	public final boolean isEncrypted() {
		return false;
	} 

}
