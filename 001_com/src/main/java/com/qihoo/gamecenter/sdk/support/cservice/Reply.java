package com.qihoo.gamecenter.sdk.support.cservice;

import android.graphics.Bitmap;

/**
 * 客服中心的一条问题或回复
 *
 * <p>"我的问题" fills id, time, content and status from a thread; the message flow fills id, time,
 * content, type and attachUrl from a post.</p>
 */
public class Reply {

    /** server id, also the paging cursor */
    public int id;

    /** time text as the server sends it */
    public String time;

    /**
     * content is filled from both a thread and a post. type and status are each filled by only one
     * of them, so a thread's type stays 0 (service side) and a post's status stays 0 (sent).
     */
    public String content;

    /** 1: sent by the user, shown on the right; other values: answers of the service */
    public int type;

    /** 2: new answer, 3: answered, other values: sent */
    public int status;

    /** url of the attachment of a post, empty when there is none */
    public String attachUrl;

    /** a tap on the reply opens its attachment */
    public boolean replyable;

    /** the reply carries a local image shown as a thumbnail */
    public boolean hasImage;

    /** local file path of that image */
    public String imageUrl;

    /** the attachment picture shown full size */
    public Bitmap image;
}
