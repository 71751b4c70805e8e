/*
 * Declares the four kinds of target a chat can address: user, room, group and customer service.
 */
package com.taldelor.api;

public enum TaldelorChatTargetType {
	TaldelorChatTargetTypeUser,
	TaldelorChatTargetTypeRoom,
	TaldelorChatTargetTypeGroup, 
	TaldelorChatTargetTypeCustomerService,
}
