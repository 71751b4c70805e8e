package com.taldelor.api.net.message;

import com.taldelor.api.bean.TaldelorMessage;
import com.taldelor.api.bean.TaldelorTargetable;
import com.taldelor.api.bean.TaldelorUser;

/**
 * A TaldelorMessage that also carries raw bytes; data stays null until setData is called.
 */
public final class RawMessage extends TaldelorMessage{
	private byte[] data;
	
	public RawMessage(String content, long time, TaldelorTargetable targetable,
			TaldelorUser sender) {
		super(content, time, targetable, sender);
	}

	/**
	 * Returns the stored array itself, not a copy, so callers share it.
	 */
	public final byte[] getData() {
		return data;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}

}
