/*
 * Turns hex request strings into framed byte sequences and modulates them into 16-bit mono PCM
 * audio at 44100 Hz for playback through an AudioTrack. start() builds the sine tables once, takes
 * the buffer size and zero-padding counts from Build.MODEL, and starts a PlaybackLoop thread.
 * send() encodes each bit as one of four 16-sample sine tables through writeByte. sendReset()
 * instead builds level-shifted two-symbols-per-bit samples through modulateByte. Both queue arrays
 * in pendingBuffers and clear silent last; the loop thread then writes them to the track, returns
 * to idle and notifies the listener. stop() ends the loop and releases the track so a later
 * start() can rebuild it.
 */
package com.icbc.mpay.driver;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Package-private fields are read and written by PlaybackLoop on its own thread. The modulation
 * state (lastBit for send, lastSymbol/phase/lastPhase for sendReset) carries over between calls,
 * so bytes are encoded relative to what was queued before.
 */
public final class FskModulator
{

    /**
     * Each tone table holds sampleRate / toneFrequency / 2 / 2 samples, which is 44100 / 689 = 64,
     * then 32, then 16 with integer division, and starts at sin(0).
     */
    private short[] lowTone;
    private short[] lowToneInverted;
    private short[] highTone;//**保存高频正弦采样*/
    private short[] highToneInverted;

    /**
     * Used both for the AudioTrack rate and, in modulateByte, divided by symbolLength to give
     * 44100 / 4410 = 10 samples per symbol.
     */
    private int sampleRate = 44100;//**音频的采样率*/
    private int toneFrequency = 689;//**音频的频率*/
    private int symbolLength = 4410;//**码元速率*/

    /**
     * Set only after all four tables are filled, so the tables are built at most once per instance
     * even across stop/start.
     */
    private boolean tablesReady = false;//**FSK采样表是否已生成*/
    /**
     * Never reset by send(), so the tone chosen for the first bit of a frame depends on the last
     * bit of the previous frame.
     */
    private int lastBit = 0;//**上一个发送的比特*/
    /**
     * Count of zero bytes sent before each frame; the trailing zero count is derived from it in
     * send() and sendReset().
     */
    private int leadingZeros = 0;

    /**
     * send() adds references to the four shared tone tables, one per bit. sendReset() adds one new
     * 160-sample array per byte. PlaybackLoop clears the list after writing it.
     */
    List<short[]> pendingBuffers = new ArrayList<short[]>();//**待播放的音频缓冲*/
    PlaybackListener listener;//**回调通知*/
    /**
     * While true, PlaybackLoop writes idleBuffer instead of pendingBuffers.
     */
    boolean silent = true;//**是静音*/
    boolean stopped = false;//**停止标志*/
    /**
     * Stays in 0..255; see send() for how it cycles.
     */
    private int sequence = 0;//**请求编号*/
    private boolean useSequence = true;
    AudioTrack track;
    /**
     * Multiplies the AudioTrack minimum buffer size; 0 until start() sets it.
     */
    private int bufferMultiplier = 0;
    /**
     * Zero-filled by Java array initialization, so writing it plays silence.
     */
    short[] idleBuffer;//**空闲时写入数组*/
    private Thread playerThread;
    private Runnable worker;//**循环写入*/
    /**
     * Base levels for modulateByte. With the largest offset of 7600 the samples stay within short
     * range: 24575 + 7600 = 32175 and -24576 - 7600 = -32176.
     */
    private static short lowLevel = -24576;//**音频低电平值*/
    private static short highLevel = 24575;//**音频高电平值*/

    /**
     * Recomputed before every symbol in modulateByte: true after a 0 symbol, false after a 1
     * symbol.
     */
    private boolean phase = true;//**高频初始定义为同向**/
    private int lastSymbol = 0;//**上一个码元**/
    /**
     * Compared with phase to choose between the bare-level and the +4000 offset sample ramps.
     */
    private boolean lastPhase = false;//**上次是同相还是反向，false为反向，true为同向**/

    public FskModulator(PlaybackListener listener)
    {
        // The same Runnable is reused for every thread start() creates, so it must not keep
        // per-run state.
        worker = new PlaybackLoop(this);
        this.listener = listener;
    }

