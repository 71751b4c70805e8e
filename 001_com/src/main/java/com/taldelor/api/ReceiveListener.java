package com.taldelor.api;

import com.taldelor.api.message.RoomId;
import com.taldelor.api.message.TextContent;

/**
 * 接收到消息事件监听接口
 */
public interface ReceiveListener
{
    /**
     * 接收消息事件
     * 
     * @param target    聊天对象
     * @param data      消息内容
     */
    public void onReceive(String username, String target, TextContent data, boolean custom, RoomId roomId, long time);

}
