package com.taldelor.api;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.bean.TaldelorMedia;
import com.taldelor.api.bean.TaldelorMessage;
import com.taldelor.api.bean.TaldelorNotify;
import com.taldelor.api.bean.TaldelorRoom;
import com.taldelor.api.bean.TaldelorTargetable;
import com.taldelor.api.bean.TaldelorUser;

import java.util.List;

/**
 * TaldelorDelegate是一个委托，定义了事件处理的接口，客户端程序员需要先继承GotyeDelegate，然后根据自己的需求，重写其中的某个接口，实现自己的处理逻辑。
 * <p>
 * TaldelorDelegate定义了登录、用户操作、聊天室操作、群组操作、消息处理等的接口。
 * <p>
 * code返回0表示成功，其它为错误码，客户端开发者需要根据错误码给出具体的错误提示。
 * 
 * 
 */
public class TaldelorDelegate {

	/**
	 * Every callback here has an empty body. A subclass overrides only the events it handles, and
	 * any other event is dropped without effect.
	 */
	public TaldelorDelegate() {

	}

	/**
	 * 登录回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param user
	 *            用户
	 */
	public void onLogin(int code, TaldelorUser user) {

	}

	/**
	 * 注销回调
	 * 
	 * @param code
	 *            结果错误码
	 */
	public void onLogout(int code) {

	}

	/**
	 * 正在重新登录过程中
	 * 
	 * @param code
	 *            结果错误码
	 * @param user
	 *            用户
	 */
	public void onReconnecting(int code, TaldelorUser user) {

	}

	/**
	 * 获取用户详细信息回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param user
	 *            用户
	 */
	public void onGetUserDetail(int code, TaldelorUser user) {

	}

	/**
	 * 添加关注用户回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param user
	 *            用户
	 */
	public void onAddFriend(int code, TaldelorUser user) {

	}

	/**
	 * 删除关注用户回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param user
	 *            用户
	 */
	public void onRemoveFriend(int code, TaldelorUser user) {

	}

	/**
	 * 添加黑名单用户回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param user
	 *            用户
	 */
	public void onAddBlocked(int code, TaldelorUser user) {

	}

	/**
	 * 获取当前用户资料回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param user
	 *            用户
	 */
	public void onGetProfile(int code, TaldelorUser user) {

	}

	/**
	 * 获取客服回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param cs
	 *            客服
	 * @param onlineStatus
	 *            在线状态
	 * @param welcomeMsg
	 *            欢迎语
	 */
	public void onGetCustomerService(int code, TaldelorUser cs, int onlineStatus, String welcomeMsg) {

	}

	/**
	 * 删除黑名单用户回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param user
	 *            用户
	 */
	public void onRemoveBlocked(int code, TaldelorUser user) {

	}

	/**
	 * 获取关注用户列表回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param user
	 *            用户列表
	 */
	public void onGetFriendList(int code, List<TaldelorUser> user) {

	}

	/**
	 * 获取黑名单用户列表回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param user
	 *            用户列表
	 */
	public void onGetBlockedList(int code, List<TaldelorUser> user) {

	}

	/**
	 * 修改用户信息回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param user
	 *            用户
	 */
	public void onModifyUserInfo(int code, TaldelorUser user) {

	}

	/**
	 * 根据关键字搜索用户回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param currPage
	 *            当前页
	 * @param currUserList
	 *            该页列表
	 * @param userList
	 *            总列表
	 */
	public void onSearchUserList(int code, int currPage,
			List<TaldelorUser> currUserList, List<TaldelorUser> userList) {

	}

	/**
	 * 获取聊天室详细信息回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param room
	 *            聊天室信息
	 */
	public void onGetRoomDetail(int code, TaldelorRoom room) {

	}

	/**
	 * 获取在线用户个数回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param count
	 *            用户个数
	 */
	public void onGetRoomsMemberCount(int code, int count) {

	}

	/**
	 * 获取聊天室列表回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param currPage
	 *            当前页
	 * @param currRoomList
	 *            该页列表
	 * @param roomList
	 *            总列表
	 */

	public void onGetRoomList(int code, int currPage,
			List<TaldelorRoom> currRoomList, List<TaldelorRoom> roomList) {

	}

	/**
	 * 进入聊天室回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param room
	 *            聊天室信息
	 */
	public void onEnterRoom(int code, TaldelorRoom room) {

	}

	/**
	 * 离开聊天室回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param room
	 *            聊天室信息
	 */
	public void onLeaveRoom(int code, TaldelorRoom room) {

	}

