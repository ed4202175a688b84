/*
 * Picks a pulse decoder from the sample rate and a baud selector, and returns null when no decoder
 * fits the pair.
 */
package cn.com.cylalix.DovilaSDKLib;

import java.util.LinkedList;

class DecodeFactory {

	public static PulseDecoderThread create(int samplerate,int baudrate, LinkedList queue, DecodeManager manager) {
		PulseDecoderThread thread = null;
		int ratio;
		switch (baudrate) {
		case 0:
			// This is integer division. A rate of 44100 gives 12 and 22050 gives 6, matching the
			// pulseBase of Decode3675Thread and Decode22050Thread.
			ratio = samplerate / 3675;
			break;
		case 3:
			// For example, 44100 / 14700 = 3, which selects Decode14700Thread.
			ratio = samplerate / 14700;
			break;
		default:
			return thread;
		}
		switch (ratio) {
		case 3: {
			Log2.debug("DecodeFactory", "create D14700 thread!");
			thread = new Decode14700Thread(queue, manager);
		}
			break;
		case 6: {
			Log2.debug("DecodeFactory", "create D22050 thread!");
			thread = new Decode22050Thread(queue, manager);
		}
			break;
		case 12: {
			Log2.debug("DecodeFactory", "create D3675 thread!");
			thread = new Decode3675Thread(queue, manager);
		}
			break;
		default:
			break;
		}
		return thread;
	}
}
