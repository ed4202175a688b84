/*
 * Implements the external-reader interface for a headphone-jack reader driven through
 * DovilaSDK.transCommand. Before any device command, each method checks through AudioManager that
 * a wired headset is plugged in. That check needs the static context set by registerReceiver or
 * initAudio; without it the methods return null or false. The static STATUS flag gates sendApdu:
 * initReader sets it on a 90 00 reply, and closeCard clears it. Replies arrive in 300-byte
 * buffers, end in two status bytes, and are returned as lowercase hex.
 */
package com.icbc.mpay.seadpater.extreader.impl;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import cn.com.cylalix.DovilaSDKLib.DovilaSDK;

import com.icbc.mpay.seadpater.extreader.IExtReaderAdpter;
import com.icbc.mpay.util.InitUtils;
import com.cylalix.tlv.TlvParser;
import com.cylalix.tlv.TlvRecord;

public class ExtReaderAdapter implements IExtReaderAdpter {

	private static final String TAG = "ExtReaderAdapter";
	/**
	 * Until registerReceiver or initAudio sets this, every headset check fails.
	 */
	private static Context context;
	private static InitUtils utils = null;
	private static boolean STATUS = false;

	/**
	 * Pads with a literal '0' so that each byte gives two digits. Null input gives an empty
	 * string.
	 */
	private static String bytesToHexString(byte[] src) {
		if (src != null) {
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0, j = src.length; i < j; i++) {
				if ((src[i] & 0xff) < 0x10) {
					stringBuffer.append('0');
				}
				stringBuffer.append(Integer.toHexString(src[i] & 0xff));
			}
			return stringBuffer.toString();
		} else {
			return "";
		}
	}
	
	/**
	 * Works like Arrays.copyOfRange: to may go past the end, and the extra bytes stay zero.
	 * Example: length 4, from 2, to 6 gives 4 bytes, the last two zero. from > to throws
	 * IllegalArgumentException, and a from outside 0 to length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static byte[] copyOfRange(byte[] original, int from, int to) {
		  if (from > to) {
		    throw new IllegalArgumentException();
		  }
		  int originalLength = original.length;
		  if (from < 0 || from > originalLength) {
		    throw new ArrayIndexOutOfBoundsException();
		  }
		  int newLength = to - from;
		  int copyLength = Math.min(newLength, originalLength - from);
		  byte[] copy = new byte[newLength];
		  System.arraycopy(original, from, copy, 0, copyLength);
		  return copy;
		}

	private String getDeviceInfoByCmd(byte[] cmd) {

		TlvParser apduDecoder = new TlvParser(
				new byte[] { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 });

		byte[] resCode = new byte[300];
		int retLen = DovilaSDK.transCommand(cmd, cmd.length, resCode);
		// The reply needs more than the two status bytes and must end in 90 00. The status is
		// stripped, the rest is parsed as TLV, and the first record's value is returned as hex;
		// any other reply gives null.
		if (retLen > 2) {
			if (resCode[retLen - 2] == (byte) 0x90
					&& resCode[retLen - 1] == (byte) 0) {
				byte[] respt = new byte[retLen - 2];
				System.arraycopy(resCode, 0, respt, 0, retLen - 2);
				TlvRecord[] rel = apduDecoder.parse(respt);
				if (rel != null && rel.length > 0) {
					return bytesToHexString(rel[0].getValue());
				}
			}
		}
		return null;
	}

	private static IExtReaderAdpter instance = null;

	public static IExtReaderAdpter getInstance() {
		if (instance == null) {
			instance = new ExtReaderAdapter();
		}
		return instance;
	}

	private boolean isAudioWireHeadsetOn() {
		if (context != null) {
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			if (am.isWiredHeadsetOn()) {
				Log.d(TAG, "检测到耳机插入");
				return true;
			} else {
				Log.d(TAG, "未检测到耳机");
				return false;
			}
		} else {
			return false;
		}
	}

	public static void main(String[] args) {

	}

	/**
	 * Null, empty or odd-length text gives null; otherwise each pair is parsed in base 16.
	 */
	private static byte[] str2bytes(String hexstr) {// hexStr要转换成字节码的字符串
		byte[] bytes = null;

		if (null != hexstr && 0 != hexstr.length()
				&& 0 == hexstr.length() % 2) {
			bytes = new byte[hexstr.length() / 2];
			StringBuffer buffer = new StringBuffer(hexstr);
			for (int i = 0; i < buffer.length() - 1; i += 2) {
				String sub = hexstr.substring(i, i + 2);
				bytes[i / 2] = (byte) Integer.parseInt(sub, 16);
			}
		}
		return bytes;
	}

	private static boolean switchStatus() {
		// initReader sends this before the reader command. It returns true only for a reply of at
		// least two bytes ending in 90 00.
		byte[] cmd = new byte[] { (byte) 0xf0, (byte) 0xf0, 0x01, 0x01, 0x00 };

		byte[] resCode = new byte[300];
		Integer resLen = DovilaSDK.transCommand(cmd, cmd.length, resCode);
		if (resLen < 2) {
			return false;
		}
		if (resCode[resLen - 2] == (byte) 0x90 && resCode[resLen - 1] == (byte) 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String cardATR() {
		if (isAudioWireHeadsetOn()) {
			byte[] cmd = new byte[] { (byte) 0xf0, (byte) 0xc2, 0x00, 0x00, 0x00 };

			byte[] resCode = new byte[300];
			Integer resLen = DovilaSDK.transCommand(cmd, cmd.length, resCode);
			if (resLen < 2) {
				return null;
			}
			// The whole reply, status bytes included, is returned as hex.
			return bytesToHexString(copyOfRange(resCode, 0, resLen));
		} else {
			return null;
		}
	}

	@Override
	public boolean closeCard() {
		if (isAudioWireHeadsetOn()) {
			byte[] cmd = new byte[] { (byte) 0xf0, 0x06, 0x00, 0x00, 0x00 };

			byte[] resCode = new byte[300];
			Integer resLen = DovilaSDK.transCommand(cmd, cmd.length, resCode);
			if (resLen < 2) {
				return false;
			}
			if (resCode[resLen - 2] != (byte) 0x90
					|| resCode[resLen - 1] != (byte) 0) {
				return false;
			} else {
				// Clearing STATUS makes sendApdu refuse commands until initReader succeeds again.
				STATUS = false;
				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	public String sendApdu(String sApdu) {

		// Commands are refused unless the last initReader succeeded and no closeCard has succeeded
		// since.
		if (!STATUS) {
			Log.d(TAG, "无法通讯,设备通讯已关闭");
			return null;
		} else {
			if (isAudioWireHeadsetOn()) {
				Log.d(TAG, "检查到耳机孔已插入");
				byte[] resCode = new byte[300];
				byte[] cmd = str2bytes(sApdu);
				Integer resLen = DovilaSDK.transCommand(cmd, cmd.length,
						resCode);
				if (resLen < 2) {
					return null;
				}
				byte[] tmp = new byte[resLen];
				System.arraycopy(resCode, 0, tmp, 0, resLen);
				return bytesToHexString(tmp);
			} else {
				return null;
			}
		}
	}

	@Override
	public boolean isCardConnected() {
		if (isAudioWireHeadsetOn()) {
			byte[] cmd = new byte[] { (byte) 0xf0, 0x02, 0x02, 0x00, 0x00 };

			byte[] resCode = new byte[300];
			Integer resLen = DovilaSDK.transCommand(cmd, cmd.length, resCode);
			// A connected card gives exactly three reply bytes: a non-zero first byte, then 90 00.
			if (resLen != 3) {
				return false;
			}
			if (resCode[resLen - 2] == (byte) 0x90
					&& resCode[resLen - 1] == (byte) 0 && resCode[0] != (byte) 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public String getAdapterVersion() {
		return "V1.00.00.R512";
	}

	@Override
	public String getAdapterName() {
		if (isAudioWireHeadsetOn()) {
			byte[] cmd = new byte[] { (byte) 0xfe, (byte) 0x01, (byte) 0x01,
					(byte) 0x03, (byte) 0x00 };
			return getDeviceInfoByCmd(cmd);
		} else {
			return null;
		}
	}

	@Override
	public String getDeviceVersion() {
		if (isAudioWireHeadsetOn()) {
			byte[] cmd = new byte[] { (byte) 0xfe, (byte) 0x01, (byte) 0x01,
					(byte) 0x04, (byte) 0x00 };
			return getDeviceInfoByCmd(cmd);
		} else {
			return null;
		}
	}

	@Override
	public boolean initReader() {
		// switchStatus must succeed first, and then the same f0 c2 command that cardATR sends must
		// end in 90 00. Any failed step leaves STATUS false.
		if (isAudioWireHeadsetOn() && switchStatus()) {

			byte[] resCode = new byte[300];
			byte[] cmd = new byte[] { (byte) 0xf0, (byte) 0xc2, 0x00, 0x00, 0x00 };
			int resLen = DovilaSDK.transCommand(cmd, cmd.length, resCode);
			if (resLen < 2) {
				STATUS = false;
				return false;
			}

			if (resCode[resLen - 2] == (byte) 0x90
					&& resCode[resLen - 1] == (byte) 0) {
				STATUS = true;
				return true;
			}
		}
		STATUS = false;
		return false;
	}

	@Override
	public void registerReceiver(Context context, Handler hd) {
		this.context = context;
		// An existing InitUtils is unregistered before a new one is built with the new context and
		// handler.
		if (utils == null) {
			utils = new InitUtils(context, hd);
		} else {
			unRegisterReceiver();
			utils = new InitUtils(context, hd);
		}
	}

	@Override
	public void unRegisterReceiver() {
		// Exceptions from unregistering are ignored, and utils keeps its old value.
		try {
			if (utils != null) {
				utils.unRegisteReceiver();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public boolean initAudio(Context context) {
		this.context = context;
		try {
			// DovilaSDK.release runs only when handleHeadSet(context, true) returns true. Any
			// exception gives false.
			if (DovilaSDK.handleHeadSet(context, true)) {
				DovilaSDK.release();
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean uninitAudio() {
		try {
			DovilaSDK.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean releaseResource() {
		try {
			// This uses the stored context, so it relies on an earlier registerReceiver or
			// initAudio.
			DovilaSDK.handleHeadSet(context, false);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
