/*
 * Fetches the server's keyword list and keeps one static KeywordFilter built from it for masking
 * message text. fetchKeywords is the entry point: it stores the handler, sends the stored version,
 * cancels any earlier pending request and queues a new one. On status 200 the keywords are saved
 * to shared preferences only when their version is newer, and the save posts a rebuild of the
 * filter to that handler. filterText then applies the current filter unless a per-target-type
 * switch turns it off.
 */
package com.taldelor.api.net.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taldelor.api.absl.AbsHandler;
import com.taldelor.api.absl.AbsHttpQueue;
import com.taldelor.api.bean.TaldelorTargetType;
import com.taldelor.api.bean.TaldelorTextMessage;
import com.taldelor.api.net.TaldelorRequestFuture;
import com.taldelor.api.net.request.KeywordFilter;
import com.taldelor.api.utils.Log;
import com.taldelor.api.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KeywordCommand extends BaseCommand implements CommandCallback {

    /**
     * Shared by every caller; loadFilter replaces it whole under the class lock, and it stays null
     * until a first load succeeds.
     */
    private static KeywordFilter keywordFilter = null;

    private static String commandName = "GetKeyword";
    private int lastStatus = 0;
    /**
     * Set by bindVersion and used by saveKeywords when a reply succeeds.
     */
    private Context context;

    /**
     * The latest keyword request; fetchKeywords cancels it before queueing another.
     */
    private static TaldelorRequestFuture requestFuture;
    
    /**
     * Static and set by fetchKeywords; reloadFilterAsync posts to it, so it must be set before any
     * reload.
     */
    public static AbsHandler handler;

    public KeywordCommand() {
        super(commandName);
    }
    
    private void bindVersion(Context context, int version) {
        this.context = context;
        addParam("VersionNo", version);
    }
    
    private void setVersion(int version) {
    	addParam("VersionNo", version);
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
            Log.d("", msgStr + "");
            if (!TextUtils.isEmpty(msgStr)) {
                
                JSONObject json = new JSONObject(msgStr);
                
                lastStatus = json.getInt("status");

                if (lastStatus == 200) {
                    
                    // The keyword field is one comma-separated string, which loadFilter later
                    // splits.
                    this.onKeywords(json.getString("keyword"), json.getInt("versionNo"), 0);

                } else if (lastStatus == 310) {
                    // Failure codes: 310 becomes 700, 300 becomes 301, 500 becomes 800, other
                    // statuses and an empty body 9999, and any exception 304.
                    this.onKeywords("", -1, 700);
                } else if (lastStatus == 300) {
                    this.onKeywords("", -1, 301);
                } else if (lastStatus == 500) {
                    this.onKeywords("", -1, 800);
                } else {
                    this.onKeywords("", -1, 9999);
                }
            } else {
                this.onKeywords("", -1, 9999);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            this.onKeywords("", -1, 304);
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
     * Sets the code on the future, then on success passes the keywords to saveKeywords; versionNo
     * -1 comes only with a nonzero code, so it never reaches saveKeywords.
     */
    private void onKeywords(String keyword, int versionNo, int code) {
        synchronized(this)
        {
            getFuture().setCode(code);
        }

        if(code == 0)
        {
            saveKeywords(this.context, keyword, versionNo);
        }
    }

    @Override
    public final void onError(int code) {
        this.onKeywords("", -1, 304);
    }

    @Override
    public final void onStart() {
    }
    
    /**
     * Runs loadFilter on the static handler instead of the calling thread.
     */
    public static void reloadFilterAsync(final Context context) {
        handler.postAbs(new Runnable() {
			@Override
			public void run() {
				loadFilter(context);
			}
		});
	}
    
    public static void loadFilter(Context context) {
    	SharedPreferences sp = context.getSharedPreferences("taldelor_keywords", 0);
		String keywords = sp.getString("keywords", null);

		// With nothing stored, the current filter is left unchanged.
		if (keywords == null)
			return;

		// Example: "a, b,,c" gives a, b and c; a piece is dropped only when it is empty before
		// trimming.
		String[] words = keywords.split(",");

		KeywordFilter keywordFilter = new KeywordFilter();
		List<String> wordList = new ArrayList<String>();
		for (String word : words) {
			if (!TextUtils.isEmpty(word)) {
				wordList.add(word.trim());

			}
		}

		// The new filter replaces the old one only after buildPattern returns, so a
		// RuntimeException keeps the previous filter.
		try 
		{
			keywordFilter.buildPattern((java.util.List<String>)wordList);
			synchronized(KeywordCommand.class)
			{
				KeywordCommand.keywordFilter = keywordFilter;
			}
		}
		catch (RuntimeException e) 
		{
			e.printStackTrace();
		}
    }

    private static void saveKeywords(Context context, String keyword, int versionNo) {
        SharedPreferences sp = context.getSharedPreferences("taldelor_keywords", 0);
        int version = sp.getInt("version", 0);

        // The stored version defaults to 0. Example: stored 3 and server 5 saves and reloads,
        // while a server version of 3 or lower does nothing.
        if (version < versionNo) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("version", versionNo);
            editor.putString("keywords", keyword);
            // commit writes synchronously, so the posted reload reads the new keywords.
            editor.commit();
            reloadFilterAsync(context);
        }
    }

    private static int getVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences("taldelor_keywords", 0);
        return sp.getInt("version", 0);
    }

    private static String getKeywords(Context context) {
        SharedPreferences sp = context.getSharedPreferences("taldelor_keywords", 0);
        return sp.getString("keywords", null);
    }

    /**
     * Returns the text unchanged when filtering is off for the target type, no filter has been
     * loaded yet, or the text is null.
     */
    public static String filterText(Context context, TaldelorTextMessage message) {
    	TaldelorTargetType t =  TaldelorTargetType.getTargetType(message.getTarget());
    	// filtering stays on when the target type is unknown
    	boolean filterWord = true;
    	// A per-target-type switch in "taldelor_keywords_filter" can turn filtering off; it defaults
    	// to on.
    	if(t != null) {
    		SharedPreferences sp = context.getSharedPreferences("taldelor_keywords_filter", 0);
    		filterWord = sp.getBoolean(t.name(), true);
    	}
    	
    	if(!filterWord)
    		return message.getText();
    	
	    String text = message.getText();
	    if(keywordFilter != null && text != null)
	    {
	    	return keywordFilter.filterText(text);
	    }

        return text;
    }
    
    public static void fetchKeywords(Context context, AbsHttpQueue queue, AbsHandler handler) {

    	KeywordCommand command = new KeywordCommand();
    	command.handler = handler;

    	// Sends the locally stored version, which is 0 before any save.
    	command.bindVersion(context, getVersion(context));
    	synchronized(command) {
	    	// Cancels the previous pending request, if any, before the new one takes its place in
	    	// the static field.
	    	if (requestFuture != null) {
	    		 requestFuture.cancel(true);
	    	}
    		requestFuture = queue.postInqueue(command);
    		// The future is attached after queueing; handleResponse and onError reach it through
    		// getFuture when they set the code.
    		command.setFuture(requestFuture);
    	}
	}
}
