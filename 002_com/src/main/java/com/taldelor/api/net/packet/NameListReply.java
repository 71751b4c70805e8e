package com.taldelor.api.net.packet;

import com.taldelor.api.net.Packet;
import com.taldelor.api.net.Packet2;
import com.taldelor.api.net.message.EncryptType;

import java.util.ArrayList;
import java.util.List;

/**
 * 名字列表
 * 类型:15305	
 * 服务器回应:15304	
 * 备注:动态长度
 * 
 */
public final class NameListReply extends Packet {
	
	private long startTime;//开始时间
	private String [] names;
	private int count;//总数
	
	public NameListReply(int cmd,int code,EncryptType xor_type,boolean request) {
		// The arguments are not used; the type is always 15305 with server code 15304.
		super(15305,15304,xor_type,true);
	}

	public NameListReply() {
		super();
	}
	
	private NameListReply(int cmd, EncryptType xor_type,boolean request,int bufferSize,int maxSize,byte[] datas) {
		super(cmd, xor_type, request,bufferSize,maxSize,datas);
	}
	
	private NameListReply(int cmd, EncryptType xor_type, boolean request) {
		super(cmd, xor_type, request);
	}
	
	@Override
	public final Packet2 decode() {
		super.decode();
		startTime = readUnsignedInt();
		int len = readInt();
		// The initial capacity is clamped to the range 0 to the remaining bytes, so a huge or
		// negative count cannot force a large allocation.
		List<String> list = new ArrayList<String>(Math.min(Math.max(len, 0), getBuffer().remaining()));
		// A count of zero or less reads no names, and names becomes an empty array.
		for(int i=0;i<len;i++){
			String n = readString();
			list.add(n);
		}
		names = list.toArray(new String[list.size()]);
		// The total comes after the list, so it can only be read once every name has been
		// consumed.
		count = readInt();
		return this;
	}

	/**
	 * 开始时间标识
	 * @return the startTime
	 */
	private long getStartTime() {
		return startTime;
	}

	/**
	 * 开始时间标识
	 * @param startTime the startTime to set
	 */
	private void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * 名字列表
	 * @return the names
	 */
	public final String[] getNames() {
		// Before decode runs, callers get an empty array, never null.
		if(names == null){
			return new String[0];
		}
		return names;
	}

	/**
	 * 名字列表
	 * @param names the names to set
	 */
	private void setNames(String[] names) {
		this.names = names;
	}

	/**
	 * 总数
	 * @return the count
	 */
	public final int getCount() {
		return count;
	}

	/**
	 * 总数
	 * @param count the count to set
	 */
	private void setCount(int count) {
		this.count = count;
	}
}
