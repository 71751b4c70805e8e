package com.taldelor.api.bean;

import java.io.Serializable;

/**
 * The logic server answered by TaldelorServerListener.onGetLogicServer.
 */
public class CustomerServer implements Serializable {

	/**
	 * Kept fixed so that instances serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = -5102542166371563790L;
}
