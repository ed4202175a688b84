/*
 * Maps a pulse width to bits for the ratio-6 case. Widths 4 to 8 give one bit, up to 15 give two,
 * and up to 20 give three. Anything shorter or longer pushes a zero and returns no bits.
 */
package cn.com.cylalix.DovilaSDKLib;

import java.util.LinkedList;

public class Decode22050Thread extends PulseDecoderThread {

	public Decode22050Thread(LinkedList queue, DecodeManager manager) {
		super(queue,manager);
		pulseBase = 6;
	}

	/**
	 * 
	 * 计算波形时间，得到该波形对应的比特封包
	 */
	@Override
	protected int computeBits(SampleFrame frame) {
		int bits = 0;
		// The width is not incremented here. For example, start 10 and end 22 give 12, which
		// yields two bits.
		int width = frame.endIndex - frame.startIndex;
		if (width < 4) {
			pushBit(0);
			bits = 0;
		} else if (width <= 8) {
			pushBit((frame.positive ? 1 : -1));
			frame.bitCount = 1;
			bits = 1;
		} else if (width <= 15) {
			pushBit((frame.positive ? 1 : -1));
			pushBit((frame.positive ? 1 : -1));
			frame.bitCount = 2;
			bits = 2;
		} else if (width <= 20) {
			pushBit((frame.positive ? 1 : -1));
			pushBit((frame.positive ? 1 : -1));
			pushBit((frame.positive ? 1 : -1));
			frame.bitCount = 3;
			bits = 3;
		} else {
			pushBit(0);
			frame.bitCount = 0;
			bits = 0;
		}
		return bits;
	}
}
