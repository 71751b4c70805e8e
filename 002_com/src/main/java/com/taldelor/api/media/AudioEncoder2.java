/*
 * Frame-sized audio pre-processing step that AudioRecorder calls once per 160-sample frame. As
 * shown, init, start, stop and release do nothing, and encode leaves dest unchanged and returns
 * false.
 */
package com.taldelor.api.media;

import java.util.LinkedList;

public final class AudioEncoder2 {

    private static int sampleRate = 8000;

    private static int frameSize = 160;

    private static int halfFrameSize = 80;

	private LinkedList<short[]> queue;

    private short[] buffer;

    private static AudioEncoder2 instance = null;

    private static AudioEncoder2 obtainInstance () {
        return null;
    }

    public final  static void init () {
    }

    public synchronized final void start () {
    }

    public synchronized final void stop() {
    }

    private  static Boolean isReady() {
        return false;
    }

    /**
     * The recorder passes a scratch dest of the same length as source and ignores both dest and
     * the returned value afterwards.
     */
    public synchronized final Boolean encode (short[] source, short[] dest, boolean noiseSuppress) {
        return false;
    }

    public synchronized  final void release () {
    }
}