	/**
	 * 获取聊天室成员列表回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param room
	 *            聊天室信息信息
	 * @param currPage
	 *            当前页
	 * @param currUserList
	 *            该页成员列表
	 * @param userList
	 *            聊天室内部成员总列表
	 */
	public void onGetRoomMemberList(int code, TaldelorRoom room, int currPage,
			List<TaldelorUser> currUserList, List<TaldelorUser> userList) {

	}

	/**
	 * 创建群回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param info
	 *            群信息
	 */
	public void onCreateGroup(int code, TaldelorGroup info) {

	}

	/**
	 * 加入群回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param info
	 *            群信息
	 */
	public void onJoinGroup(int code, TaldelorGroup info) {

	}

	/**
	 * 离开群回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param info
	 *            群信息
	 */
	public void onLeaveGroup(int code, TaldelorGroup info) {

	}

	/**
	 * 解散群回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param info
	 *            群信息
	 */
	public void onDismissGroup(int code, TaldelorGroup info) {

	}

	/**
	 * 踢除用户回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param info
	 *            群信息
	 * @param user
	 *            要被踢除的用户
	 */
	public void onKickoutGroupMember(int code, TaldelorGroup info, TaldelorUser user) {

	}

	/**
	 * 获取群列表回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param groupList
	 *            群列表
	 */
	public void onGetGroupList(int code, List<TaldelorGroup> groupList) {

	}

	/**
	 * 获取群详细信息回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param info
	 *            群信息
	 */
	public void onGetGroupDetail(int code, TaldelorGroup info) {

	}

	/**
	 * 获取群成员列表回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param group
	 *            群信息
	 * @param currPage
	 *            当前页
	 * @param currUserList
	 *            该页成员列表
	 * @param userList
	 *            群内部成员总列表
	 */
	public void onGetGroupMemberList(int code, TaldelorGroup group, int currPage,
			List<TaldelorUser> currUserList, List<TaldelorUser> userList) {

	}

	/**
	 * 搜索群回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param currPage
	 *            当前页
	 * @param currGroupList
	 *            该页列表
	 * @param groupList
	 *            总列表
	 */
	public void onSearchGroupList(int code, int currPage,
			List<TaldelorGroup> currGroupList, List<TaldelorGroup> groupList) {

	}

	/**
	 * 修改群信息回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param info
	 *            群信息
	 */
	public void onModifyGroupInfo(int code, TaldelorGroup info) {

	}

	/**
	 * 修改群Owner回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param info
	 *            群信息
	 * @param user
	 *            要转移群主权限的用户
	 */
	public void onChangeGroupOwner(int code, TaldelorGroup info, TaldelorUser user) {

	}

	/**
	 * 用户加入群通知
	 * 
	 * @param info
	 *            群信息
	 * @param user
	 *            加入群的用户
	 */
	public void onUserJoinGroup(TaldelorGroup info, TaldelorUser user) {

	}

	/**
	 * 用户离开群通知
	 * 
	 * @param info
	 *            群信息
	 * @param user
	 *            离开群的用户
	 */
	public void onUserLeaveGroup(TaldelorGroup info, TaldelorUser user) {

	}

	/**
	 * 用户解散群通知
	 * 
	 * @param info
	 *            群信息
	 * @param user
	 *            解散群的用户
	 */
	public void onUserDismissGroup(TaldelorGroup info, TaldelorUser user) {

	}

	/**
	 * 被踢出群通知
	 * 
	 * @param info
	 *            群信息
	 * @param kicked
	 *            被踢除的用户
	 * @param actor
	 *            执行踢除的用户
	 */
	public void onUserKickedFromGroup(TaldelorGroup info, TaldelorUser kicked,
			TaldelorUser actor) {

	}

	/**
	 * 发送系统消息回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param notify
	 *            发送的系统消息
	 */
	public void onSendNotify(int code, TaldelorNotify notify) {

	}

	/**
	 * 发送消息回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param message
	 *            所发送的那个消息的对象
	 */
	public void onSendMessage(int code, TaldelorMessage message) {

	}

	/**
	 * 收到消息通知（文字、声音、图片都是该通知）
	 * 
	 * @param message
	 *            收到的消息
	 */
	public void onReceiveMessage(TaldelorMessage message) {

	}

	/**
	 * 消息中媒体下载回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param message
	 *            消息
	 */
	public void onDownloadMediaInMessage(int code, TaldelorMessage message) {

	}

