/*
 * Returns the SHA-1 digest of a trimmed string's UTF-8 bytes as 40 lowercase hex characters.
 */
package com.icbc.coolpad.specailcard;

import java.security.MessageDigest;

public class Sha1Util {
	private static ICBCApplication app = ICBCApplication.getInstance();
	
	public static String sha1Hex(String inStr){
		String byteHex = "";  
		StringBuffer hexBuff = new StringBuffer();
		// Trimming runs before the try, so a null input throws; a failure inside the try happens
		// before anything is appended, so an empty string is returned.
		inStr = inStr.trim();
		  
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(inStr.getBytes("UTF-8"));
		    
		    byte[] digest = md.digest();  
		    
		    for (int i = 0; i < digest.length; i++) {  
		        byteHex = Integer.toHexString(0xFF & digest[i]);  
		        // toHexString drops a leading zero, so byte 0x0A gives "a", which is padded to
		        // "0a" to keep two digits per byte.
		        if (byteHex.length() == 1) {  
		            hexBuff.append("0").append(byteHex);  
		        } else {  
		        	hexBuff.append(byteHex);  
		        }  
		    }  
		} catch (Exception e) {
		}
		
		return hexBuff.toString();
	}

}
