package com.taldelor.api;

/**
 * 群组类型
 * 
 *
 */
public enum TaldelorGroupType {
	/** 
	 * 公开类型的群所有人能搜索到，任何人不需要同意便可以加入
	 *  */
	TaldelorGroupTypePublic,
	/** 
	 * 私有类型的群，除邀请不能加入
	 *  */
	TaldelorGroupTypePrivate,
}
