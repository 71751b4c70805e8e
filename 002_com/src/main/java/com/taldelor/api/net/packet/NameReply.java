/*
 * Type-15100 reply whose body is a single string: decode runs Packet's decode, then reads name
 * with readString. setName is public, so name can also be set without decoding.
 */
package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;

/**
 * 返回的name
 * 类型:15100		
 * 备注:动态长度
 */
public final class NameReply extends Packet {
	private String name;
	
	private NameReply(int cmd, int code, EncryptType xor_type,
			boolean request) {
		super(cmd, code, xor_type, request);
	}
	
	public NameReply() {
		super();
	}
	
	private NameReply(int cmd, EncryptType xor_type,boolean request,int bufferSize,int maxSize,byte[] datas) {
		super(cmd, xor_type, request,bufferSize,maxSize,datas);
	}
	
	public NameReply(int bufferSize, EncryptType xor_type,boolean request) {
		// The type is fixed at 15100 and request at false; the other arguments are dropped.
		super(15100,xor_type,false);
	}
	
	@Override
	public final Packet2 decode(){
		super.decode();
		name = readString();
		return this;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
}
