package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.DeviceInfo;
import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 终端信息：机型、系统版本、设备号、Android ID、IP 与渠道，每次写出时从 DeviceInfo 取当前值
 */
public class TerminalInfo_Schema extends ABSIO {

    public String Model;

    public String OsVersion;

    public String IMEI;

    public String AndroidID;

    public String IP;

    public String Channel;

    @Override
    public void readFrom(JSONObject obj) throws JSONException {
        if (obj == null)
            return;
        if (obj.has("Model")) {
            Model = obj.getString("Model");
        }
        if (obj.has("OsVersion")) {
            OsVersion = obj.getString("OsVersion");
        }
        if (obj.has("IMEI")) {
            IMEI = obj.getString("IMEI");
        }
        if (obj.has("AndroidID")) {
            AndroidID = obj.getString("AndroidID");
        }
        if (obj.has("IP")) {
            IP = obj.getString("IP");
        }
        if (obj.has("Channel")) {
            Channel = obj.getString("Channel");
        }
    }

    @Override
    public JSONObject writeTo(JSONObject obj) throws JSONException {
        if (obj == null)
            return null;
        DeviceInfo info = DeviceInfo.getInstance();
        Model = info.getModel();
        OsVersion = info.getOsVersion();
        IMEI = info.getContext() != null ? info.getDeviceId() : "";
        AndroidID = info.getAndroidId();
        IP = info.getIpAddress();
        Channel = info.channel;
        obj.put("Model", Model);
        obj.put("OsVersion", OsVersion);
        obj.put("IMEI", IMEI);
        obj.put("AndroidID", AndroidID);
        obj.put("IP", IP);
        obj.put("Channel", Channel);
        return obj;
    }
}