	/**
	 * 举报色情回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param message
	 *            消息
	 */
	public void onReport(int code, TaldelorMessage message) {

	}

	/**
	 * 开始录音回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param isrealtime
	 *            是否为实时语音
	 * @param targetType
	 *            聊天对象类型
	 * @param target
	 *            聊天对象
	 */
	public void onStartTalk(int code, boolean isrealtime, int targetType,
			TaldelorTargetable target) {

	}

	/**
	 * 结束录音回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param message
	 *            录音生成的消息
	 * @param isrealtime
	 *            是否为实时语音
	 */
	public void onStopTalk(int code, TaldelorMessage message, boolean isrealtime) {

	}

	/**
	 * 回调：解码结束
	 * 
	 * @param code
	 *            结果错误码
	 * @param message
	 *            消息
	 */
	public void onDecodeMessage(int code, TaldelorMessage message) {

	}

	/**
	 * 回调：取指定聊天对象的聊天历史消息完成
	 * 
	 * @param errorCode
	 *            结果错误码
	 * @param messageList
	 *            消息列表
	 */
	public void onGetHistoryMessageList(int errorCode,
			List<TaldelorMessage> messageList) {

	}

	/**
	 * 回调：取消息列表完成
	 * 
	 * @param errorCode
	 *            结果错误码
	 * @param messageList
	 *            消息列表
	 */
	public void onGetMessageList(int errorCode, List<TaldelorMessage> messageList) {

	}

	/**
	 * 播放实时音频回调
	 * 
	 * @param audioData
	 *            音频数据
	 */
	public void onOutputAudioData(byte[] audioData) {

	}

	/**
	 * 下载媒体回调
	 * 
	 * @param errorCode
	 *            结果错误码
	 * @param media
	 *            媒体
	 */
	public void onDownloadMedia(int errorCode, TaldelorMedia media) {

	}

	/**
	 * 开始播放语音消息回调
	 * 
	 * @param errorCode
	 *            结果错误码
	 * @param message
	 *            语音消息对象
	 */

	public void onPlayStart(int errorCode, TaldelorMessage message) {

	}

	/**
	 * 播放进度回调
	 * 
	 * @param errorCode
	 *            结果错误码
	 * @param pos
	 *            播放位置
	 */
	public void onPlaying(int errorCode, int pos) {

	}

	/**
	 * 播放结束回调
	 * 
	 * @param errorCode
	 *            结果错误码
	 */
	public void onPlayStop(int errorCode) {

	}

	/**
	 * 实时语音播放开始回调
	 * 
	 * @param errorCode
	 *            结果错误码
	 * @param inRoom
	 *            实时语音所属聊天室
	 * @param player
	 *            实时语音播放者
	 */
	public void onRealPlayStart(int errorCode, TaldelorRoom inRoom,
			TaldelorUser player) {

	}

	/**
	 * 收到系统消息回调
	 * 
	 * @param notify
	 *            系统消息
	 */
	public void onReceiveNotify(TaldelorNotify notify) {

	}

	/**
	 * 设置群消息配置结果回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param group
	 *            群组信息
	 * @param config
	 *            群消息配置
	 */
	public void onSetGroupMsgConfig(int code, TaldelorGroup group, int config) {

	}

	/**
	 * 获取群消息配置结果回调
	 * 
	 * @param code
	 *            结果错误码
	 * @param group
	 *            群组信息
	 * @param config
	 *            群消息配置
	 */
	public void onGetGroupMsgConfig(int code, TaldelorGroup group, int config) {

	}

	/**
	 * 获取当前用户的离线消息
	 * 
	 * @param errorCode
	 *            结果错误码
	 * @param messageList
	 *            离线消息
	 */

	public void onGetOfflineMessageList(int errorCode,
			List<TaldelorMessage> messageList) {

	}

	/**
	 * 收到服务评价消息
	 * 
	 * @param message
	 *            消息
	 */
	public void onJudgeService(TaldelorMessage message) {

	}

	/**
	 * 请求评价
	 * 
	 * @param errorCode
	 *            错误码
	 * 
	 */
	public void onReqJudgeCSO(int errorCode) {

	}
	
	/**
	 * 获取群及创建人信息
	 * @param mCode 错误码
	 * @param mTaldelorCustomerService 群信息
	 * @param mTaldelorCustomerServiceCreater 群创建人信息
	 */
	public void onGetCSGroupDetail(int mCode, TaldelorCustomerService mTaldelorCustomerService, TaldelorCustomerServiceCreater mTaldelorCustomerServiceCreater){
		
	}
	
}
