package com.taldelor.api;

/**
 * 事件类型定义 此枚举定义了当一个事件推送到事件队列时的事件类型
 */
enum TaldelorEventCode {
	/** API登录 */
	TaldelorEventCodeLogin, 
	/** API注销 */
	TaldelorEventCodeLogout, 
	/** 拉取用户信息 */
	TaldelorEventCodeGetProfile, 
	/** 获取用户信息 */
	TaldelorEventCodeGetUserInfo, 
	/** 修改用户信息 */
	TaldelorEventCodeModifyUserInfo, 
	/** 获取关注用户列表 */
	TaldelorEventCodeGetFriendList, 
	/** 获取用户黑名单列表 */
	TaldelorEventCodeGetBlockedList, 
	/** 搜索用户列表 */
	TaldelorEventCodeSearchUserList, 
	/** 添加关注用户 */
	TaldelorEventCodeAddFriend, 
	/** 添加黑名单用户 */
	TaldelorEventCodeAddBlocked, 
	/** 移除关注用户 */
	TaldelorEventCodeRemoveFriend, 
	/** 移除黑名单用户 */
	TaldelorEventCodeRemoveBlocked, 
	/** 获取聊天房间列表 */
	TaldelorEventCodeGetRoomList, 
	/** 进入聊天房间 */
	TaldelorEventCodeEnterRoom, 
	/** 离开聊天房间 */
	TaldelorEventCodeLeaveRoom, 
	/** 获取房间用户列表 */
	TaldelorEventCodeGetUserList, 
	/** 当前聊天对象的历史消息列表 */
	TaldelorEventCodeGetHistoryMessageList, 
	/** 搜索群 */
	TaldelorEventCodeSearchGroup, 
	/** 创建一个群 */
	TaldelorEventCodeCreateGroup, 
	/** 加入某个群 */
	TaldelorEventCodeJoinGroup, 
	/** 用户离开群 */
	TaldelorEventCodeLeaveGroup, 
	/** 群创建者解散群 */
	TaldelorEventCodeDismissGroup, 
	/** 群创建者踢人 */
	TaldelorEventCodeKickoutUser, 
	/** 群创建者改群归属 */
	TaldelorEventCodeChangeGroupOwner, 
	/** 用户加入群通知 */
	TaldelorEventCodeUserJoinGroup, 
	/** 用户离开群通知 */
	TaldelorEventCodeUserLeaveGroup, 
	/** 群解散通知 */
	TaldelorEventCodeUserDismissGroup, 
	/** 被踢出群通知 */
	TaldelorEventCodeUserKickedFromGroup, 
	/** 获取群列表 */
	TaldelorEventCodeGetGroupList, 
	/** 获取群信息 */
	TaldelorEventCodeGetGroupInfo, 
	/** 修改群信息 */
	TaldelorEventCodeModifyGroupInfo, 
	/** 获取特定群的用户列表 */
	TaldelorEventCodeGetGroupUserList, 
	/** 从服务器收到通知消息 */
	TaldelorEventCodeReceiveNotify, 
	/** 当前用户的离线消息列表 */
	TaldelorEventCodeGetOfflineMessageList, 
	/** 发送消息 */
	TaldelorEventCodeSendMessage, 
	/** 从服务器收到消息 */
	TaldelorEventCodeReceiveMessage, 
	/** 下载消息中的媒体 */
	TaldelorEventCodeDownloadMessage, 
	/** 开始录制 */
	TaldelorEventCodeStartTalk, 
	/** 停止录制 */
	TaldelorEventCodeStopTalk, 
	/** 下载媒体 */
	TaldelorEventCodeDownloadMedia, 
	/** 播放开始 */
	TaldelorEventCodePlayStart, 
	/** 开始实时语音播放 */
	TaldelorEventCodeRealPlayStart, 
	/** 正在播放 */
	TaldelorEventCodePlaying, 
	/** 播放结束 */
	TaldelorEventCodePlayStop, 
	/** 举报 */
	TaldelorEventCodeReport, 
	/** 解码已经解码完毕 */
	TaldelorEventCodeDecodeFinished, 
	/** 发送系统消息 */
	TaldelorEventCodeSendNotify, 
	
	/** 正在重新建立连接 */
	TaldelorEventCodeReconnecting,

	/** 获取客服 */
	TaldelorEventCodeCustomerService, 

	/** 设置群消息配置 */
	TaldelorEventCodeSetGroupMsgConfig, 

	/**
	 * Read counterpart of TaldelorEventCodeSetGroupMsgConfig. Constants have no explicit values, so
	 * inserting one shifts every later ordinal.
	 */
	TaldelorEventCodeGetGroupMsgConfig,
	
	/**
	 * A separate constant from TaldelorEventCodeGetOfflineMessageList declared above.
	 */
	TaldelorEventCodeGetOfflineMessages,
	
	/**
	 * A separate constant from TaldelorEventCodeGetHistoryMessageList declared above.
	 */
	TaldelorEventCodeGetHistoryMessages,

	TaldelorEventCodeOutputAudioData,

	/**
	 * A separate constant from TaldelorEventCodePraise declared further down.
	 */
	TaldelorEventCodeSendPraise,
	
	TaldelorEventCodeGetPraise,
	
	/** 评价服务 */
	TaldelorEventCodeJudgeService,

	/** 请求评价 */
	TaldelorEventCodeReqJudgeCSO,
	
	/** 修改房间信息 */
	TaldelorEventCodeModifyRoomInfo,
	
	/** 修改房间人数 */
	TaldelorEventCodeModifyRoomCount,

	/** 获取客服组详情 */
	TaldelorEventCodeGetCustomerServicesDetail,

	/** 点赞 */
	TaldelorEventCodePraise,

	/** 进入子频道 */
	TaldelorEventCodeEnterLiveRoom,

	/** 获取子频道信息 */
	TaldelorEventCodeGetChannelInfo,

	/** 设置子频道 */
	TaldelorEventCodeSetChannel,

	/** 关闭子频道 */
	TaldelorEventCodeCloseChannel,
	
	/** 更新子频道信息 */
	TaldelorEventCodeUpdateChannelInfo,

	/** 获取房间在线人数 */
	TaldelorEventCodeGetRoomOnlineNum
}
