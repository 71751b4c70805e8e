package com.qihoo360.mobilesafe.telephonyInterface;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.PhoneStateListener;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.SmsMessageBase;

import java.util.ArrayList;

/**
 * One SIM card slot of the phone: its identity (IMEI, IMSI, ICCID), its state, calls and SMS. The
 * implementation comes from the phone's dual-card scheme; see {@link OperatorInterface}.
 */
public abstract class PhoneCardInterface {

	public abstract int getPhoneType();

	/**
	 * Whether the card in this slot can be used now.
	 */
	public abstract boolean isAvailable();

	/**
	 * Mirrors TelephonyManager.listen for this slot; events are PhoneStateListener LISTEN_ flags.
	 */
	public abstract void listen(PhoneStateListener listener, int events);

	/**
	 * ITelephony is a hidden platform interface outside the public SDK.
	 */
	public abstract ITelephony getTelephonyService();

	public abstract String getIMEI();

	public abstract String getIMSI();

	public abstract String getSimSerialNumber();

	/**
	 * endCall returns nothing; hangUpCall returns a boolean.
	 */
	public abstract void endCall();

	public abstract boolean hangUpCall();

	public abstract boolean isRinging();

	/**
	 * dailPhone returns nothing; phoneCall returns a boolean.
	 */
	public abstract void dailPhone(Context context, String number);

	public abstract boolean phoneCall(Context context, String number);

	public abstract void silenceRinger();

	public abstract void answerRingingCall();

	/**
	 * Arguments as in SmsManager.sendTextMessage, sent from this slot's card.
	 */
	public abstract boolean sendTextMessage(String destinationAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent);

	/**
	 * Arguments as in SmsManager.sendMultipartTextMessage; the lists hold the message parts and
	 * one intent per part.
	 */
	public abstract boolean sendMultipartTextMessage(String destinationAddress, String scAddress,
			ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents);

	/**
	 * Takes raw PDUs, the Object[] form the SMS received broadcast carries under "pdus".
	 */
	public abstract SmsMessageBase[] getSmsMessage(Object[] pdus);

	public abstract boolean hasIccCard();

	public abstract int getCardState();

	public abstract String getCardOperator();

	public abstract int getCallState();

	public abstract int getNetworkType();

	public abstract int getDataState();
}
