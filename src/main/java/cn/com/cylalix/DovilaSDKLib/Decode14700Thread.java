/*
 * Turns each measured pulse width into zero to three bits for the ratio-3 case. It also overrides
 * the frame swap so that a frame is kept only when it yields at least one bit.
 */
package cn.com.cylalix.DovilaSDKLib;

import java.util.LinkedList;

public class Decode14700Thread extends PulseDecoderThread {

	public Decode14700Thread(LinkedList queue, DecodeManager manager) {
		super(queue,manager);
		pulseBase = 3;
	}

	// 比较前后两帧
	@Override
	protected int swapFrames() {
		DecodeProbe.markStart();
		int peakIndex = findPeekIndex();
		if (peakIndex == -1) {
			setState(STATE_FIND_HEADER);
			return 0;
		}
		// A width outside every range yields zero bits, which sends the decoder back to searching
		// for a header.
		int bits = computeBits(nextFrame);
		if (bits == 0) {
			setState(STATE_FIND_HEADER);
			return 0;
		} else {
			nextFrame.valid = true;
			SampleFrame temp = curFrame;
			curFrame = nextFrame;
			nextFrame = temp;
			// After the swap, nextFrame holds the previous current frame, so scanning resumes from
			// that frame's end index.
			scanStart = nextFrame.endIndex;
		}
		DecodeProbe.markEnd();
		return 0;
	}

	/**
	 * 
	 * 计算波形时间，得到该波形对应的比特封包
	 */
	@Override
	protected int computeBits(SampleFrame frame) {
		int bits = 0;
		int width = frame.endIndex - frame.startIndex;
		// The width counts both end indices. For example, start 5 and end 10 give 6, which falls
		// in the two-bit range.
		width += 1;
		DebugInfo.record(String.valueOf(width) + "/" + windowCount
				+ "/" + windowStart);
		if (width <= 4) {
			pushBit((frame.positive ? 1 : -1));
			frame.bitCount = 1;
			bits = 1;
		} else if (width <= 7) {
			pushBit((frame.positive ? 1 : -1));
			pushBit((frame.positive ? 1 : -1));
			frame.bitCount = 2;
			bits = 2;
		} else if (width <= 11) {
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
