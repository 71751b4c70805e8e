/*
 * Contract for sending BaseCommand requests, each call returning a TaldelorRequestFuture handle.
 * Overloads of postInqueue and post optionally take a domain string and connect and read timeouts.
 * Byte-array keys, decrypt keys and a domain string are exposed as get/set pairs on the same
 * object.
 */
package com.taldelor.api.absl;

import com.taldelor.api.net.TaldelorRequestFuture;
import com.taldelor.api.net.command.BaseCommand;

public interface AbsHttpQueue {
	public abstract TaldelorRequestFuture postInqueue(BaseCommand command);
	public abstract TaldelorRequestFuture postInqueue(BaseCommand command, String domain);
	public abstract TaldelorRequestFuture post(BaseCommand command, String domain);
	public abstract TaldelorRequestFuture post(BaseCommand command);
	
	public abstract TaldelorRequestFuture postInqueue(BaseCommand command,
			int connectTimeout, int readTimeout);
	public abstract TaldelorRequestFuture postInqueue(BaseCommand command,
			String domain, int connectTimeout, int readTimeout);
	public abstract TaldelorRequestFuture post(BaseCommand command, String domain,
			int connectTimeout, int readTimeout);
	public abstract byte[] getKeys();
	public abstract void setKeys(byte[] keys);
	public abstract byte[] getDecryptKeys();
	public abstract void setDecryptKeys(byte[] decryptKeys);
	public abstract String getDomain();
	public abstract void setDomain(String domain);
}
