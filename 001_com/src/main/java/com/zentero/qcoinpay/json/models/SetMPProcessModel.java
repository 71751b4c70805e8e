package com.zentero.qcoinpay.json.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设置/修改手机支付密码（含绑定手机）流程的参数，随 Intent 在各页面间传递：是否为修改、结果广播的
 * caller（广播 action 为包名 + caller）、流程起始页的启动标记，以及结束时是否保留起始页。
 */
public class SetMPProcessModel implements Parcelable {

    private final String ifReset;
    private final String caller;
    /**
     * -1 means no start tag. BlankAct then skips finishFromStartTag.
     */
    private final int startTag;
    private final String keepStart;

    public SetMPProcessModel(String ifReset, String caller, int startTag, String keepStart) {
        this.ifReset = ifReset;
        this.caller = caller;
        this.startTag = startTag;
        this.keepStart = keepStart;
    }

    // 修改密码（"Y"）而非首次设置
    public boolean isReset() {
        // Any value other than "Y", null included, means first-time setup.
        return "Y".equals(ifReset);
    }

    public String getCaller() {
        return caller;
    }

    public int getStartTag() {
        return startTag;
    }

    // 结束流程时保留起始页
    public boolean getKeepStart() {
        return "Y".equals(keepStart);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in createFromParcel.
        dest.writeString(ifReset);
        dest.writeString(caller);
        dest.writeInt(startTag);
        dest.writeString(keepStart);
    }

    public static final Parcelable.Creator<SetMPProcessModel> CREATOR = new Parcelable.Creator<SetMPProcessModel>() {
        @Override
        public SetMPProcessModel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow the order written in
            // writeToParcel.
            return new SetMPProcessModel(in.readString(), in.readString(), in.readInt(), in.readString());
        }

        @Override
        public SetMPProcessModel[] newArray(int size) {
            return new SetMPProcessModel[size];
        }
    };
}
