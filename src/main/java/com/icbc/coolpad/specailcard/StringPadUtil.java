package com.icbc.coolpad.specailcard;

public class StringPadUtil {
	
	/**
	 * Builds a string of size copies of padChar; a negative size throws.
	 */
	private static String repeatChar(int size, char padChar) {
	    if (size < 0) {
	        throw new IndexOutOfBoundsException("Cannot pad a negative amount: " + size);
	    }
	    final char[] buf = new char[size];
	    for (int i = 0; i < buf.length; i++) {
	        buf[i] = padChar;
	    }
	    return new String(buf);
	}
	
	public static String padLeft(String str, int size, char padChar) {
		if (str == null) {
	        return null;
	    }
	    // pads is how many characters are missing. Null input returns null, and input already at
	    // or over size comes back unchanged.
	    final int pads = size - str.length();
	    if (pads <= 0) {
	        return str; // returns original String when possible
	    }
	    // Above 8192 pad characters the String overload is used instead of a single char array.
	    return (pads > 8192 ? padLeft(str, size, String.valueOf(padChar)) : repeatChar(pads, padChar).concat(str));
	}
	
	public static String padLeft(String str, int size, String padStr) {
	    if (str == null) {
	        return null;
	    }
	    // A null or empty pad string falls back to one space.
	    if (isEmpty(padStr)) {
	        padStr = " ";
	    }
	    final int padLen = padStr.length();
	    final int strLen = str.length();
	    final int pads = size - strLen;
	    if (pads <= 0) {
	        return str; // returns original String when possible
	    }
	    // A single-character pad string of up to 8192 characters goes through the char overload.
	    if (padLen == 1 && pads <= 8192) {
	        return padLeft(str, size, padStr.charAt(0));
	    }

	    if (pads == padLen) {
	        return padStr.concat(str);
	    } else if (pads < padLen) {
	        // A pad string longer than needed is cut from its start. padLeft("7", 3, "abc") gives
	        // "ab7".
	        return padStr.substring(0, pads).concat(str);
	    } else {
	        final char[] padding = new char[pads];
	        final char[] padChars = padStr.toCharArray();
	        for (int i = 0; i < pads; i++) {
	            // The pad string repeats cyclically. padLeft("7", 6, "ab") gives "ababa7".
	            padding[i] = padChars[i % padLen];
	        }
	        return new String(padding).concat(str);
	    }
	}

   /**
    * <p>Checks if a String is empty ("") or null.</p>
    *
    * @param str  the String to check, may be null
    * @return <code>true</code> if the String is empty or null
    */
   public static boolean isEmpty(String str) {
       return str == null || str.length() == 0;
   }
}
