/*
 * Background job, started by Recorder.processRecording, that reads a recorded AMR file frame by
 * frame, copies the frames into the voice message's buffer with the file path and reports the
 * outcome to the listener. Duration is the frame count times 20 ms; over one second is reported as
 * finished with the duration set, anything else as too short.
 */
package com.taldelor.qihoo.net;

import com.taldelor.api.message.VoiceMessage;
import com.taldelor.api.utils.Logger;
import com.taldelor.api.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class AmrFrameReader implements Runnable{

	private File file;
	private RecordListener callback;
	private int frameCount=0;
	private VoiceMessage message;
	
	public AmrFrameReader(File file,RoomManager manager,VoiceMessage message,RecordListener callback){
		this.file=file;
		this.message=message;
		this.callback=callback;
	}
	
	
	@Override
	public void run() {
		long startx=System.currentTimeMillis();
		
		BufferedInputStream stream=null;
		try {
			stream=new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		byte [] mime=new byte[6];
		byte [] frame=new byte[128];
		ByteArrayOutputStream amrOutput=new ByteArrayOutputStream();
		
		try {
			// The six-byte file header is read only so it can be logged.
			stream.read(mime, 0, mime.length);
			Logger.writeLog("", "detective amr code : "+StringUtil.decode(mime));
			
			//amr 编码
			int mode;
			// Each frame begins with a header byte whose bits 3 to 6 select the payload size; for
			// example header 0x3C gives (60>>3)&15 = 7, so 31 bytes follow, and header and payload
			// are both copied.
			while((mode=stream.read())!=-1){
				int size=Recorder.getFrameSize(mode);
				stream.read(frame, 0, size);
				amrOutput.write(mode);
				amrOutput.write(frame,0,size);
				frameCount++;
			}
			message.setBuffer(amrOutput);
			message.setFilePath(file.getAbsolutePath());
		} catch (Exception e) {
			Logger.error("", "recorder error : "+e.getMessage());
			
		}
		
		Logger.writeLog("", "find amr frame count : "+frameCount+", duration : "+(frameCount*20)+", cost : "+(System.currentTimeMillis()-startx));
		
		long duration=frameCount*20;
		// Example: 51 frames give 1020 ms and finish, 50 frames give exactly 1000 ms and count as
		// too short; after a read error the frames counted so far still decide.
		if(duration>1000){ //至少1秒
			message.setDuration(duration);
			if(callback!=null){
				callback.onRecordFinished(message);
			}
		}else{
			if(callback!=null){
				callback.onTooShort();
			}
		}
		
		
	}
	

}
