/*
 * Gives one string and serializable get/put API over either a Properties table or an Android
 * Bundle. The constructor fixes the backing store, and each accessor forwards to whichever field
 * is non-null.
 */
package com.taldelor.api.absl;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Properties;

public class AbsBundle extends Properties {
	private Properties properties;
	private Bundle bundle;
	/**
	 * Any other argument throws NullPointerException, including null, because instanceof fails on
	 * null. So a built instance holds exactly one backing store.
	 */
	public AbsBundle(Object property) {
		if (property instanceof Properties)
			properties = (Properties) property;
		else if (property instanceof Bundle)
			bundle = (Bundle) property;
		else
			throw new NullPointerException();
	}
	public void putString(String key, String value) {
		if (properties != null)
			properties.put(key, value);
		else if (bundle != null)
			bundle.putString(key, value);
	}
	public String getString(String key) {
		if (properties != null)
			return properties.getProperty(key);
		else if (bundle != null)
			return bundle.getString(key);
		else
			return null;
	}
	public void putSerializable(String key, Serializable value) {
		if (properties != null)
			properties.put(key, value);
		else if (bundle != null)
			bundle.putSerializable(key, value);
	}
	/**
	 * With Properties, a stored Serializable comes back as is; otherwise getProperty runs, which
	 * gives null for non-String values.
	 */
	public Serializable getSerializable(String key) {
		if (properties != null)
			return properties.get(key) instanceof Serializable ? (Serializable) properties.get(key) : properties.getProperty(key);
		else if (bundle != null)
			return bundle.getSerializable(key);
		else
			return null;
	}
}
