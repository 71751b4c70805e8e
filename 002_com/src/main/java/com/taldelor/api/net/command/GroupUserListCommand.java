/*
 * Requests one page of a group's member list and turns the reply into user objects. setQuery
 * stores the group and adds the page and group parameters; handleResponse reads and decodes the
 * body, keeps the server status in lastStatus and maps it to a result code that deliver sets on
 * the request future. Status 200 gives code 0 with one user per userList entry, and every other
 * outcome gives an empty list.
 */
package com.taldelor.api.net.command;

import android.text.TextUtils;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupUserListCommand extends BaseCommand implements CommandCallback {
    private static String commandName = "GetGroupUserList";
    
    /**
     * Set by setQuery and passed to every deliver call.
     */
    private TaldelorGroup group;
    
    /**
     * Status of the last parsed reply; stays 0 until a reply with a status field is read.
     */
    private int lastStatus = 0;

    public GroupUserListCommand(){
        super(commandName);
    }
    
    /**
     * group must be non-null, since its id is read here. The page is shifted left by 4, so page 2
     * is sent as 32, i.e. the page times 16.
     */
    public final void setQuery(int page, TaldelorGroup group) {
        this.group = group;
        
        addParam("PageNumber", page << 4);
        addParam("GroupID", group.getGroupId());
    }

    @Override
    public final boolean handleResponse(InputStream responseStream, long length) {
        try {
            BufferedInputStream in = new BufferedInputStream(responseStream);
            byte[] b = new byte[1024];
            int t = 0;
            ByteArrayOutputStream co = new ByteArrayOutputStream();
            while ((t = in.read(b)) != -1) {
                co.write(b, 0, t);
            }
            // The body goes through the base class's encrypt before decoding; an empty result
            // gives code 9999.
            String msgStr = StringUtil.decode(encrypt(co.toByteArray()));
            if (!TextUtils.isEmpty(msgStr)) {
                
                JSONObject json = new JSONObject(msgStr);
                
                lastStatus = json.getInt("status");

                if (lastStatus == 200) {
                    
                    ArrayList<TaldelorUser> users = new ArrayList<TaldelorUser>();
                    
                    JSONArray userArray = json.getJSONArray("userList");

                    for(int i = 0; i < userArray.length(); i++){
                        JSONObject userJson = userArray.getJSONObject(i);

                        // Only userAccount is read from each entry; a missing field throws and the
                        // whole reply ends with code 304.
                        TaldelorUser u = new TaldelorUser(userJson.getString("userAccount"));
                        users.add(u);
                    }

                    this.deliver(users, group, 0);

                } else if (lastStatus == 310) {
                    // Fixed mapping: 310 becomes 700, 300 becomes 301, 500 becomes 800, 402
                    // becomes 421, 403 becomes 420, 401 becomes 306, 404 becomes 501 and any other
                    // status 9999.
                    this.deliver(new ArrayList<TaldelorUser>(), group, 700);
                } else if (lastStatus == 300) {
                    this.deliver(new ArrayList<TaldelorUser>(), group, 301);
                } else if (lastStatus == 500) {
                    this.deliver(new ArrayList<TaldelorUser>(), group, 800);
                } else if (lastStatus == 402) {
                    this.deliver(new ArrayList<TaldelorUser>(), group, 421);
                } else if (lastStatus == 403) {
                    this.deliver(new ArrayList<TaldelorUser>(), group, 420);
                } else if (lastStatus == 401) {
                    this.deliver(new ArrayList<TaldelorUser>(), group, 306);
                }else if (lastStatus == 404) {
                    this.deliver(new ArrayList<TaldelorUser>(), group, 501);
                }
                else {
                    this.deliver(new ArrayList<TaldelorUser>(), group, 9999);
                }
            } else {
                this.deliver(new ArrayList<TaldelorUser>(), group, 9999);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            this.deliver(new ArrayList<TaldelorUser>(), group, 304);
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Sets the code on the future from getFuture while holding this object's monitor.
     */
    public void deliver(List<TaldelorUser> users, TaldelorGroup group, int code) {
        synchronized(this)
        {
            getFuture().setCode(code);
        }

        return;
    }

    /**
     * Reports 304 without calling the base class's onError.
     */
    @Override
    public final void onError(int code) {
        this.deliver(new ArrayList<TaldelorUser>(), group, 304);
    }

    @Override
    public final void onStart() {
    }
    
}
