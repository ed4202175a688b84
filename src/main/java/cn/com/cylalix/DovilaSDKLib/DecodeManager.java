/*
 * Runs a request and response over audio. sendCommand frames a command, optionally tagged with the
 * sequence counter, adds a CRC, encodes it into samples and hands them to the sender thread. It
 * then blocks in waitResponse, which polls the state and status fields. onDataReceived checks each
 * reply's CRC and id, and either stores it or requests a retry. startDecoding must run first so
 * the sender, receiver and decoder threads exist. changeSampleRate and changeBaudrate later
 * replace the decoder.
 */
package cn.com.cylalix.DovilaSDKLib;

import android.os.SystemClock;

import java.util.LinkedList;

public class DecodeManager {
  /**
   * This counter is static, so all managers share it. It is incremented after each finished wait
   * and wraps as a byte: 0x7F + 1 becomes 0x80.
   */
  private static byte frameCount = 0x00;
  
  public int retriesLeft = 0;
  public int retryCount = 0;
  /**
   * Status values: 0 means nothing is pending, -1 means the reply timed out (set while state is
   * 0), and 2 means a resend is due after a bad frame.
   */
  public int status = 0;
  /**
   * State values: 0 waiting, 1 frame stored, -3 empty delivery, -1 stop, 3 retries used up, 4
   * waiting after a timeout resend.
   */
  public int state = 0;
  public int decodeIndex = 0;
  private byte[] frameBuffer = new byte[260]; // 包含两字节CRC
  private int dataLength;
  public boolean ready = true;
  public Object lock = new Object();
  
  public LinkedList sampleQueue = new LinkedList();
  private PulseDecoderThread decodeThread = null;
  private SendThread sender = new SendThread(this);
  private ReceiveThread receiver = new ReceiveThread(this);
  private ToneGenerator toneGen = new ToneGenerator();
  private int sampleRate;
  private int rateIndex = 0;
  private short[] commandSamples = null;
  private byte[] lastCommandBytes = null;
  
