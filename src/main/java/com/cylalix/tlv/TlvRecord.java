/*
 * Holds one parsed tag, its length and its value; of these, only the value can be read back.
 */
package com.cylalix.tlv;

public class TlvRecord {
	
	private String tag;
	private int length;
	private byte[]value;
	
	public void setLength(int len){
		this.length = len;
	}
	
	public void setTag(String tag){
		this.tag = tag;
	}
	
	public void setValue(byte[] value){
		this.value = value;
	}
	
	public byte[] getValue(){
		return value;
	}
	
}
