/*
 * Turns a queue of raw audio chunks into decoded bytes on a worker thread. run takes short arrays
 * from dataQueue, quantizes them to -1, 0 or 1, appends them to a sliding sample array and steps a
 * state machine. scanSyncHeader finds the opening pulse, swapFrames walks from pulse to pulse, and
 * computeBits turns each pulse width into polarity values in pulseWindow. parseWindow reads those
 * values as sync, data and stop patterns, addBit packs the bits into buffer, and finishFrame hands
 * the bytes to the DecodeManager. Each step runs while holding the dataQueue lock.
 */
package cn.com.cylalix.DovilaSDKLib;

import java.util.LinkedList;

/**
 * 音频信号解码
 */
public class PulseDecoderThread extends Thread {

    /**
     * Step in samples taken when no header is found; (pulseBase + 3) * 3 = 45 is the scan length
     * for both the header search and the next-pulse search.
     */
    protected static int pulseBase = 0x0000000C;

    private int lastIndex = -1;

    /**
     * Quantized samples. Indices from scanStart up to sampleEnd are loaded but not yet scanned,
     * and run moves that range to the front before each refill.
     */
    protected short[] samples = new short[8192];
    protected int scanStart = 0;
    protected int sampleEnd = 0;

    /**
     * 当前状态
     */
    protected int state = STATE_FIND_HEADER;
    protected static final int STATE_FIND_HEADER = 0;
    protected static final int STATE_SWAP_FRAMES = 1;
    protected static final int STATE_IDLE = -1;

    /**
     * The pulse just decoded and a spare object for the next one; swapFrames exchanges the two
     * references instead of copying.
     */
    protected SampleFrame curFrame = new SampleFrame();
    protected SampleFrame nextFrame = new SampleFrame();

    private String threadName = "FindThread";
    /**
     * Pending polarity values (-1, 0 or 1) taken from pulse widths; entries from windowStart up to
     * windowCount are not yet consumed.
     */
    private int[] pulseWindow = new int[6];
    protected int windowCount = 0;
    protected int windowStart = 0;
    /**
     * Decoder phase: 0 waits for a sync pattern, 1 reads data pairs, and 2 (set by addBit after
     * every fourth byte) expects another sync or a stop pattern.
     */
    protected int phase = PHASE_WAIT_SYNC;
    protected static final int PHASE_WAIT_SYNC = 0;
    protected static final int PHASE_WAIT_ETU = 1;
    /**
     * Second value of the last accepted pair or pattern; data bits are read relative to it, and 0
     * means there is none.
     */
    protected int lastETUEndWith = 0;

    /**
     * Shared with the producer and used by run as both the lock and the wait object; a producer
     * must notify on it to wake a waiting thread.
     */
    public LinkedList dataQueue = null;

    /**
     * Decoded bytes of the current frame; bufferLength counts them.
     */
    protected byte[] buffer = new byte[2048];
    protected int bufferLength = 0;

    protected int bitCount = 0;
    private int[] bits = new int[8];
    private int pushCount = 0;

    protected DecodeManager listener;

    /**
     * Resets the manager's decodeIndex, so logged positions count from the start of this thread.
     */
    public PulseDecoderThread(LinkedList queue, DecodeManager manager) {
        dataQueue = queue;
        this.listener = manager;
        this.listener.decodeIndex = 0;
    }

    /**
     * 音频信号量化
     * 大于阈值赋值为1，小于阈值赋值为-1，中间的赋值为0
     * 阈值在Config文件中
     * @param signaldata  要量化的音频数据
     */
    public static void quantize(short[] signaldata) {
        // A sample exactly equal to the threshold also becomes 0. Example with a threshold of
        // 1000: 1500 gives 1, -1200 gives -1 and 800 gives 0.
        for (int i = 0; i < signaldata.length; ++i) {
            int d;
            try {
                if (Math.abs(signaldata[i]) > Config.threshold) {
                    d = signaldata[i] > 0 ? 1 : -1;
                    signaldata[i] = (short) d;
                } else {
                    signaldata[i] = 0;
                }
            } catch (Exception e) {
                System.err.println("mCurrentIndex->" + i);
            }
        }
    }

