/*
 * Keeps open pages in one static list, in the order they first registered, plus two maps that
 * refer to pages by list position: tag to a set of positions, and start tag to one position. Pages
 * join through RootActivity.onCreate and leave through removeActivity, called from
 * RootActivity.finish, which must shift each stored position above the removed one down by one so
 * the maps stay in step with the list. The finish helpers depend on that removal, because their
 * loops only end as each finish() shrinks the list.
 */
package com.zentero.qcoinpay;

import android.annotation.SuppressLint;

import com.zentero.framework.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class ActPageStack {

	private static LinkedList activityStack = new LinkedList();

	private static HashMap tagToIndices = new HashMap();

	private static HashMap startTagIndices = new HashMap();

	private final static String TAG = "ActPageStack";

	static void recordStartTag(int startTag, RootActivity page) {
		int newIndex = indexOfOrAdd(page);
		Logger.d(TAG, "addStartTag index is : " + newIndex);
		// A start tag keeps the first page recorded under it; later pages with the same tag are
		// ignored until the entry is removed.
		if (!startTagIndices.containsKey(startTag)) {
			startTagIndices.put(startTag, newIndex);
		}
	}

	static void removeActivity(RootActivity page) {
		int index = activityStack.indexOf(page);
		Logger.d(TAG, "innerRemove index is : " + index);
		if (index == -1) {
			return;
		}
		// 移除老标记中页面的下标
		for (Object tag : tagToIndices.keySet()) {
			Set<Integer> indies = (Set<Integer>) tagToIndices.get(tag);
			Set newTagIndices = new HashSet();
			// Example: tag set {0, 2, 3} with index 2 removed becomes {0, 2}.
			for (int oneIndices : indies) {
				if (oneIndices > index) {
					newTagIndices.add(oneIndices - 1);
				} else if (oneIndices < index) {
					newTagIndices.add(oneIndices);
				}
			}
			tagToIndices.put(tag, newTagIndices);
		}
		// 移除启动标记中页面的下标
		if (startTagIndices != null && startTagIndices.size() > 0) {
			Iterator<Map.Entry<Integer, Integer>> iterator = startTagIndices
					.entrySet().iterator();
			boolean removed = false;
			while (iterator.hasNext()) {
				Map.Entry<Integer, Integer> entry = iterator.next();
				// Only the first start tag that points at this index is removed; positions above
				// it shift down by one.
				if (!removed && entry.getValue().equals(index)) {
					iterator.remove();
					removed = true;
				} else if (entry.getValue() > index) {
					entry.setValue(entry.getValue() - 1);
				}
			}
		}
		Logger.d(TAG,
				"mStartTagMap after size : " + startTagIndices.size());
		// 移除页面的下标后，再从栈中移除页面
		activityStack.remove(index);
	}

	static void addActivityToTag(int tag, RootActivity page) {
		int index = indexOfOrAdd(page);
		Logger.e(TAG, "add index is : " + index);
		Set tagedIndices;
		if (tagToIndices.containsKey(tag)) {
			tagedIndices = (Set) tagToIndices.get(tag);
		} else {
			tagedIndices = new HashSet();
			tagToIndices.put(tag, tagedIndices);
		}
		if (!tagedIndices.contains(index)) {
			tagedIndices.add(index);
		}
	}

	/**
	 * A page already listed keeps its slot, so a page under several tags occupies one position.
	 */
	private static int indexOfOrAdd(RootActivity page) {
		int index = activityStack.indexOf(page);
		if (index != -1) {
			return index;
		}
		activityStack.add(page);

		return activityStack.size() - 1;
	}

	static void finishTagSet(int tag) {
		Logger.d(TAG, "enter remove");
		Set indices = (Set) tagToIndices.get(tag);
		Logger.d(TAG, "remove set " + indices.toString());
		Iterator iterator = indices.iterator();
		// Pages are collected before any is finished because each finish() removes a page and
		// renumbers positions, so reading by index while finishing would pick the wrong pages.
		Object[] pages = new Object[indices.size()];
		for (int i = 0; i < pages.length; i++) {
			if (iterator.hasNext()) {
				int index = ((Integer) iterator.next()).intValue();
				pages[i] = activityStack.get(index);
			}
		}
		for (Object onePage : pages) {
			((RootActivity) onePage).finish();
		}
		tagToIndices.remove(tag);
	}

	static void clearAll() {
		// Ends only because each finish() removes the first page from the list.
		while (!activityStack.isEmpty()) {
			((RootActivity) activityStack.getFirst()).finish();
		}
		tagToIndices.clear();
		startTagIndices.clear();
	}

	static void finishFromStartTag(int startTag) {
		finishFromStartTag(startTag, false);
	}

	static void finishFromStartTag(int startTag, boolean isStartClosed) {
		Integer index = (Integer) startTagIndices.get(startTag);
		Logger.e(TAG, "removeFromTag index " + index);
		if (index != null) {
			int indexNum = index.intValue();
			// Example: list [A, B, C, D] with the start tag at 1 closes B, C and D; with
			// isStartClosed only C and D close, leaving [A, B]. The loop keeps reading the same
			// position because each finish() pulls the next page down into it.
			if (isStartClosed && index < activityStack.size()) {
				indexNum++;
			}
			while (indexNum < activityStack.size()) {
				((RootActivity) activityStack.get(indexNum)).finish();
			}
		}
		if (!isStartClosed) {
			startTagIndices.remove(startTag);
		}
	}

	/**
	 * Returns the earliest registered page still open, or null when none is.
	 */
	public static RootActivity getTopActivity() {
		return activityStack.isEmpty() ? null
				: (RootActivity) activityStack.getFirst();
	}

	public static boolean isSingleActivity() {
		return activityStack.size() == 1;
	}

}
