/*
 * Job that turns a text payload into a user profile through RoomManager.getUserInfo and saves it
 * in the InfoStore; a null profile or a JSON parse error ends the job without saving.
 */
package com.taldelor.qihoo.net;

import com.taldelor.qihoo.model.UserProfile;

import org.json.JSONException;

final class ParseMessageTask implements Runnable {
    private InfoStore listener;
    private final String text;
    private final RoomManager manager;

    ParseMessageTask(InfoStore listener,RoomManager manager,String text) {
        super();
        this.listener = listener;
        this.manager=manager;
        this.text=text;
    }

    @Override
    public final void run() {
        try {
            UserProfile info = manager.getUserInfo(text);
            if (info == null) {
                return;
            }
            // 保存用户信息
            listener.saveInfo(info);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }
}
