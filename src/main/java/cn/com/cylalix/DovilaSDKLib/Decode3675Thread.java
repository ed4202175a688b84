/*
 * Maps pulse widths to bits for the ratio-12 case. It pushes the frame's sign once, twice or three
 * times for widths up to 16, 28 and 40.
 */
package cn.com.cylalix.DovilaSDKLib;

import java.util.LinkedList;

public class Decode3675Thread extends PulseDecoderThread {

	public Decode3675Thread(LinkedList queue, DecodeManager manager) {
		super(queue, manager);
		pulseBase = 12;
	}

	@Override
	protected int computeBits(SampleFrame frame) {
		// For example, start 0 and end 30 give width 30, which is past the two-bit limit of 28, so
		// three bits are pushed.
		int width = frame.endIndex - frame.startIndex;
		int bits = 0;
		DebugInfo
				.record(String.valueOf(width) + "/" + windowCount + "/" + windowStart);
		if (width <= 16) {
			pushBit((frame.positive ? 1 : -1));
			frame.bitCount = 1;
			bits = 1;
		} else if (width < 16) {
			pushBit(0);
			frame.bitCount = 0;
			bits = 0;
		} else if (width <= 28) {
			pushBit((frame.positive ? 1 : -1));
			pushBit((frame.positive ? 1 : -1));
			frame.bitCount = 2;
			bits = 2;
		} else if (width <= 40) {
			pushBit((frame.positive ? 1 : -1));
			pushBit((frame.positive ? 1 : -1));
			pushBit((frame.positive ? 1 : -1));
			frame.bitCount = 3;
			bits = 3;
		} else {
			// Widths above 40 push a zero and report no bits.
			pushBit(0);
			frame.bitCount = 0;
			bits = 0;
		}
		return bits;
	}
}
