package com.qihoo.gamecenter.sdk.suspend.util.collection;

import java.util.List;

/**
 * Checks on raw lists that accept null.
 */
public class ListUtils {

	/**
	 * A null list counts as empty.
	 */
	public static boolean isEmpty(List list) {
		return null == list || list.isEmpty();
	}
}
