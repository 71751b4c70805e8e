package com.qihoo360.mobilesafe.telephonydefault;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.SmsMessageBase;
import com.android.internal.telephony.cdma.SmsMessage;
import com.qihoo360.mobilesafe.telephonyInterface.PhoneCardInterface;

import java.util.ArrayList;

/**
 * Single-card implementation of PhoneCardInterface: every query goes to the default
 * TelephonyManager, SmsManager and "phone" service, so index is stored but never changes which SIM
 * is addressed.
 */
public class PhoneCard extends PhoneCardInterface {
    protected ITelephony mTelephony;
    protected SmsManager msmsManager;
    protected TelephonyManager telManagerService;
    DoubleTelephonyManager telephonyManager;
    protected int index;

    public PhoneCard(int index, DoubleTelephonyManager telManager) {
        super();
        this.index = index;
        this.telephonyManager = telManager;
        // May be null if the "phone" service is not yet registered;
        // ensureTelephonyServiceConnnected retries the lookup before each binder call.
        mTelephony = getTelephonyService();
        msmsManager = android.telephony.SmsManager.getDefault();

        // The context comes from the DoubleTelephonyManager passed in, so telManager must already
        // have mContext set or this line throws.
        telManagerService = ((TelephonyManager) (telManager.mContext).getSystemService("phone"));
    }

    /**
     * Returns the phone type of the device.
     */
    @Override
    public int getPhoneType() {
        return telManagerService.getPhoneType();
    }

    @Override
    public boolean isAvailable() {
        int simStatus = telManagerService.getSimState();
        // SIM_STATE_UNKNOWN counts as available here, while hasIccCard treats the same state as no
        // card, so the two can disagree while the SIM is still loading.
        return (simStatus == TelephonyManager.SIM_STATE_READY
                || simStatus == TelephonyManager.SIM_STATE_UNKNOWN) ? true : false;
    }

    /**
     * Registers a listener object to receive notification of changes
     * in specified telephony states.
     * 
     * To listen events, call listen() with desired events bitmask; to stop listening,
     * call listen() again with PhoneStateListener.LISTEN_NONE.
     * 
     * 
     * @param listener The PhoneStateListener object to register
     *                 (or unregister)
     * @param events The telephony state(s) of interest to the listener,
     *               as a bitmask of one or more LISTEN_ flags.
     */
    @Override
    public void listen(PhoneStateListener listener, int events) {
        telManagerService.listen(listener, events);
    }

    /**
     * return the phone's telephony service interface ITelephony
     *
     * @return telephony service
     */
    @Override
    public ITelephony getTelephonyService() {
        // checkService returns null instead of blocking when the service is absent, and
        // asInterface passes that null through.
        return (ITelephony.Stub.asInterface(ServiceManager.checkService("phone")));

    }

    /**
     * get the device id for the phone , IMEI or MEID
     */
    @Override
    public String getIMEI() {
        return telManagerService.getDeviceId();
    }

    /**
     * get the sim IMSI
     */
    @Override
    public String getIMSI() {
        return telManagerService.getSubscriberId();
    }

    /**
     * get the sim iccid
     */
    @Override
    public String getSimSerialNumber() {
        return telManagerService.getSimSerialNumber();
    }

    /**
     * End the current call.
     */
    @Override
    public void endCall() {
        // The returned flag is ignored; if the service is still missing, the call below throws
        // NullPointerException.
        ensureTelephonyServiceConnnected();
        try {
            mTelephony.endCall();
        } catch (DeadObjectException e) {
            // A dead binder is looked up again and retried once; a second DeadObjectException
            // propagates to the caller.
            mTelephony = getTelephonyService();
            mTelephony.endCall();
        }
    }

    /**
     * hang up Call
     */
    @Override
    public boolean hangUpCall() {
        ensureTelephonyServiceConnnected();
        boolean bRet = false;
        try {
            // true only when the service reports that a call was actually ended; false if it ends
            // nothing.
            bRet = mTelephony.endCall();
        } catch (DeadObjectException e) {
            mTelephony = getTelephonyService();
            bRet = mTelephony.endCall();
        }

        return bRet;
    }

    /**
     * isRinging
     */
    @Override
    public boolean isRinging() {
        ensureTelephonyServiceConnnected();
        boolean bRet = false;
        try {
            bRet = mTelephony.isRinging();
        } catch (DeadObjectException e) {
            mTelephony = getTelephonyService();
            bRet = mTelephony.isRinging();
        }
        return bRet;
    }