    /**
     * 收到一个比特后调用
     */
    private void addBit(int bit) {
        // Bits are stored in arrival order and packed with the first bit as the least significant
        // one: arrivals 1,0,0,0,0,0,0,0 give 0x01.
        bits[bitCount++] = bit;
        if (bitCount >= 8) {
            int res = 0;
            for (int i = 0; i < 8; ++i) {
                res <<= 1;
                res |= bits[7 - i];
            }
            buffer[bufferLength++] = (byte) res;
            bitCount = 0;
        }
        // True only on the call that completes the 4th, 8th and later bytes, since bitCount is 0
        // only right after a byte is stored. Phase 2 then demands a sync or stop pattern before
        // more data.
        if (bufferLength != 0 && bufferLength % 4 == 0 && bitCount == 0) {
            phase = 2;
        }
    }

    /**
     * 解析并压缩common序列
     */
    private void consumeWindow() {
        // parseWindow consumes entries by moving windowStart; the loop then shifts what remains to
        // index 0 so pushBit can append again.
        parseWindow();

        int i = windowStart;
        int j = 0;
        for (; i < windowCount; ++i) {
            pulseWindow[j] = pulseWindow[i];
            j++;
        }
        windowCount -= windowStart;
        windowStart = 0;
    }

    private void onWaitFrame() {
        Log2.info(getName(), "等待帧");
        AudioController.onWaitFrame();
    }

    /**
     * common序列解码
     */
    private void parseWindow() {
        switch (phase) {
            case PHASE_WAIT_SYNC:
                if (windowCount >= windowStart + 4) {
                    int i;
                    // A sync pattern is a, a, b, -b, with a and b nonzero and a different from b.
                    // For example 1, 1, -1, 1 matches and leaves lastETUEndWith at 1.
                    for (i = windowStart; i <= windowCount - 4; ++i) {
                        if (pulseWindow[i] != 0 && pulseWindow[i] == pulseWindow[i + 1]
                                && pulseWindow[i + 2] != 0 && pulseWindow[i + 2] + pulseWindow[i + 3] == 0
                                && pulseWindow[i + 1] != pulseWindow[i + 2]) {

                            /**
                             * start
                             */
                            windowStart = i + 4;
                            lastETUEndWith = pulseWindow[i + 3];
                            Log2.debug("tag", "发现同步帧 dm.decodeIndex:" + (listener.decodeIndex + scanStart) + " current->" + scanStart);
                            phase = PHASE_WAIT_ETU;
                            break;
                        }
                    }
                    // No match: move windowStart to the last three entries, which could still
                    // start a pattern once more values arrive, then past any zeros.
                    if (phase == PHASE_WAIT_SYNC) {
                        windowStart = i;
                        while (windowStart < windowCount && pulseWindow[windowStart] == 0) {
                            ++windowStart;
                        }
                    }
                }
                break;

            case PHASE_WAIT_ETU:
                if (lastETUEndWith == 0) {//ETU的前沿为0，错误
                    onPushError("lastETUEndWith == NONE");
                } else {
                    // A data bit is a pair x, -x with x nonzero; it is 1 when x repeats the
                    // previous end value. Example: lastETUEndWith 1 and pair 1, -1 give bit 1 and
                    // end value -1; a following pair 1, -1 then gives bit 0.
                    if (windowCount - windowStart >= 2) {
                        if (pulseWindow[windowStart] != 0 && pulseWindow[windowStart + 1] + pulseWindow[windowStart] == 0) {
                            if (pulseWindow[windowStart] == lastETUEndWith) {
                                addBit(1);
                            } else {
                                addBit(0);
                            }
                            lastETUEndWith = pulseWindow[windowStart + 1];
                            windowStart += 2;
                        } else {
                            // A nonzero x not followed by -x may start a stop pattern x, y, y, -y.
                            // With fewer than four entries nothing is consumed, and the next
                            // pushBit tries again.
                            if (pulseWindow[windowStart] != 0) {
                                /**
                                 * 当前码元的前沿不为0，验证是否为停止帧
                                 */
                                if (windowCount >= windowStart + 4) {
                                    if (pulseWindow[windowStart + 2] != 0 && pulseWindow[windowStart + 2] + pulseWindow[windowStart + 3] == 0) {
                                        if (pulseWindow[windowStart + 2] == pulseWindow[windowStart + 1]) {
                                            // A stop pattern that arrives before any complete byte
                                            // is treated as an error.
                                            if (bufferLength > 0) {//结束帧
                                                finishFrame();
                                                Log2.debug("tag", "发现停止帧 dm.decodeIndex:" + (listener.decodeIndex + scanStart) + " current->" + scanStart);
                                                windowStart += 4;
                                                phase = PHASE_WAIT_SYNC;
                                            } else {
                                                onPushError("等待停止帧出错 2和3不相等");
                                            }
                                        } else {
                                            onPushError("等待停止帧出错 2和3不相等");
                                        }
                                    } else {
                                        onPushError("等待停止帧出错 3和4不相反");
                                    }
                                }
                            } else {
                                onPushError("buff none");
                            }
                        }
                    }
                }
                break;

            case PHASE_WAIT_SYNC + 2:
                // Needs four entries x, x, z, -z, where x is the negative of the previous end
                // value. A z equal to x marks a stop; any other z is a new sync that leads back to
                // reading data pairs.
                if (windowCount - windowStart >= 4) {//当当前指向的宽度已经达到4时的操作

                    if (pulseWindow[windowStart] != 0 //当前码元的前沿
                            && pulseWindow[windowStart] + lastETUEndWith == 0 //前一个码元的后沿 与 当前码元的前沿之和为零
                            && pulseWindow[windowStart + 1] == pulseWindow[windowStart]//当前码元的前沿和后沿
                            && pulseWindow[windowStart + 2] != 0 && pulseWindow[windowStart + 2] + pulseWindow[windowStart + 3] == 0) {
                        if (pulseWindow[windowStart + 1] == pulseWindow[windowStart + 2]) {//当前码元的前沿和后沿
                            Log2.debug("tag", "发现停止帧 dm.decodeIndex:" + (listener.decodeIndex + scanStart) + " current->" + scanStart);
                            finishFrame();
                        } else {
                            phase = PHASE_WAIT_ETU;
                            Log2.debug("tag", "发现同步帧 dm.decodeIndex:" + (listener.decodeIndex + scanStart) + " current->" + scanStart);
                        }
                        lastETUEndWith = pulseWindow[windowStart + 3];
                        windowStart += 4;
                    } else {
                        Log2.debug("tag", "等待下一个同步帧出错 dm.decodeIndex:" + (listener.decodeIndex + scanStart));
                        onPushError("等待同步帧/停止帧 出错 12相等 34相反 不成立 , "
                                + lastETUEndWith
                                + " " + pulseWindow[windowStart]
                                + " " + pulseWindow[windowStart + 1]
                                + " " + pulseWindow[windowStart + 2]
                                + " " + pulseWindow[windowStart + 3]
                        );
                    }
                }
                break;
        }
    }

