/*
 * Handles a tap on the advertisement banner. It clears the room layout's titles, then reads the
 * ad's last-message text as a URI and asks the system to open it with a view intent.
 */
package com.taldelor.qihoo.layout;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.taldelor.qihoo.model.SessionInfo;

final class AdClickListener implements View.OnClickListener {
    private AdShowRunnable parent;
    private final SessionInfo ad;
    
    AdClickListener(AdShowRunnable parent, SessionInfo ad){
        super();
        this.parent = parent;
        this.ad = ad;
    }
    
    @Override
    public void onClick(View v) {
           parent.chat.roomLayout.clearTitles();
           // Errors from parsing or from startActivity are caught and printed, for example when no
           // activity can handle the URI, so a bad link does not end the click handler with an
           // exception.
           try{
               Uri uri = Uri.parse(ad.getLastMessage());
               Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
               this.parent.chat.getContext().startActivity(intent);
           }catch(Exception e){
               e.printStackTrace();
           }
    }
}