    /**
     * Dial a number. This doesn't place the call. It displays
     * the Dialer screen. 
     * @param number the number to be dialed. If null, this
     * would display the Dialer screen with no number pre-filled.
     */
    @Override
    public void dailPhone(Context context, String number) {
        ensureTelephonyServiceConnnected();
        // Unlike the other binder calls, any failure here, including a missing service, is only
        // logged and not retried.
        try {
            mTelephony.dial(number);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean phoneCall(Context context, String number) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // The number is appended unescaped, so a null number becomes "tel:null".
        intent.setData(Uri.parse("tel:" + number));
        // Required because the context passed in need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Failure to start the call activity is reported as false rather than thrown.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
    * Stop the ringing if any. It that is not ringing, this would do nothing.
    */
    @Override
    public void silenceRinger() {
        ensureTelephonyServiceConnnected();
        try {
            mTelephony.silenceRinger();
        } catch (DeadObjectException e) {
            mTelephony = getTelephonyService();
            mTelephony.silenceRinger();
        }

    }

    /**
     * Answer the currently ringing call. If there's already a current active call,
     * that call will be automatically put on hold. If both lines are currently in
     * use, the current active call will be ended.
     */
    @Override
    public void answerRingingCall() {
        ensureTelephonyServiceConnnected();

        try {
            mTelephony.answerRingingCall();
        } catch (DeadObjectException e) {
            mTelephony = getTelephonyService();
            mTelephony.answerRingingCall();
        }

    }

    @Override
    public boolean sendTextMessage(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent) {
        // Any exception from SmsManager, such as an empty destination or text, yields false; true
        // only means the request was handed over, not that it was sent.
        try {
            msmsManager.sendTextMessage(destinationAddress, scAddress, text, sentIntent,
                    deliveryIntent);
            return true;
        } catch (Exception e) {
            return false;

        }

    }

    @Override
    public boolean sendMultipartTextMessage(String destinationAddress, String scAddress,
            ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {

        try {
            // parts, sentIntents and deliveryIntents are raw lists passed straight through, so
            // their element types are not checked here.
            msmsManager.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents,
                    deliveryIntents);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    @Override
    public SmsMessageBase[] getSmsMessage(Object[] pdus) {
        SmsMessageBase[] message = null;

        // The PDU format follows the device phone type: CDMA PDUs are parsed with the CDMA
        // SmsMessage, everything else as GSM.
        if (getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            // A null pdus array throws here; each element must be a byte[] or the cast fails.
            message = new SmsMessage[pdus.length];
            for (int i = 0; i < pdus.length; i++) {
                message[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }
        } else {
            message = new com.android.internal.telephony.gsm.SmsMessage[pdus.length];
            for (int i = 0; i < pdus.length; i++) {
                byte[] pdu = (byte[]) pdus[i];
                message[i] = com.android.internal.telephony.gsm.SmsMessage.createFromPdu(pdu);
            }
        }

        return message;
    }

    @Override
    public boolean hasIccCard() {

        boolean hasSim = true;
        int cardState = getCardState();
        // Both ABSENT and UNKNOWN count as no card; every other state, including locked ones,
        // counts as present.
        if (cardState == TelephonyManager.SIM_STATE_ABSENT) {
            hasSim = false;
        } else if (cardState == TelephonyManager.SIM_STATE_UNKNOWN) {
            hasSim = false;
        }
        return hasSim;
    }

    /**
     * Read access to the state of the SIM card
     *
     * @return simState
     */
    @Override
    public int getCardState() {
        return telManagerService.getSimState();
    }

    /**
     * Get the SIM card operator
     *
     * @return CARDOPERATOR or null if error
     */
    @Override
    public String getCardOperator() {
        return telManagerService.getSimOperator();
    }

    /**
     * Read access of the phone state.  This is used to identify the current
     * state of Phone calls
     *
     * @return int representing the call state: CALL_STATE_IDLE,
     * CALL_STATE_RINGING, or CALL_STATE_OFFHOOK
     */
    @Override
    public int getCallState() {
        // No DeadObjectException retry here, and a missing service surfaces as
        // NullPointerException.
        ensureTelephonyServiceConnnected();
        return mTelephony.getCallState();
    }

    /**
     * Returns a constant indicating the radio technology (network type)
     * currently in use on the phone.
     * @return the NETWORK_TYPE_xxxx for current data connection
     */
    @Override
    public int getNetworkType() {
        return telManagerService.getNetworkType();
    }

    /**
     * Returns a constant indicating the current data connection state
     * (cellular).
     *
     * @see TelephonyManager#DATA_DISCONNECTED
     * @see TelephonyManager#DATA_CONNECTING
     * @see TelephonyManager#DATA_CONNECTED
     * @see TelephonyManager#DATA_SUSPENDED
     */
    @Override
    public int getDataState() {
     return telManagerService.getDataState();
 }

 /**
  * Returns whether a service handle exists after one lookup attempt; callers currently ignore the
  * result.
  */
 private boolean ensureTelephonyServiceConnnected() {
     if (mTelephony == null) {
         mTelephony = getTelephonyService();
     }
     if (mTelephony != null) {
         return true;
     }
     return false;
 }
}