    /**
     * With an empty buffer, goes back to header search, calling onWaitFrame when exactly one 0 bit
     * had arrived. Otherwise the bytes go to the listener, queued audio is dropped and the state
     * becomes idle so run resets the sample indices. Both paths clear the partial byte and the
     * phase.
     */
    private void finishFrame() {
        if (bufferLength == 0) {
            if (bitCount == 1) {
                if (bits[0] == 0) {
                    onWaitFrame();
                } else {
                    int position = bits[0];
                }
            }
            setState(STATE_FIND_HEADER);
        } else {
            Log2.debug("tag", "onPushDataFinish->>>buff:" + DataUtil.toHexString(buffer, bufferLength));
            /**
             * 传输结果
             */
            listener.onDataReceived(buffer, bufferLength);
            Log2.info(getName(), DebugInfo.summary());
            ++pushCount;
            dataQueue.clear();//清空dataQueue
            setState(STATE_IDLE);
        }
        bufferLength = 0;
        bitCount = 0;
        lastETUEndWith = 0;
        phase = PHASE_WAIT_SYNC;
    }

    /**
     * swap当前帧和下一帧
     */
    protected int swapFrames() {
        // Each call decodes one pulse: findPeekIndex places nextFrame after curFrame, computeBits
        // classifies its width, and a zero result sends the thread back to header search.
        DecodeProbe.beginSwap();
        if (nextFrame == null) {
            setState(STATE_FIND_HEADER);
        } else {
            int idx = findPeekIndex();
            if (idx == -1) {
                Log2.debug("FindThread", "nextPeekIndex is -1!");
                setState(STATE_FIND_HEADER);
            } else {
                if (computeBits(nextFrame) == 0) {
                    setState(STATE_FIND_HEADER);
                } else {
                    nextFrame.valid = true;
                    SampleFrame temp = curFrame;
                    curFrame = nextFrame;
                    nextFrame = temp;

                    // After the exchange, nextFrame holds the previous current frame, so scanStart
                    // moves to that frame's end.
                    scanStart = nextFrame.endIndex;
                    DecodeProbe.endSwap();
                }
            }
        }
        return 0;
    }

