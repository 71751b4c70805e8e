/*
 * Process-wide audio player with one MediaPlayer and a queue of id and path pairs. play starts an
 * item at once when nothing is current and otherwise queues it; playNext stops the current item
 * and starts the next queued one, skipping items that fail to start. A PlaybackListener, if set,
 * hears onStart and onStop for each item.
 */
package com.taldelor.qihoo.net;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;

import com.taldelor.api.net.http.NameValuePair2;
import com.taldelor.api.utils.Logger;

import java.io.IOException;
import java.util.LinkedList;

/**
 * 音频播放器
 */
public class AudioPlayer {
    private static AudioPlayer instance = new AudioPlayer();

    public static AudioPlayer getInstance() {
        return instance;
    }

    // 队列实现类
    private LinkedList                 queue;
    // 当前正在播放的实例
    private NameValuePair2            currentItem;
    private MediaPlayer                player;

    private PlaybackListener listener;

    /**
     * 定义一个播放队列
     * 
     */
    private AudioPlayer() {
        super();
        this.queue = new LinkedList();
        this.player = new MediaPlayer();
        HandlerThread handlerThread = new HandlerThread("");
        handlerThread.start();
        new Handler(handlerThread.getLooper());
    }

    /**
     * 播放操作
     */
    public void play(String id, String path) {
        NameValuePair2 item = new NameValuePair2(id, path);
        // A null currentItem means idle; once set, later calls only queue.
        if (this.currentItem == null) {
            try {
                startPlaying(item);
            } catch (Exception e) {
                e.printStackTrace();
                stopPlaying();
            }
        } else {
            // push inserts at the head and poll takes from the head, so the most recently queued
            // item plays next.
            queue.push(item);
        }
    }

    /**
     * 播放下一首
     */
    public void playNext() {
        stopPlaying();
        try {
            NameValuePair2 item = (NameValuePair2) queue.poll();
            if (item == null) {
                // 没有下一首
                return;
            }
            startPlaying(item);
        } catch (Exception e) {
            e.printStackTrace();
            // 进入下一首记录
            playNext();
        }
    }

    public void clearQueue() {
        queue.clear();
    }

    private void startPlaying(NameValuePair2 item) throws IOException {
        // currentItem is set before playback so a failure in prepare still leaves an item for
        // stopPlaying to report.
        this.currentItem = item;
        if (listener != null && item != null) {
            listener.onStart(item);

        }
        // Then reset, setDataSource, prepare and start run in the order MediaPlayer's states
        // require; prepare is synchronous and blocks the caller.
        player.setOnCompletionListener(new PlaybackCompletionListener(this));
        player.reset();
        player.setDataSource(item.getValue());
        player.prepare();
        player.start();

    }

    public void stopPlaying() {
        NameValuePair2 item = currentItem;
        try {
            // currentItem is cleared before stop so the player counts as idle even if stop throws;
            // the listener is told only when something was playing.
            currentItem = null;
            player.stop();
        } catch (Exception e) {
            // 停止失败时忽略
        }
        if (listener != null && item != null) {
            listener.onStop(item);
            Logger.writeLog("", "onStop");
        }
    }

    public NameValuePair2 getCurrentItem() {
        return currentItem;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
        Logger.writeLog("", "set lis " + listener);
    }
}
