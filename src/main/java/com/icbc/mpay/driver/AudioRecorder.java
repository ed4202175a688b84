/*
 * Captures 44.1 kHz mono 16-bit microphone audio for a JNIDecodeFilter through two worker threads,
 * built from RecordTask and DecodeTask objects that are given this instance and can reach its
 * package-visible flags and sampleQueue. The calls are meant to run in order: construct, start to
 * build the AudioRecord and threads, startRecording and stopRecording as often as needed, then
 * release. start sets stopRequested to true, and only startRecording clears it.
 * ProtocolUtils.enqueue adds sample blocks to sampleQueue.
 */
package com.icbc.mpay.driver;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class AudioRecorder {

    private Runnable recordTask = new RecordTask(this);
    private Runnable decodeTask = new DecodeTask(this);

    boolean decodeFinished = false;
    boolean idle = true;

    public final void init() {
        this.decodeFilter.setInit();
    }

    public final void resetFirstData() {
        this.decodeFilter.initIsFirstData();
    }

    public final boolean startRecording() {
        // Recording starts only on an initialized recorder.
        if (audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
            stopRequested = false;
            audioRecord.startRecording();
            decodeFilter.setAnalysis();
            idle = false;
            return true;
        }
        return false;
    }

    public final void stopRecording() {
        stopRequested = true;
        idle = true;
    	if (audioRecord != null) {
    		if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
	    	    // 先停止录音
		        audioRecord.stop();
    		}
    	}
    	// Clearing the queue drops any samples captured before the stop.
    	sampleQueue.clear();
    }

    boolean releasing = false;

    AudioRecord audioRecord = null;
    private Thread recordThread = null;
    boolean stopRequested = true;
    int minBufferSize = 0;
    JNIDecodeFilter decodeFilter = null;
    ProtocolUtils protocol = new ProtocolUtils(this);
    BlockingQueue sampleQueue = new LinkedBlockingQueue();
    private Thread decodeThread = null;

    public final void start() {
    	// Returns if any of the three resources already exists, so a second start does nothing
    	// until release clears them.
    	if (audioRecord != null || recordThread != null || decodeThread != null) {
    		return;
    	}
    	// The buffer size is the platform minimum for these settings, and the recorder uses the
    	// same rate, channel and encoding.
    	minBufferSize = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize);
        decodeFilter.setDiffVal(2000);
        // start recording task
        recordThread = new Thread(recordTask);
        releasing = false;
        stopRequested = true;
        recordThread.start();
        // start decoding task
        decodeThread = new Thread(decodeTask);
        decodeFinished = false;
        idle = true;
        decodeThread.start();
	}
    
    public final void release() {
    	// Runs only when all three resources exist; afterwards they are null again, so start can
    	// build them anew.
    	if (audioRecord == null || decodeThread == null || recordThread == null) {
    		return;
    	}
        stopRequested = true;
        releasing = true; // 标志资源回收中
        decodeFinished = true;
    	if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
	    	// 先停止录音
		    audioRecord.stop();
    	}
		audioRecord.release();
		audioRecord = null;
        decodeThread = null;
        recordThread = null;
        sampleQueue.clear();
        System.gc();
    }
    
    /**
     * The decode filter is made here, before start, because start, init and resetFirstData all
     * call it.
     */
    public AudioRecorder(IReceiveDataCallBack callback) {
    	this.decodeFilter = new JNIDecodeFilter(callback);
    }
}