    /**
     * The width is endIndex minus startIndex. Below 9 or above 40 it pushes a single 0 and returns
     * 0; 9 to 17 pushes one polarity value, 18 to 30 two and 31 to 40 three, returning that count.
     * Example: width 20 on a positive frame pushes 1, 1 and returns 2.
     */
    protected int computeBits(SampleFrame f) {
        int count = f.endIndex - f.startIndex;
        if (count < 9) {
            pushBit(0);
            count = 0;
        } else if (count <= 17) {
            pushBit(f.positive ? 1 : -1);
            f.pulseCount = 1;
            count = 1;
        } else if (count < 18) {
            pushBit(0);
            f.pulseCount = 0;
            count = 0;
        } else if (count <= 30) {
            pushBit(f.positive ? 1 : -1);
            count = f.positive ? 1 : -1;
            pushBit(count);
            f.pulseCount = 2;
            count = 2;
        } else if (count <= 40) {
            pushBit(f.positive ? 1 : -1);
            pushBit(f.positive ? 1 : -1);
            count = f.positive ? 1 : -1;
            pushBit(count);
            f.pulseCount = 3;
            count = 3;
        } else {
            pushBit(0);
            f.pulseCount = 0;
            count = 0;
        }
        return count;
    }

    protected synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * Logs the partial frame, then drops it and returns to header search and phase 0.
     */
    protected void onPushError(String info) {
        {
            Log2.info(getName(), info);
            Log2.info(getName(), DebugInfo.summary());
            Log2.debug("tag", "onPushDataError->>>>>" + (listener.decodeIndex + scanStart) + "--------->");
            Log2.debug("tag", "has receive " + bufferLength + " byte, " + bitCount + " bit");
            Log2.debug("tag", "buff " + DataUtil.toHexString(buffer, bufferLength));

            Log2.debug("tag", "CRC " + DataUtil.crc(buffer, buffer.length));
            Log2.debug("tag", "------------------------------------------------------------->");
            setState(STATE_FIND_HEADER);
            bufferLength = 0;
            bitCount = 0;
            lastETUEndWith = 0;
            phase = PHASE_WAIT_SYNC;
        }
    }

    /**
     * Scans the 45 samples after curFrame.endIndex, skipping zeros, for the first run whose sign
     * matches curFrame.positive, and stops at the sample before the sign changes. On success
     * nextFrame spans that run, gets the opposite polarity flag, and curFrame's end index is
     * returned. If no run starts, or the run has not ended by the limit, it returns -1 and leaves
     * nextFrame unchanged. Example: with curFrame ending at 200, the scan covers 201..244.
     */
    protected int findPeekIndex() {
        if (curFrame == null)//未初始化，应断点查看
            return -1;
        if (!curFrame.valid)//当前帧出错（输出错误信息应记录）
            return -1;
        final int base = curFrame.endIndex;
        final int expectedPeak = base + ((pulseBase + 3) << 1) + (pulseBase + 3);
        int i = base + 1;
        int peakIndex = base;
        int nextMaxIndex = base;
        int potential = 0; // polarity of the first peak
        boolean scanZero = true;
        for (; i < expectedPeak; ++i) {//下一个码元
            int s = samples[i];
            if (Math.abs(s) == 1) {
                if (scanZero && s > 0 == curFrame.positive) {//if polar is the same as base, then start.
                    nextMaxIndex = i;
                    potential = s > 0 ? 1 : 0;
                    peakIndex = i;
                    scanZero = false;
                } else if (!scanZero) {
                    int currentPolar = s > 0 ? 1 : 0;
                    if (currentPolar != potential) {
                        peakIndex = i - 1;
                        break;
                    }
                }
            }
        }
        if (i >= expectedPeak)
            peakIndex = -1;
        else {
            nextFrame.startIndex = nextMaxIndex;
            nextFrame.endIndex = peakIndex;
            nextFrame.baseIndex = base;
            nextFrame.baseValue = samples[base];
            nextFrame.positive = !curFrame.positive;
            peakIndex = base;
        }
        return peakIndex;
    }


    /**
     * 向common队列中添加一个比特
     */
    protected void pushBit(int val) {
        // Each value is parsed at once, so the window holds only what parseWindow could not yet
        // match.
        pulseWindow[windowCount++] = val;
        consumeWindow();
    }

