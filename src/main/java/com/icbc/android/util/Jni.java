package com.icbc.android.util;

public class Jni {
	public native String encode(String arg1, String arg2, String arg3);
}
