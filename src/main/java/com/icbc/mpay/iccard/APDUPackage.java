/*
 * Parses a byte stream of length-prefixed command records into CommandAPDU objects and appends
 * them to apduList. Each record is a two-byte length, that many command bytes, one count byte, and
 * then that many two-byte response codes, which are stored as uppercase hex strings. apduList is
 * never cleared, so repeated unPack calls accumulate records.
 */
package com.icbc.mpay.iccard;

import com.icbc.mpay.util.UtilsService;

import java.util.ArrayList;
import java.util.List;

public class APDUPackage {

	private List apduList = new ArrayList();
	
	/**
	 * Demo that parses a fixed stream, prints each command and its codes, and reports whether
	 * "6A88" is among them.
	 */
	public static void main(String[] args) {
		APDUPackage a = new APDUPackage();
		byte[] b = UtilsService.str2Bcd("001584820000108F359392BAD59E9FE88D40DCF2322618019000000780F24002024F000290006A88000780F22002024F000290006A88");
		a.unPack(b);
		List l = a.getApduList();
		for (int i = 0; i < l.size(); i++) {
			CommandAPDU c = (CommandAPDU)l.get(i);
			System.out.println(UtilsService.convertArraytoString(c.getBuffer(), ""));
			List ll = c.getRespCodeList();
			for (int j = 0; j < ll.size(); j++) {
				System.out.println(ll.get(j));
			}
			if (c.containsRespCode("6A88"))
				System.out.println("find 6A88");
		}
	}

	public List getApduList() {
		return apduList;
	}

	public void setApduList(List apduList) {
		this.apduList = apduList;
	}

	/**
	 * The loop continues while more than two bytes remain after startIndex. A truncated record
	 * makes arraycopy throw, and the method otherwise always returns true.
	 */
	public boolean unPack(byte[] b) {
		int i, startIndex = 0;
		while (b.length > startIndex + 2) {
			byte[] l = new byte[2];
			System.arraycopy(b, startIndex, l, 0, 2);
			int length = UtilsService.bytes2int(l);
			startIndex = startIndex + 2;
			
			byte[] apdu = new byte[length];
			System.arraycopy(b, startIndex, apdu, 0, length);
			startIndex = startIndex + length; 		
			// The command array becomes the CommandAPDU's buffer directly, with its length set to
			// the declared record length.
			CommandAPDU c = new CommandAPDU(apdu);
							
			// The count byte says how many two-byte codes follow this command.
			int respCodeNum = b[startIndex];
			startIndex = startIndex + 1;
			List list = new ArrayList();
			for (i = 0; i < respCodeNum; i++) {
				byte[] arr = new byte[2];
				System.arraycopy(b, startIndex, arr, 0, 2);				
				// Uppercasing matters because containsRespCode compares exactly, so a query such
				// as "6A88" matches only uppercase entries.
				list.add(UtilsService.convertArraytoString(arr, "").toUpperCase());
				startIndex = startIndex + 2;
			}
			c.setRespCodeList(list);
			apduList.add(c);
		}
					
		return true;
	}
}
