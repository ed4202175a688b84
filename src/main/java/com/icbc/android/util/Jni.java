/*
 * Declares one native method, encode, which maps three strings to one and whose body lives in
 * native code.
 */
package com.icbc.android.util;

public class Jni {
	public native String encode(String value, String verifyCode, String randomId);
}
