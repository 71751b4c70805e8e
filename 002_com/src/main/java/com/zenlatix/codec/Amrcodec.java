/*
 * Bridges Java to the native amr library for AMR encoding and decoding, SoundTouch voice effects
 * and WebRTC mobile echo cancellation. The codec and SoundTouch calls are instance methods that
 * take a native handle. The echo-cancellation calls are static and take none, so their native
 * state is shared across the process.
 */
package com.zenlatix.codec;

public class Amrcodec
{

    private static Amrcodec instance = null;
 
    public static long amrenc = 0;
    public static long amrdec = 0;
    
    static{
    	// Runs on first use of the class, so even getInstance fails with UnsatisfiedLinkError if
    	// the library cannot be loaded.
    	System.loadLibrary("amr");
    }  

    public static Amrcodec getInstance()
    {
    	if(instance==null)
    	{
    		instance = new Amrcodec();
    	}
    	return instance;
    }

 
    public native long encodeInit(int sampleRateInHz, int bitRate);//初始化Amr编码
    
    public native long decodeInit();//初始化Amr解码

    public native short[] amrEncode(short[] recBufArr, int freeLen, byte[] tempArr, int samplePerFrame, int sizePerFrame, int dtx, long handle);//Amr编码 
    
    public native int amrDecode(byte[] tempArr, short[] playBufArr , int index, int playBufArrSize, int decMode, long handle);//Amr解码

    /**
     * Release each handle from encodeInit or decodeInit with the matching exit call.
     */
    public native int encodeExit(long handle);// 释放编码资源
    
    public native int decodeExit(long handle);// 释放解码资源
    
    //SoundTouch
    public native void disableSoundTouch(long handle);// 关闭SoundTouch
    
    public native void enableSoundTouch(int type, float params, long handle);// 使用SoundTouch
    
    public native int doSoundTouch(short[] recBufArr, int freeLen, short[] playBufArr, int index, long handle);// SoundTouch处理
    
    //AEC
    public static native void WebRtcAecmCreate(int sampleRate, int playMode);//创建AECM
    
    public static native void WebRtcAecmReset();//重置AECM
    
    public static native int WebRtcAecmProcess(short[] nearend, short[] nearendH, short[] out,
    		int samplePerFrame, int totalFrame, boolean testMode);//AECM具体使用过程
    
    public static native void WebRtcAecmBufferFarend(short[] farend, int farendLen);//AECM 缓冲farend
    
    public static native void WebRtcAecmBufferDestroy();//AECM关闭   
}
