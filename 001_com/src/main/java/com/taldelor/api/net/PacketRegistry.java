/*
 * Shared map from raw-data string to a map of type id to MessageType.
 */
package com.taldelor.api.net;

import java.util.HashMap;

final class PacketRegistry {
	static HashMap registry = new HashMap();
}
