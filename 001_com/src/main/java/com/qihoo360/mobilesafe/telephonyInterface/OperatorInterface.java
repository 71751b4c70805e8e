package com.qihoo360.mobilesafe.telephonyInterface;

import android.content.Context;

import com.qihoo360.mobilesafe.phonescheme.SchemeDetector;
import com.qihoo360.mobilesafe.phonescheme.impl.QRDSchemeDetector;
import com.qihoo360.mobilesafe.telephonydefault.DoubleTelephonyManager;

/**
 * The phone's SIM cards, as the pay code reads them: how many slots the phone has and each slot's
 * card. init reads the phone once; reset forgets it, and the next call reads it again.
 */
public class OperatorInterface {

	/**
	 * What was found about the phone; before init, a single-card phone.
	 */
	public static TelephoneEnvConfig telephoneEnvConfig = new TelephoneEnvConfig(1);

	private static DoubleTelephonyManager telephonyManager = null;

	public static synchronized void init(Context context) {
		// Once the phone is read, later calls do nothing until reset.
		if (null != telephonyManager || null == context) {
			return;
		}
		telephonyManager = new DoubleTelephonyManager(context);
		// a QRD (Qualcomm reference) dual-card build also counts as two cards
		boolean qrd = new QRDSchemeDetector().isCompatible(context) >= SchemeDetector.RESULT_OK;
		// Never below 1; slotCount 1 on a QRD build gives 2, and slotCount 0 elsewhere gives 1.
		int count = Math.max(telephonyManager.getSlotCount(), qrd ? 2 : 1);
		telephoneEnvConfig = new TelephoneEnvConfig(count);
	}

	public static synchronized void reset() {
		telephonyManager = null;
		// Back to the single-card default; the next init or card lookup reads the phone again.
		telephoneEnvConfig = new TelephoneEnvConfig(1);
	}

	/**
	 * The card of the slot (0 for the first), or null when the phone has no such card.
	 */
	public static synchronized PhoneCardInterface getPhoneCardsList_card(Context context, int index) {
		// Reads the phone on first use; with a null context and no earlier init, this returns
		// null.
		init(context);
		return (null == telephonyManager) ? null : telephonyManager.getPhoneCard(index);
	}

	public static class TelephoneEnvConfig {
		/**
		 * 1 or more for every config made in this class.
		 */
		private final int cardCount;

		TelephoneEnvConfig(int cardCount) {
			this.cardCount = cardCount;
		}

		public int getCardCount() {
			return cardCount;
		}
	}
}
