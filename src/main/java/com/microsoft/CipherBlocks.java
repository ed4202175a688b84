package com.microsoft;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

public class CipherBlocks {
			
	    /** 
	     * 按 RSA 块长度分段加密，结果拼接为 Hex 字符串
	     */  
	    public static String encrypt(String message,Cipher cipher,int rsaKeyLength) {
	    	
	       try{
	         // PKCS#1 v1.5 padding costs 11 bytes per block, so a 1024-bit key takes at most 128 -
	         // 11 = 117 bytes of input.
	         int splitLength = rsaKeyLength/8-11;
	         // Blocks are cut between characters so that each holds at most splitLength bytes of
	         // getBytes (the platform charset); multi-byte characters make a block shorter.
	         String[] datas = splitBlocks(message,splitLength); 

	         String mi = "";  
	         for (String string : datas) {  
	             // Each block's ciphertext is appended as uppercase hex with no separator, so each
	             // block adds keyLength/4 characters.
	             mi += toHex(cipher.doFinal(string.getBytes()));  
	         }  
	     
	      
	         return mi; }
	         catch (Exception e) {
	     		e.printStackTrace();
	            }
	         // Any failure yields null rather than a partial string.
	         return null; 
	         
	    }
	    /** 
	     * 字节数组转成Hex字符串
	     * @param bytes 需要转换的byte数组 
	     * @return  转换后的Hex字符串 
	     */  
	    private static String toHex(byte[] bytes) {  
	        char[] value = new char[bytes.length*2];
	        for (int i = 0; i < bytes.length; i++) {  
	            // High nibble first; for byte 0x3C this gives '3' then 'C'.
	            char l = (char) ((bytes[i] & 0xf0) >> 4 & 0x0f);  
	            value[i*2] = 
	                    (char) ((l > 9) ? ('A' + (l - 10)) : ('0' + l));  
	            l = (char) (bytes[i] & 0x0f);  
	            value[i*2+1] = 
	                    (char) ((l > 9) ? ('A' + (l - 10)) : ('0' + l));  
	        }  
	        return new String(value);  
	    }  
	  
	    /** 
	     * 分割字符串 
	     * @param message 原始字符串 
	     * @param length 分割长度 
	     * @return 分割后的字符串数组
	     */  
	    private static String[] splitBlocks(String message, int length) {  
	    	// Example: length 10 with block size 4 gives two full blocks plus a last block of 2
	    	// characters, while "密码" (3 bytes each in UTF-8) gives one block per character; an
	    	// empty message gives an empty array.
	    	List<String> blocks = new ArrayList<String>();  
	        int start = 0;  
	        for (int i = 0; i < message.length(); i = message.offsetByCodePoints(i, 1)) {  
	            if (message.substring(start, message.offsetByCodePoints(i, 1)).getBytes().length > length) {  
	                blocks.add(message.substring(start, i));  
	                start = i;  
	            }  
	        }  
	        if (start < message.length()) {  
	            blocks.add(message.substring(start));  
	        }  
	         
	        return blocks.toArray(new String[0]);  
	    }     

}