  public DecodeManager(int sampleRate){
    Log2.info("DecodeManager", "create DM!" + this );
    this.sampleRate = sampleRate;
  }
  private void sendSamples(short[] samples){
    AudioController.lastSendTime = SystemClock.elapsedRealtime();
    setStatus(0);
    sender.setPendingFrame(samples);
  }
  /**
   * Loops until state becomes 1, -3 or -1. It returns the copied payload length on success and -3
   * otherwise, and it sleeps only while state is 0.
   */
  private int waitResponse(byte[] outBuf, int offset) {
    int retCode = -3;
    while (true) {
      if (state == 0) {
        // 检查是否超时
        if ((SystemClock.elapsedRealtime() - AudioController.lastSendTime) > Config.timeOut) {
          setStatus(-1);
        }
        try {
          Thread.sleep(10);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      } else if (state == -3) {
        retCode = -3;
        break;
      } else if (state == 1) {// 通信成功
        // dataLength already excludes the CRC, and offset removes the sequence prefix. For
        // example, a 10-byte reply gives 8, and then 6 bytes are copied from frameBuffer[2].
        dataLength = dataLength - offset;
        System.arraycopy(frameBuffer, offset, outBuf, 0, dataLength);
        retCode = dataLength;
        break;
      } else if (state == -1) {
        decodeThread.dataQueue.clear();
        if(isReceiverWaiting()){
          decodeThread.setState(-1);
          Log2.info("DecodeManager", "Transcommand TimeOut!\r\n*************************************");
        }
        break;
      } else if (state == 3) {
        if (isReceiveTimedOut()) { 
          setState(-1);
        } 
      } else if(state == 4){
        if(isReceiveTimedOut()){
          setState(0);
        }
      }
      if(status == -1){
        // Timeout retries happen only when sequence ids are on. Without them, one timeout ends the
        // exchange through state 3.
        if(Config.sequenceEnabled && retryCount > 0){
          reloadAudio();
          Log2.info("DecodeManager", "通信超时   剩余重发次数:" + retryCount);
          retryCount--;
          sendSamples(commandSamples);
          setState(4);
        }else{
          setState(3);
          setStatus(0);
          Log2.info("DecodeManager", "通讯超时");
        }
      }else if (status == 2) {
        if (isReceiveTimedOut()) {
          // 接收上下线程阻塞
          setStatus(0);
          resendSamples();
        }
      }
    }
    frameCount = (byte) (frameCount + 0x01);
    return retCode;
  }
  private boolean isDecoderStopped(){
    return (decodeThread == null) || decodeThread.getState() == Thread.State.TERMINATED;
  }
  private boolean isReceiverWaiting(){
    return receiver.getState() == Thread.State.WAITING;
  }
  private boolean isReceiveTimedOut() {
    return ((receiver.getResult() == -1) && (receiver.getState() == Thread.State.WAITING));
  }
  /**
   * Shares retryCount with the timeout path, so one command's five retries cover both bad frames
   * and timeouts.
   */
  private void retryOrFail(){
    reloadAudio();
    if (retryCount > 0) {
      Log2.info("DecodeManager", " 剩余重发次数:" + retryCount);
      retryCount--;
      setStatus(2);
    } else {
      setState(3);
      setStatus(0);
      Log2.info("DecodeManager", "通讯失败");
    }
  }
  private void reloadAudio(){
    // Audio restarts only when exactly three retries remain. With the 5 that sendCommand sets,
    // this happens once, on the third retry.
    if (retryCount == 3) {
      synchronized (AudioController.audioLock) {
        Log2.info("DecodeManager", "重启音频.....");
        try {
          AudioController.stopAudio();
        Log2.info("DecodeManager", "卸载完毕.....");
        Thread.sleep(10);
        Log2.info("DecodeManager", "准备启动.....");
        AudioController.startAudio();
        Log2.info("DecodeManager", "启动完毕.....");
          Thread.sleep(10);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }
  public int getStatus() {
    return status;
  }
  /**
   * Returns -5 if no decoder fits the rate pair, -4 if interrupted while waiting for the threads
   * to settle, otherwise the configure result.
   */
  public int startDecoding(int rateIndex, int sampleRate){
    int retCode = 0;
    // The sampleRate argument is not stored. Encoding keeps using the rate given to the
    // constructor or to changeSampleRate.
    retCode = AudioController.configure(sampleRate);
              sender.start();
              sender.refreshTrack();
              receiver.start();
              decodeThread = DecodeFactory.create(sampleRate, rateIndex, sampleQueue,this);
              // The sender and receiver have already been started when this returns -5.
              if (decodeThread == null) {
                Log2.debug("DecodeManager", "不支持当前波特率和采样率组合!");
                return -5;
              }
              decodeThread.start();
              // Waits at most 10 ms per check, 30 ms in all, for the sender to reach TIMED_WAITING
              // and the receiver BLOCKED. It proceeds whatever state they reach.
              synchronized(this) {
                try {
                  if (sender.getState() != Thread.State.TIMED_WAITING) {
                    this.wait(10);
                  }
                  if (receiver.getState() != Thread.State.BLOCKED) {
                    this.wait(10);
                  }
                  if(receiver.getState() != Thread.State.BLOCKED){
                    this.wait(10);
                  }
                } catch (InterruptedException e) {
                  e.printStackTrace();
                  retCode = -4;
          }
        }
        return retCode;
  }
  
  /**
   * The last two bytes of the frame are the CRC. The method always returns 0; the outcome is
   * passed through state or status for waitResponse.
   */
  public synchronized int onDataReceived(final byte[] outBuf, final int len) {
    if (outBuf != null && len > 0) {
      StringBuffer buffer = new StringBuffer();
      buffer.append(outBuf);
      Log2.debug("DecodeManager", "接收到数据: length = " + len + ",data = " + DataUtil.toHexString(outBuf, len));
      // 1、检查CRC是否正确
      if (!DataUtil.checkCrc(outBuf, len)) {
        Log2.debug("DecodeManager", "crc check false");
        retryOrFail();
      }
      // 2、检查序号是否正确
      else if (Config.sequenceEnabled && !DataUtil.checkSendId(frameCount, outBuf)) {
        Log2.debug("DecodeManager", "sendId check false");
        retryOrFail();
      }
      else {
        // 将数据拷贝到缓存中
        System.arraycopy(outBuf, 0, frameBuffer, 0, len);
        dataLength = len - 2;
        setState(1);
      }
    } else {
      Log2.debug("DecodeManager", "outBuf is null");
      // Null or empty input ends the current wait with -3 at once, with no retry.
      setState(-3);
    }
    return 0;
  }
  
  public int sendCommand(byte[] cmdBytes, int cmdLen, byte[] outBuf, int rateIndex, int reTry){
    retriesLeft = 0;
    setState(0);
    setStatus(0);
    retryCount = 5;
    this.rateIndex = rateIndex;
    int offset = 0;
    byte[] sendBytes = null;
    // Offset 2 makes waitResponse skip the first two reply bytes.
    if(Config.sequenceEnabled){
      sendBytes = DataUtil.addSendId(cmdBytes, cmdLen, frameCount);
      offset = 2;
    }else{
      sendBytes = new byte[cmdLen];
      System.arraycopy(cmdBytes, 0, sendBytes, 0, cmdLen);
    }
    byte[] sentBuf = DataUtil.appendCrc(sendBytes, sendBytes.length);
    Log2.debug("DecodeManager", "sendCommand:" + DataUtil
            .toHexString(sentBuf,sentBuf.length));
    lastCommandBytes = sentBuf;
    // Kept so that a timeout retry can replay the same samples. A CRC or id retry uses
    // resendSamples instead.
    commandSamples = toneGen.encode(sentBuf,sampleRate, rateIndex);
    Log2.debug("DecodeManager", " transcommand : resetTime");
    AudioController.lastSendTime = SystemClock.elapsedRealtime();
    SampleSink.prepare(cmdLen, rateIndex);
    sender.setPendingFrame(commandSamples);
    return waitResponse(outBuf, offset);
  }
  
  public void setStatus(int status) {
    this.status = status;
  }

  public synchronized int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  /**
   * Sets ready to false, then every 100 ms queues a 300-sample zero frame and wakes the decoder,
   * until that thread has ended on its own. After 3000 ms, about 30 tries, it returns false and
   * leaves ready false.
   */
  public boolean changeBaudrate(int rate, int sampleRate) {
    this.ready = false;
    long startTime = SystemClock.elapsedRealtime();
    short[] nullFrame = new short[300];
    while (true) {
      synchronized (this.sampleQueue) {
        this.sampleQueue.add(nullFrame);
        this.sampleQueue.notify();
      }
      if (isDecoderStopped()) {
        this.ready = true;
        // ready becomes true even when no decoder fits the pair; in that case the ended decoder
        // stays in decodeThread.
        PulseDecoderThread newThread = DecodeFactory.create(sampleRate, rate, sampleQueue, this);
        if(newThread != null){
          decodeThread = newThread;
          decodeThread.start();
          return true;
        }else{
          Log2.debug("DecodeManager", "不支持当前波特率和采样率组合!");
        }
        return false;

      } else {
        if ((SystemClock.elapsedRealtime() - startTime) > 3000) {
          break;
        }
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
    Log2.debug("DecodeManager", "waiting to long to changeBaudrate!");
    return false;
  }
  
  /**
   * Returns the result of configure. Only a result of 1 leads to the track refresh, buffer reset,
   * rate update and decoder swap, and a failed swap does not change the returned value.
   */
  public int changeSampleRate(int rateIndex, int sampleRate){
    int flag = AudioController.configure(sampleRate);
    if(flag == 1){
      if(sender != null){
        sender.refreshTrack();
      }
      if(receiver != null){
        if(receiver.getBuffer() != null){
          receiver.getBuffer().reset();
        }
      }
      this.sampleRate = sampleRate;
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      if(changeBaudrate(rateIndex, sampleRate)){
        Log2.debug("DecodeManager", "切换采样率成功!");
      }else{
        Log2.debug("DecodeManager", "切换采样率失败!");
      }
    }else{
      Log2.debug("DecodeManager", "切换采样率失败!");
    }
    return flag;
     
  }
  
  /**
   * Sends samples from toneGen.generate rather than the stored command samples, and restarts the
   * response timer.
   */
  public void resendSamples(){
    if(toneGen != null){
      short[] tmpSamples = toneGen.generate(rateIndex, sampleRate);
      AudioController.lastSendTime = SystemClock.elapsedRealtime();
      sender.setPendingFrame(tmpSamples);
    }
  }
}
