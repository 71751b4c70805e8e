/*
 * Stand-in for an app the phone has besides the game, WeChat (com.tencent.mm), a browser or an app
 * store: the page the app shows when the game hands it an intent (a link to view, a market: link, a
 * WeChat share). It shows the app's package, the link or the message shared, and "back", which
 * returns to the page underneath as the phone's back does; no payment, share or download is made. WeChat, left after a share, answers the sharing
 * app at its wxapi.WXEntryActivity as it does for a user who shared nothing (errCode -2, cancelled).
 * The example's Play installs it for the apps -Dplay.apps names.
 */
package standin.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PhoneApp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		TextView shown = new TextView(this);
		shown.setText(intent.getComponent().getPackageName() + "\n" + (intent.getData() != null ? intent.getDataString()
				: intent.getStringExtra("wx_title") + "\n" + intent.getStringExtra("wx_description") + "\n" + intent.getStringExtra("wx_url")));
		page.addView(shown);
		Button back = new Button(this);
		back.setText("back");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		page.addView(back);
		setContentView(page);
	}

	@Override
	public void onBackPressed() {
		String caller = getIntent().getStringExtra("wx_package");
		if (caller != null) {
			// Every share is answered as cancelled, whatever happens on this page; WeChat answers
			// a completed share with errCode 0.
			startActivity(new Intent().setClassName(caller, caller + ".wxapi.WXEntryActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("wx_resp_errcode", -2).putExtra("wx_transaction", getIntent().getStringExtra("wx_transaction")));
		}
		finish();
	}
}
