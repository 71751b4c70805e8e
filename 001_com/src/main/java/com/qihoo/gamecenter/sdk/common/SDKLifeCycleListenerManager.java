/*
 * Holds one process-wide set of destroy listeners behind a single eagerly created instance, with
 * every method synchronized on that instance. Callers register with addListener, fire with
 * notifyDestroy and empty the set with clearListeners. Notifying does not remove anyone, so
 * listeners stay registered until clearListeners is called.
 */
package com.qihoo.gamecenter.sdk.common;

import com.qihoo.gamecenter.sdk.common.util.CommonLogger;

import java.util.HashSet;
import java.util.Iterator;

public class SDKLifeCycleListenerManager {
	
	private static SDKLifeCycleListenerManager instance = new SDKLifeCycleListenerManager();
	
	private SDKLifeCycleListenerManager(){}

	public static SDKLifeCycleListenerManager getInstance(){
		return instance;
	}
	
	public interface LifeCycleListener{
		
		public void onDestroy();
		
	}

	/**
	 * Duplicates are judged by equals and hashCode, and callback order is unspecified.
	 */
	private HashSet listeners = new HashSet();; 
	
	public synchronized void notifyDestroy() {
		CommonLogger.debug("SDKLifeCycleListenerManager", "notifyDestroy Entry!");
		long ts = System.currentTimeMillis();
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			LifeCycleListener listener = (LifeCycleListener) iterator.next();
			if (listener != null) {

				listener.onDestroy();
			}
		}
		// Logs the total milliseconds spent in all onDestroy callbacks.
		long t = System.currentTimeMillis() - ts;
		CommonLogger.debug("SDKLifeCycleListenerManager", "notifyDestroy cost ", t);
	}
	
	public synchronized void clearListeners() {
		listeners.clear();
	}

	public synchronized void addListener(LifeCycleListener listener) {
		if (null != listener && !listeners.contains(listener)) {
			listeners.add(listener);
		}

	}
}
