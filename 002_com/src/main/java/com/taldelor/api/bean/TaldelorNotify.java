package com.taldelor.api.bean;

import java.io.Serializable;

/**
 * A system notice passed to the delegate's notify callbacks.
 */
public class TaldelorNotify implements Serializable {

	/**
	 * Kept fixed so that instances serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = 8236151092781466101L;
}
