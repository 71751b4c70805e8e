/*
 * Part of the HTTP stand-in (see HttpStandIn): the chat family. Stands in for the chat's HTTP side: the
 * chat UI's room API (001_com's RoomManager), the chat servers' HTTP services that a chat login names
 * (uploads, downloads, and 002_com's commands), and the registration portal of both parts. The
 * answers come from the chat stand-in's store (standin.chat.ChatServices), which the chat stand-in
 * running in the same process shares.
 */
package standin.http;

import java.net.URI;

import org.json.JSONObject;

import standin.chat.ChatServices;

final class ChatHttp {

	ChatHttp(HttpStandIn standIn) {
		ChatServices chat = new ChatServices(standIn.store());
		JSONObject data = standIn.store().data("chat");
		String room = "api-host.example";
		standIn.route(room, "/gameApi/client/Login", chat::login);
		standIn.route(room, "/gameApi/client/GetRooms", chat::getRooms);
		standIn.route(room, "/gameApi/client/GetUserRoom", chat::getUserRoom);
		standIn.route(room, "/gameApi/client/CreateRoom", chat::createRoom);
		standIn.route(room, "/gameApi/client/DelRoom", chat::delRoom);
		standIn.route(room, "/gameApi/client/GetRoomInfo", chat::getRoomInfo);
		standIn.route(room, "/gameApi/client/GetAd", chat::getAd);
		standIn.route(room, "/gameApi/client/CreateReport", chat::createReport);
		standIn.route(room, "/gameApi/client/GetUser", chat::getUser);

		String api = URI.create(data.getString("services")).getHost();
		standIn.route(api, "/UploadFile", chat::upload);
		standIn.route(api, "/File", chat::file);
		standIn.route(api, "/GetRoomList", chat::roomList);
		standIn.route(api, "/GetUser", chat::user);
		standIn.route(api, "/ModifyUser", chat::modifyUser);
		standIn.route(api, "/Report", chat::report);
		standIn.route(api, "/RequestCs", chat::requestCs);
		standIn.route(api, "/GetCsList", chat::csList);
		standIn.route(api, "/GetChatMsgHistory", chat::history);
		standIn.route(api, "/GetOfflineMsgList", chat::offline);
		standIn.route(api, "/GetKeyword", chat::keywords);
		standIn.route(api, "/CreateGroup", chat::createGroup);
		standIn.route(api, "/SearchGroup", chat::searchGroup);
		standIn.route(api, "/EnterGroup", chat::enterGroup);
		standIn.route(api, "/LeaveGroup", chat::leaveGroup);
		standIn.route(api, "/DismissGroup", chat::dismissGroup);
		standIn.route(api, "/KickOut", chat::kickOut);
		standIn.route(api, "/ChangeGroupOwner", chat::changeOwner);
		standIn.route(api, "/ModifyGroup", chat::modifyGroup);
		standIn.route(api, "/GetGroupList", chat::groupList);
		standIn.route(api, "/GetGroupDetail", chat::groupDetail);
		standIn.route(api, "/GetGroupUserList", chat::groupUsers);

		standIn.route("register.example", "/AppPortlet_V2/RegMachine", chat::regMachine);
		standIn.route("portal.example", "/AppPortlet_V2/RegMachine", chat::regMachine);
	}
}