    /**
     * Called by PlaybackLoop after it has written a batch.
     */
    public final void setIdle()
    {
        silent = true;
    }
    public final void start(Context context)
    {
        //**初始化音频采样数列*/
        if(!tablesReady)
        {
            // 44100 / 689 / 2 / 2 = 16 samples per table.
            int i = sampleRate / toneFrequency / 2 / 2;
            String s = Build.MODEL;
            // Case-insensitive match of the device model picks the track buffer multiplier (2, 4,
            // 6, 8 or 10); any other model gets 1.
            if(s.equalsIgnoreCase("HUAWEI P6-T00") || s.equalsIgnoreCase("GT-S7568") || s.equalsIgnoreCase("ZTE-U V960") || s.equalsIgnoreCase("M030") || s.equalsIgnoreCase("VS950 4G") || s.equalsIgnoreCase("C8650") || s.equalsIgnoreCase("GT-S5838") || s.equalsIgnoreCase("GT-N8000"))
            {
                bufferMultiplier = 2;
            } else
            if(s.equalsIgnoreCase("U8818") || s.equalsIgnoreCase("HUAWEI U9508") || s.equalsIgnoreCase("HTC One S") || s.equalsIgnoreCase("HTC ADR6410LVW"))
            {
                bufferMultiplier = 10;
            } else
            if(s.equalsIgnoreCase("HUAWEI HN3-U01") || s.equalsIgnoreCase("HUAWEI Y300-0000") || s.equalsIgnoreCase("HUAWEI G510-0010") || s.equalsIgnoreCase("HUAWEI G525-U00") || s.equalsIgnoreCase("HUAWEI C8950D") || s.equalsIgnoreCase("H30-U10") || s.equalsIgnoreCase("M045") || s.equalsIgnoreCase("MI 3") || s.equalsIgnoreCase("MI 3C") || s.equalsIgnoreCase("MI 3W") || s.equalsIgnoreCase("MI 2S") || s.equalsIgnoreCase("MI 2") || s.equalsIgnoreCase("MI 1S"))
            {
                bufferMultiplier = 4;
            } else
            if(s.equalsIgnoreCase("Nexus S") || s.equalsIgnoreCase("8150"))
            {
                bufferMultiplier = 8;
            } else
            if(s.equalsIgnoreCase("HUAWEI C8825D") || s.equalsIgnoreCase("U9200") || s.equalsIgnoreCase("HUAWEI C8815") || s.equalsIgnoreCase("LG-P705") || s.equalsIgnoreCase("HUAWEI C8813") || s.equalsIgnoreCase("HUAWEI C8813Q"))
            {
                bufferMultiplier = 6;
            } else
            {
                bufferMultiplier = 1;
            }
            // Models listed here get 5 leading zero bytes, one further model gets 10, and every
            // other model gets 3.
            if(s.equalsIgnoreCase("HUAWEI C8815") || s.equalsIgnoreCase("HUAWEI U9508") || s.equalsIgnoreCase("M045") || s.equalsIgnoreCase("SCH-I699I") || s.equalsIgnoreCase("HTC One S") || s.equalsIgnoreCase("HTC ADR6410LVW") || s.equalsIgnoreCase("8150") || s.equalsIgnoreCase("VS950 4G") || s.equalsIgnoreCase("SCH-I739"))
                leadingZeros = 5;
            else
            if(s.equalsIgnoreCase("Lenovo K900"))
                leadingZeros = 10;
            else
                leadingZeros = 3;
            lowTone = new short[i];
            this.highTone = new short[i];
            highToneInverted = new short[i];
            lowToneInverted = new short[i];
            // Phase step for four times toneFrequency: 2π·689·4/44100 ≈ 0.3927 rad, so 16 steps
            // cover ≈ 6.283 rad, almost one full cycle, since 689·64 = 44096.
            float f = (float)(6.2831853071795862D * toneFrequency * 2D * 2D / sampleRate);
            float f1 = 0.0F;
            for(int j = 0; j < this.highTone.length; )
            {
                // Scaling by 32767 keeps every sample within short range, so negating a sample in
                // the inverted tables cannot overflow.
                short word1 = (short)(32767F * (float)Math.sin(f1));
                f1 += f;
                this.highTone[j] = word1;
                // The short and byte casts leave j unchanged while it stays below 128, which holds
                // for a 16-entry table.
                j = (short)(j + 1);
                j = (byte)j;
            }

            for(int k = 0; k < highToneInverted.length; k++)
                highToneInverted[k] = (short)-this.highTone[k];

            // Half the step (≈ 0.1963 rad), so the 16 samples of the low tone span about π, half a
            // cycle.
            f = (float)(6.2831853071795862D * toneFrequency * 2D / sampleRate);
            f1 = 0.0F;
            for(int l = 0; l < lowTone.length; l++)
            {
                short word2 = (short)(32767F * (float)Math.sin(f1));
                f1 += f;
                lowTone[l] = word2;
                l = (byte)l;
            }

            for(int i1 = 0; i1 < lowToneInverted.length; i1++)
                lowToneInverted[i1] = (short)-lowTone[i1];

            tablesReady = true;
        }
        // Runs only when no track and thread exist, so a second start() without stop() changes
        // nothing here.
        if(track == null && playerThread == null)
        {
            // The new loop plays silence until something is queued. stopped is cleared so the new
            // thread does not exit at once after an earlier stop().
            silent = true;
            stopped = false;
            int j = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // The stream buffer is the platform minimum times bufferMultiplier, e.g. exactly the
            // minimum on unlisted models.
            track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferMultiplier * j, AudioTrack.MODE_STREAM);
            // The idle array length equals the minimum buffer size value, so each idle write
            // queues that many silent samples.
            idleBuffer = new short[j];
            // The track is playing before the thread starts writing to it.
            track.play();
            playerThread = new Thread(worker);
            playerThread.start();
        }
    }

    public final void send(String request)
    {
        // Number of whole bytes in the hex string; with an odd length the last character is not
        // sent.
        int n = request.length() / 2;
        String binaryString = ProtocolUtils.hexToBinary(request);
        // Holds the bytes covered by the CRC: the two length bytes, the two check bytes, the
        // sequence byte, then the n payload bytes. The leading zeros and the 2/221 start bytes are
        // not included.
        int[] byteBuffer = new int[n + 5];
        for(int i = 0; i < leadingZeros; i++)
            writeByte(0);

        // Start marker bytes 2 and 221 follow the leading zeros.
        writeByte(2);
        writeByte(221);
        // The length counts the payload plus the sequence byte, low byte first. For "A1B2", n = 2,
        // so the bytes are 3 and 0.
        byteBuffer[0] = (n + 1) % 256;
        byteBuffer[1] = (n + 1) / 256 % 256;
        writeByte(byteBuffer[0]);
        writeByte(byteBuffer[1]);
        // Check bytes are the length bytes XORed with the start markers. For the example, 3 ^ 2 =
        // 1 and 0 ^ 221 = 221.
        byteBuffer[2] = byteBuffer[0] ^ 2;
        writeByte(byteBuffer[2]);
        byteBuffer[3] = byteBuffer[1] ^ 221;
        writeByte(byteBuffer[3]);
        int j;
        // Incremented before use, so the first frame carries 1. Once 255 is sent the counter is
        // set to 0, so sent values cycle 1..255. With useSequence false the current value is
        // repeated.
        if(useSequence)
            j = ++sequence;
        else
            j = sequence;
        byteBuffer[4] = j;
        writeByte(byteBuffer[4]);
        sequence = sequence != 255 ? sequence : 0;
        for(int k = 0; k < n; k++)
        {
            // Each payload byte is taken from 8 consecutive characters of the binary string,
            // starting at 8·k.
            int i1 = ProtocolUtils.binaryToInt(binaryString.substring(k << 3, (k + 1) << 3));
            byteBuffer[k + 5] = i1;
            writeByte(i1);
        }
        // The CRC is sent low byte first, then the end marker 3.
        int l = ProtocolUtils.crc16(byteBuffer);
        writeByte(l % 256);
        writeByte(l / 256 % 256);
        writeByte(3);
        int j1;
        // Trailing zero bytes are leadingZeros - 2 (1 for 3, 3 for 5), but only one when
        // leadingZeros is 10.
        if(leadingZeros == 10)
        {
            writeByte(0);
        } else
        {
            for(j1 = 0; j1 < leadingZeros - 2; j1++)
                writeByte(0);

        }
        // Cleared only after every buffer is queued, because PlaybackLoop writes and then clears
        // pendingBuffers as soon as silent is false.
        silent = false;
    }

    /**
     * Same frame layout and sequence handling as send(), but each byte goes through modulateByte.
     * Trailing zeros are always leadingZeros - 2, so 8 when leadingZeros is 10.
     */
    public final void sendReset(String request)
    {
        int n = request.length() / 2;
        String binaryString = ProtocolUtils.hexToBinary(request);
        int[] byteBuffer = new int[n + 5];
        for(int i = 0; i < leadingZeros; i++)
            modulateByte(0);

        modulateByte(2);
        modulateByte(221);
        byteBuffer[0] = (n + 1) % 256;
        byteBuffer[1] = (n + 1) / 256 % 256;
        modulateByte(byteBuffer[0]);
        modulateByte(byteBuffer[1]);
        byteBuffer[2] = byteBuffer[0] ^ 2;
        modulateByte(byteBuffer[2]);
        byteBuffer[3] = byteBuffer[1] ^ 221;
        modulateByte(byteBuffer[3]);
        int j;
        if(useSequence)
            j = ++sequence;
        else
            j = sequence;
        byteBuffer[4] = j;
        modulateByte(byteBuffer[4]);
        sequence = sequence != 255 ? sequence : 0;
        for(int k = 0; k < n; k++)
        {
            int i1 = ProtocolUtils.binaryToInt(binaryString.substring(k << 3, (k + 1) << 3));
            byteBuffer[k + 5] = i1;
            modulateByte(i1);
        }

        int l = ProtocolUtils.crc16(byteBuffer);
        modulateByte(l % 256);
        modulateByte(l / 256 % 256);
        modulateByte(3);
        for(int j1 = 0; j1 < leadingZeros - 2; j1++)
            modulateByte(0);

        // Restores the field initial values after the frame, so every sendReset frame starts from
        // the same modulation state. lastBit, used by send(), is left alone.
        lastSymbol = 0;
        phase = true;
        lastPhase = false;
        silent = false;
    }

    /**
     * Appends one table per bit, MSB first. A bit equal to the one before uses the high tone (full
     * cycle, polarity kept) and a changed bit the low tone (half cycle, polarity flipped), so the
     * polarity always equals the last bit sent. The inverted tables continue the waveform without a
     * jump once the polarity is flipped.
     */
    private void writeByte(int data)
    {
        for(int i = 7; i >= 0; i--)
        {
            int j = data >> i & 1;
            if(lastBit == 0)
                if(j == 0){
                    lastBit = j;
                    pendingBuffers.add(highTone);
                } else{
                    lastBit = j;
                    pendingBuffers.add(lowTone);
                }
            else if(j == 0) {
                lastBit = j;
                pendingBuffers.add(lowToneInverted);
            } else {
                lastBit = j;
                pendingBuffers.add(highToneInverted);

            }
        }
    }

    /**
     * Builds one new array per byte: 8 bits × 2 symbols × 10 samples = (44100 / 4410 · 2) << 3 =
     * 160 samples, filled by index in order.
     */
    private void modulateByte(int data) {
        // Allocate buffer
        short buf[] = new short[sampleRate / symbolLength * 2 << 3];

        // Initialize index
        int index = 0;

        int symbol[];
        // Write out all eight bits of byte
        for(int i = 7; i >= 0; i--) {

            // Calculate value of bit
            int bit = data >> i & 1;

            // Each bit becomes a pair of symbols
            symbol = new int[2];
            // Bit 0 becomes symbols 0 then 1 and bit 1 becomes 1 then 0, so every bit changes
            // level at its midpoint.
            if(bit == 0) {
                symbol[0] = 0;
                symbol[1] = 1;
            } else if (bit == 1) {
                symbol[0] = 1;
                symbol[1] = 0;
            }

            // Fill buffer with data
            for(int j = 0; j < symbol.length; j++)
            {
                // Uses the previous symbol, so the first symbol of a frame (lastSymbol 0) is in
                // phase.
                if(lastSymbol == 0)
                    phase = true;//**同相**/
                else
                if(lastSymbol == 1)
                    phase = false;//**反相**/
                lastSymbol = symbol[j];//**记录此次码元**/
                // Writes 10 samples per symbol; k selects the offset for each one.
                for(int k = 0; k < sampleRate / symbolLength; k++)
                {
                    // A 1 symbol lies above highLevel and a 0 symbol below lowLevel, moving 400
                    // further out per sample. When lastPhase equals phase the ramp starts 4000
                    // out: for a 1 symbol, k = 0 gives 28575 and k = 9 gives 32175.
                    if(phase)//**同相**/
                    {
                        if(lastPhase)//**上次是同相**/
                            switch(k)
                            {
                                case 0:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 4000) : (short)(lowLevel - 4000);
                                    break;

                                case 1:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 4400) : (short)(lowLevel - 4400);
                                    break;

                                case 2:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 4800) : (short)(lowLevel - 4800);
                                    break;

                                case 3:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 5200) : (short)(lowLevel - 5200);
                                    break;

                                case 4:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 5600) : (short)(lowLevel - 5600);
                                    break;

                                case 5:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 6000) : (short)(lowLevel - 6000);
                                    break;

                                case 6:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 6400) : (short)(lowLevel - 6400);
                                    break;

                                case 7:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 6800) : (short)(lowLevel - 6800);
                                    break;

                                case 8:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 7200) : (short)(lowLevel - 7200);
                                    break;

                                case 9:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 7600) : (short)(lowLevel - 7600);
                                    break;
                            }
                        else//**同相,但是上次是反相**/
                            switch(k)
                            {
                                // When the phase has just changed, the first sample is the bare
                                // level, e.g. 24575 for a 1 symbol.
                                case 0:
                                    buf[index++] = symbol[j] == 1 ? highLevel : lowLevel;
                                    break;

                                case 1:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 400) : (short)(lowLevel - 400);
                                    break;

                                case 2:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 800) : (short)(lowLevel - 800);
                                    break;

                                case 3:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 1200) : (short)(lowLevel - 1200);
                                    break;

                                case 4:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 1600) : (short)(lowLevel - 1600);
                                    break;

                                case 5:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 2000) : (short)(lowLevel - 2000);
                                    break;

                                case 6:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 2400) : (short)(lowLevel - 2400);
                                    break;

                                case 7:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 2800) : (short)(lowLevel - 2800);
                                    break;

                                case 8:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 3200) : (short)(lowLevel - 3200);
                                    break;

                                case 9:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 3600) : (short)(lowLevel - 3600);
                                    break;
                            }
                    } else//**反相,上次是同相**/
                        if(lastPhase)
                            switch(k)
                            {
                                case 0:
                                    buf[index++] = symbol[j] == 1 ? highLevel : lowLevel;
                                    break;

                                case 1:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 400) : (short)(lowLevel - 400);
                                    break;

                                case 2:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 800) : (short)(lowLevel - 800);
                                    break;

                                case 3:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 1200) : (short)(lowLevel - 1200);
                                    break;

                                case 4:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 1600) : (short)(lowLevel - 1600);
                                    break;

                                case 5:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 2000) : (short)(lowLevel - 2000);
                                    break;

                                case 6:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 2400) : (short)(lowLevel - 2400);
                                    break;

                                case 7:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 2800) : (short)(lowLevel - 2800);
                                    break;

                                case 8:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 3200) : (short)(lowLevel - 3200);
                                    break;

                                case 9:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 3600) : (short)(lowLevel - 3600);
                                    break;
                            }
                        else//**反相,前一个码元也是反相**/
                            switch(k)
                            {
                                case 0:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 4000) : (short)(lowLevel - 4000);
                                    break;

                                case 1:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 4400) : (short)(lowLevel - 4400);
                                    break;

                                case 2:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 4800) : (short)(lowLevel - 4800);
                                    break;

                                case 3:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 5200) : (short)(lowLevel - 5200);
                                    break;

                                case 4:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 5600) : (short)(lowLevel - 5600);
                                    break;

                                case 5:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 6000) : (short)(lowLevel - 6000);
                                    break;

                                case 6:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 6400) : (short)(lowLevel - 6400);
                                    break;

                                case 7:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 6800) : (short)(lowLevel - 6800);
                                    break;

                                case 8:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 7200) : (short)(lowLevel - 7200);
                                    break;

                                case 9:
                                    buf[index++] = symbol[j] == 1 ? (short)(highLevel + 7600) : (short)(lowLevel - 7600);
                                    break;
                            }
                    // Updated after every sample, so from the second sample of a symbol on
                    // lastPhase equals phase. Only the first sample compares against the previous
                    // symbol's phase.
                    lastPhase = phase;//**保存此次的相位**/
                }
            }
        }
        // Add buffer to set of pending buffers
        pendingBuffers.add(buf);
    }

    /**
     * Setting true makes PlaybackLoop return at its next check, but unlike stop() the track is not
     * released.
     */
    public final void setStopped(boolean stopped)
    {
        this.stopped = stopped;
    }

    public final void setUseSequence(boolean useSequence)
    {
        this.useSequence = useSequence;
    }

    /**
     * Does nothing unless start() has created both the track and the thread.
     */
    public final void stop()
    {
        if(track != null && playerThread != null)
        {
            // Set before the track is released so the loop exits instead of writing further. The
            // later nulling lets the next start() build a new track and thread.
            stopped = true;
            track.stop();
            track.flush();
            track.release();
            track = null;
            playerThread = null;
        }
    }
}
