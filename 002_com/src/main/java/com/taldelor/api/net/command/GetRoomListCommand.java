/*
 * Requests the server's room list, optionally for one page, and parses the JSON reply into
 * TaldelorRoom objects. handleResponse reads the whole stream and decodes it, then reports the
 * outcome through deliverResult, which sets a code on the command's future. Status 200 gives code
 * 0, while 310, 300 and 500 map to fixed codes and anything else gives 9999.
 */
package com.taldelor.api.net.command;

import android.text.TextUtils;

import com.taldelor.api.bean.TaldelorRoom;
import com.taldelor.api.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRoomListCommand extends BaseCommand implements CommandCallback {

	private static String commandName = "GetRoomList";// 获取服务器上的roomlist

	/**
	 * Holds the last parsed status, and stays 0 if the body was empty or parsing failed before
	 * status was read.
	 */
	private int status = 0;

	public GetRoomListCommand() {
		super(commandName);
	}

	public final void setPageNumber(int pageNumber) {
		addParam("PageNumber", pageNumber);
	}

	private void putPageNumber(int pageNumber) {
		addParam("PageNumber", pageNumber);
	}

	@Override
	public final boolean handleResponse(InputStream inputStream, long responseLength) {
		ArrayList<TaldelorRoom> roomList = new ArrayList<TaldelorRoom>();
		try {
			BufferedInputStream in = new BufferedInputStream(inputStream);
			byte[] buffer = new byte[1024];
			int len = -1;
			ByteArrayOutputStream copyStream = new ByteArrayOutputStream();
			while ((len = in.read(buffer)) != -1) {
				copyStream.write(buffer, 0, len);
			}
			String jsonStr = StringUtil.decode(encrypt(copyStream.toByteArray()));
			// An empty decoded body is never parsed and reports 9999, the same code as an unknown
			// status.
			if(!TextUtils.isEmpty(jsonStr)){
				JSONObject json = new JSONObject(jsonStr);
				status = json.getInt("status");
			if (status == 200) {
				JSONArray joRoomList = json.getJSONArray("roomList");
				for (int i = 0; i < joRoomList.length(); i++) {
					// Every room field is required, so a missing key or an element that is not an
					// object fails the whole reply with 304 and no rooms. isTop counts only when
					// it equals 1, so a value of 2 reads as false.
					JSONObject joRoom = (JSONObject) joRoomList.get(i);
					TaldelorRoom room = new TaldelorRoom(joRoom
							.getLong("roomID"));
					room.setCurUerCount(joRoom.getInt("curNumber"));
					room.setRoomName(joRoom.getString("roomName"));
					room.setUserLimit(joRoom
							.getInt("ceilingNumber"));
					room.setIcon(joRoom.getString("headValue"));
					room.setTop(joRoom.getInt("isTop") == 1);
					roomList.add(room);
				}
				deliverResult(roomList, 0);
			} else if (status == 310) {
				deliverResult(new ArrayList<TaldelorRoom>(), 700);
			} else if (status == 300) {
				deliverResult(new ArrayList<TaldelorRoom>(), 301);
			} else if (status == 500) {
				deliverResult(new ArrayList<TaldelorRoom>(), 800);
			} else {
				deliverResult(new ArrayList<TaldelorRoom>(), 9999);
			}
			return true;
			}else{
				deliverResult(new ArrayList<TaldelorRoom>(),  9999);
				return true; 
			}
		} catch (Exception ex) {
			// Any read or parse error reports 304.
			ex.printStackTrace();
			deliverResult(
					new ArrayList<TaldelorRoom>(),  304);
			return true;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}


	public void deliverResult(List<TaldelorRoom> roomList, int code) {
		synchronized (this) {
			getFuture().setCode(code);
		}
	}

	@Override
	public final void onStart() {

	}

	/**
	 * Reports 304 without calling the base onError.
	 */
	@Override
	public final void onError(int error) {
		deliverResult(new ArrayList<TaldelorRoom>(),  304);
	}

}
