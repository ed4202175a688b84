package com.cylalix.tlv;

import java.util.ArrayList;
import java.util.List;

/******************************
 * Parses TLV formatted data whose tags are
 * single bytes from the list given to the constructor.
 *****************************/
public class TlvParser {

	private byte[] tags;
	
	public TlvParser(byte[] tags){
		this.tags = tags;
	}
	
	/**
	 * Stops at the first unknown tag or truncated entry and returns the records parsed so far.
	 * Empty input gives an empty array.
	 */
	public TlvRecord[] parse(byte[] datas){
		List<TlvRecord> recordList = new ArrayList<TlvRecord>();
		
		int begin = 0;
		while(begin < datas.length){
			byte code = datas[begin];
			
			boolean known = false;
			for(int i =0; i < tags.length; ++i){
				if(code == tags[i]){
					known = true;
					break;
				}
			}
			if(!known || begin + 1 >= datas.length){
				break;
			}
			
			//get the field's length.
			int length = datas[++begin] & 0xFF;
			// The value must fit in the bytes after the length byte.
			if(length > datas.length - begin - 1){
				break;
			}
			
			//copy the value to array
			byte[] values = new byte[length];
			System.arraycopy(datas, ++begin, values, 0, length);
			
			//add the record to list
			TlvRecord record = new TlvRecord();
			record.setValue(values);
			// The tag is the signed decimal of the byte, so 0x9F becomes "-97".
			record.setTag(code+"");
			record.setLength(length);
			recordList.add(record);
			
			//to the next record
			begin += length;
		}
		
		return recordList.toArray(new TlvRecord[]{});
		
	}
}
