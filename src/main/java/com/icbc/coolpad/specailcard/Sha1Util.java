package com.icbc.coolpad.specailcard;

import java.security.MessageDigest;

public class Sha1Util {
	private static ICBCApplication app = ICBCApplication.getInstance();
	
	/**
	 * Returns the lowercase hex SHA-1 of the trimmed UTF-8 text, 40 characters long. A null input
	 * throws. Any digest error gives an empty string.
	 */
	public static String sha1Hex(String inStr){
		String sha1 = "";  
		StringBuffer md5StrBuff = new StringBuffer();
		inStr = inStr.trim();
		  
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(inStr.getBytes("UTF-8"));
		    
		    byte[] digest = md.digest();  
		    
		    for (int i = 0; i < digest.length; i++) {  
		        sha1 = Integer.toHexString(0xFF & digest[i]);  
		        // Pads single-digit bytes so that each byte takes two characters; 0x0a gives "0a".
		        if (sha1.length() == 1) {  
		            md5StrBuff.append("0").append(sha1);  
		        } else {  
		        	md5StrBuff.append(sha1);  
		        }  
		    }  
		} catch (Exception e) {
		}
		
		return md5StrBuff.toString();
	}

}
