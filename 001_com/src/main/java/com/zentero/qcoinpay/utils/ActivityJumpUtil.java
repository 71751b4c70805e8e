/*
 * Starts the pages of the mobile-binding, mailbox-verification and password-setting flow, each
 * launched as an Intent from the given Activity. Four of the five methods target the QcoinActivity
 * host and name the page to show by putting the page's class name under "pagetype". The mailbox
 * method builds its Intent through QcoinActivity.createIntent and WapAct.getIntent instead. Every
 * method forwards the same SetMPProcessModel under "set_mp_process_model", so the flow state
 * travels from page to page inside the Intent extras.
 */
package com.zentero.qcoinpay.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.main.BindMobileAct;
import com.zentero.qcoinpay.main.BindMobileSmsAct;
import com.zentero.qcoinpay.main.BlankAct;
import com.zentero.qcoinpay.main.MimaSetAct;
import com.zentero.qcoinpay.main.WapAct;

public class ActivityJumpUtil {
    /**
     * Opens the SMS-code page for the given number with no extra flags, so the receiving page gets
     * neither "backto_bindmb" nor "if_uc_code".
     */
    public static void startBindMobileSms(Activity activity, String phoneNum,
            SetMPProcessModel model) {
        Intent intent = new Intent(activity, QcoinActivity.class);
        intent.putExtra("pagetype", BindMobileSmsAct.class.getName());
        intent.putExtra("phone_num", phoneNum);
        intent.putExtra("set_mp_process_model", model);
        activity.startActivity(intent);
    }

    /**
     * Opens the same page as startBindMobileSms, but also sets "backto_bindmb" and "if_uc_code" to
     * the string "Y" and passes whether a password must be set and the label for the check button.
     */
    public static void startBindMobileSmsWithLabels(Activity act, String number,
            SetMPProcessModel model, boolean needPassword, String checkButtonLabel) {
        Intent intent = new Intent(act, QcoinActivity.class);
        intent.putExtra("pagetype", BindMobileSmsAct.class.getName());
        intent.putExtra("phone_num", number);
        intent.putExtra("set_mp_process_model", model);
        intent.putExtra("backto_bindmb", "Y");
        intent.putExtra("if_uc_code", "Y");
        intent.putExtra("if_set_password", needPassword);
        intent.putExtra("bind_mobile_sms_label", checkButtonLabel);
        act.startActivity(intent);
    }

    public static void startBindMobile(Activity act, SetMPProcessModel model, boolean setPassword,
            String bindMobileLabel, String bindMobileSmsLabel) {
        Intent intent = new Intent(act, QcoinActivity.class);
        intent.putExtra("pagetype", BindMobileAct.class.getName());
        intent.putExtra("set_mp_process_model", model);
        intent.putExtra("if_set_password", setPassword);
        intent.putExtra("bind_mobile_label", bindMobileLabel);
        intent.putExtra("bind_mobile_sms_label", bindMobileSmsLabel);
        act.startActivity(intent);
    }

    public static void startVerifyMailboxWap(Activity act, SetMPProcessModel model,
            boolean setPassword, String verifyMailUrl, String activeKey) {
        // Wraps the mailbox verification URL and key in a WapAct page whose callback class is
        // BlankAct.VerifyMailboxCallback, with "Client" as the last argument.
        Intent intent = QcoinActivity.createIntent(act, WapAct.class);
        intent = WapAct.getIntent(intent, verifyMailUrl, activeKey,
                BlankAct.VerifyMailboxCallback.class, "Client");
        // Sets the class loader used to unmarshal the extras, so the SetMPProcessModel class can
        // be found when the model is read back from this Intent.
        intent.setExtrasClassLoader(SetMPProcessModel.class.getClassLoader());
        intent.putExtra("wap_pass_param", true);
        intent.putExtra("set_mp_process_model", model);
        intent.putExtra("if_set_password", setPassword);
        act.startActivity(intent);
    }

    public static void startSetPassword(Activity act, SetMPProcessModel model, String token) {
        Intent intent = new Intent(act, QcoinActivity.class);
        intent.putExtra("pagetype", MimaSetAct.class.getName());
        intent.putExtra("set_mp_process_model", model);
        // The token extra is left out entirely when the token is null or empty, so the extra is
        // absent rather than empty.
        if (!TextUtils.isEmpty(token)) {
            intent.putExtra("verify_code_token", token);
        }
        act.startActivity(intent);
    }
}
