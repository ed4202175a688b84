package com.cylalix.tlv;

/**
 * One parsed entry; only the value can be read back.
 */
public class TlvRecord {
	
	private String tag;
	private int length;
	private byte[]value;
	
	public void setLength(int len){
		this.length = len;
	}
	
	public void setTag(String str){
		this.tag = str;
	}
	
	public void setValue(byte[] value){
		this.value = value;
	}
	
	public byte[] getValue(){
		return value;
	}
	
}
