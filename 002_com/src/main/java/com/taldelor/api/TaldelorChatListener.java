package com.taldelor.api;

import com.taldelor.api.bean.TaldelorMessage;
import com.taldelor.api.bean.TaldelorTargetable;
import com.taldelor.api.bean.TaldelorVoiceMessage;
import com.taldelor.api.media.WhineMode;

import java.util.List;

/**
 * Every callback carries the appkey and userName of the API that fired it, the same pair Taldelor
 * caches APIs under. With several users, this tells them apart. Callbacks with a code report the
 * result of a request. Error codes are listed in TaldelorStatusCode, where 0 means success.
 */
public interface TaldelorChatListener {
    /**
     <p/>
     发送消息的回调
     </br>
     调用
     <code>TaldelorAPI.sendMessageToTarget(TaldelorMessage message)</code>
     后，回调该函数返回发送状态
     *
     * @param msg  消息
     * @param code 错误码
     */
	public void onSendMessage(String appkey, String userName, TaldelorMessage msg, int code);

    /**
     * 当前登录用户收到消息时回调
     *
     * @param msg 消息
     */
	public void onReceiveMessage(String appkey, String userName, TaldelorMessage msg);

    /**
     获取历史消息的回调
     </br>
     调用
     <code>TaldelorAPI.getHistoryMessage(TaldelorTargetable target, String lastMsgId, int limit,
     boolean forward)</code>
     后，回调该函数返回消息历史列表
     *
     * @param targetable 对象
     * @param start lastMessageId
     * @param messages 消息列表
     * @param hasMore 是否还有更多消息
     * @param code         错误码
     */
	public void onGetHistoryMessages(String appkey, String userName, TaldelorTargetable targetable, String start, List<TaldelorMessage> messages, boolean hasMore, int code);

    /**
     * 开始录制回调
     *
     * @param targetable   录制对象
     * @param mode 录制模式
     *
     */
	public void onStartTalkTo(String appkey, String userName, TaldelorTargetable targetable, WhineMode mode, boolean voiceTalk);

    /**
     * 录制结束回调
     *
     * @param targetable 语音接收方
     * @param vm         语音消息对象
     * @param time       语音录制时长
     * @param code       错误码
     */
	public void onStopTalkTo(String appkey, String userName, TaldelorTargetable targetable, WhineMode mode, boolean voiceTalk, TaldelorVoiceMessage vm, long time, int code);

    /**
     * 有收到语音消息的回调
     *
     * @param from 发送方
     * @param to  接收方
     */
	public void onReceiveVoiceMessage(String appkey, String userName, TaldelorTargetable from, TaldelorTargetable to);

    /**
     * 当前播放语音消息的结束回调
     *
     * @param from 发送方
     * @param to  接收方
     */
	public void onVoiceMessageEnd(String appkey, String userName, TaldelorTargetable from, TaldelorTargetable to);

    /**
     * 获取离线消息的回调
     *
     * @param messages 离线消息列表
     * @param code 错误码
     */
	public void onGetOfflineMessage(String appkey, String userName, List<TaldelorMessage> messages, int code);


}