    /**
     * 扫描同步
     */
    protected boolean scanSyncHeader() {
        // Looks within 45 samples from scanStart for two equal nonzero samples followed by the
        // opposite sign at offset 3, 4 or 5. The check i < sampleEnd - 5 keeps i + 5 inside loaded
        // data. Example: samples 1, 1, 0, -1 from index 100 give curFrame 103..105 with positive
        // false, push 1 and -1, and set scanStart to 105. Without a match, a 0 is pushed and
        // scanStart moves on by 12.
        boolean detectStart = true;
        DecodeProbe.beginSyncScan();
        final int pos = scanStart;
        final int top = scanStart + ((pulseBase + 3) << 1) + (pulseBase + 3);
        for (int i = pos; i < top; ++i) {
            if (i < sampleEnd - 5 && samples[i] == 1 && samples[i + 1] == 1
                    && (samples[i + 3] == -1 || samples[i + 4] == -1 || samples[i + 5] == -1)) {

                curFrame.baseIndex = i + 4;
                curFrame.baseValue = samples[i + 4];
                curFrame.startIndex = i + 3;
                curFrame.endIndex = i + 5;
                curFrame.pulseCount = 1;
                curFrame.valid = true;
                curFrame.positive = false;
                pushBit(1);
                pushBit(-1);
                scanStart = i + 5;
                detectStart = false;
                break;
            } else if (i < sampleEnd - 5 && samples[i] == -1 && samples[i + 1] == -1 && (samples[i + 3] == 1 || samples[i + 4] == 1 || samples[i + 5] == 1)) {
                curFrame.baseIndex = i + 4;
                curFrame.baseValue = samples[i + 4];
                curFrame.startIndex = i + 3;
                curFrame.endIndex = i + 5;
                curFrame.pulseCount = 1;
                curFrame.valid = true;
                curFrame.positive = true;
                pushBit(-1);
                pushBit(1);
                scanStart = i + 5;
                detectStart = false;
                break;
            }
        }
        if (!detectStart) {
            // 已找到同步头
        } else {
            pushBit(0);
            scanStart += pulseBase;
        }
        DecodeProbe.endSyncScan();
        return !detectStart;
    }

    @Override
    public void run() {
        // Loops while listener.ready is true; each pass does at most one refill and one state
        // step.
        while (listener.ready) {
            synchronized (dataQueue) {
                try {
                    if (dataQueue.isEmpty() && sampleEnd - scanStart < 100) {
                        // Waits only once the loaded samples run low. A single wait with no loop;
                        // after a spurious wakeup the queue may still be empty, and the poll below
                        // is skipped.
                        dataQueue.wait();
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                int currentSample = sampleEnd - scanStart;
                // Unread samples are moved to index 0 before refilling. decodeIndex accumulates the
                // dropped offset so that the log positions stay absolute.
                if (currentSample < 100) {//如果未扫描的采样少于100个，移动采样并载入新数据
                    DecodeProbe.beginRefill();
                    listener.decodeIndex += scanStart;

                    for (int currentCycleStartSample = scanStart, i = 0; currentCycleStartSample < sampleEnd; ++currentCycleStartSample, ++i) {
                        samples[i] = samples[currentCycleStartSample];
                    }

                    // curFrame's indices move with the samples, so findPeekIndex still finds its
                    // end.
                    curFrame.baseIndex -= scanStart;
                    curFrame.startIndex -= scanStart;
                    curFrame.endIndex -= scanStart;
                    sampleEnd -= scanStart;
                    scanStart = 0;

                    short[] d;
                    try {
                        if (!dataQueue.isEmpty()) {
                            d = (short[]) dataQueue.poll();
                            DataUtil.formatSamples(d, 0, d.length);
                            quantize(d);//音频量化
                            // Samples that do not fit in the 8192-slot array are discarded.
                            int count = Math.min(d.length, samples.length - sampleEnd);
                            System.arraycopy(d, 0, samples, sampleEnd, count);
                            sampleEnd += count;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // After a failed refill, the pass ends before the state step.
                        continue;
                    }
                    DecodeProbe.endRefill();
                }
                switch (state) {
                    case STATE_FIND_HEADER: {
                        if (scanSyncHeader()) {
                            setState(STATE_SWAP_FRAMES);
                        }
                        break;
                    }
                    case STATE_SWAP_FRAMES: {//音频解码
                        swapFrames();
                        break;
                    }
                    // Set after a delivered frame; the next frame starts with an empty sample
                    // array.
                    case STATE_IDLE: {
                        Log2.debug(getName(), "解码开始,重置index");
                        scanStart = 0;
                        sampleEnd = 0;
                        listener.decodeIndex = 0;
                        setState(STATE_FIND_HEADER);
                        break;
                    }
                }
            }
        }
        Log2.info("findThread", "findThread exit!");
    }

}
