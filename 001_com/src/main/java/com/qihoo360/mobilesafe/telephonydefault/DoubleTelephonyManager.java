package com.qihoo360.mobilesafe.telephonydefault;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.qihoo360.mobilesafe.telephonyInterface.PhoneCardInterface;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The card slots of the default telephony scheme: one card object per modem slot the platform
 * reports. The card class is loaded by name, as every scheme's is, so a platform whose hidden
 * telephony interface lacks the card's calls simply has no cards.
 */
public class DoubleTelephonyManager {
	private static final String TAG = "DoubleTelephonyManager";
	static final String CARD_CLASS = "com.qihoo360.mobilesafe.telephonydefault.PhoneCard";

	/* the cards read their services from this context */
	Context mContext;

	private final List<PhoneCardInterface> cards;

	public DoubleTelephonyManager(Context context) {
		// Cards keep this context, so the application context is used when there is one rather
		// than the context passed in.
		this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// The slot count is read once here; the list never changes afterwards, so a later change
		// in slots is not seen.
		this.cards = Collections.unmodifiableList(createCards(getSlotCount()));
	}

	/**
	 * The modem slots of the phone, at least 1.
	 */
	public int getSlotCount() {
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (null != tm) {
				// A platform without getPhoneCount throws NoSuchMethodError, which the Throwable
				// catch turns into 1; a count of 0 is also raised to 1.
				return Math.max(1, tm.getPhoneCount());
			}
		} catch (Throwable e) {
			Log.w(TAG, "phone count unreadable: " + e);
		}
		return 1;
	}

	public List<PhoneCardInterface> getPhoneCards() {
		return cards;
	}

	/**
	 * The card of the slot, or null for a slot the phone lacks.
	 */
	public PhoneCardInterface getPhoneCard(int index) {
		return (index >= 0 && index < cards.size()) ? cards.get(index) : null;
	}

	private List<PhoneCardInterface> createCards(int count) {
		List<PhoneCardInterface> list = new ArrayList<PhoneCardInterface>();
		try {
			Constructor<?> ctor = Class.forName(CARD_CLASS).getConstructor(int.class, DoubleTelephonyManager.class);
			for (int i = 0; i < count; i++) {
				// The card class needs a public (int, DoubleTelephonyManager) constructor, and i
				// is the slot index.
				list.add((PhoneCardInterface) ctor.newInstance(i, this));
			}
		} catch (Throwable e) {
			Log.w(TAG, "card class unavailable: " + e);
			// All or none: if slot 1 fails, the card of slot 0 is dropped too and the list is
			// empty.
			list.clear();
		}
		return list;
	}
}
