/*
 * Wraps one static audio-channel device behind static calls. initSDK stores the baud rate and
 * sample rate, creates the DecodeManager and sets state from its startDecoding result. initAudio
 * and uninitAudio start and stop AudioController and move state between 1 and -4. transceive sends
 * a command only while state is 1 and the stored rate pair passes isSupportedConfig. The setters
 * write library Config and ToneGenerator statics directly, and the pre and end buffer lengths are
 * recomputed whenever the stored baud rate changes, because they are scaled by it.
 */
package com.cylalix.dovila.sdk;

import android.os.SystemClock;

import cn.com.cylalix.DovilaSDKLib.AudioController;
import cn.com.cylalix.DovilaSDKLib.Config;
import cn.com.cylalix.DovilaSDKLib.DataUtil;
import cn.com.cylalix.DovilaSDKLib.DecodeManager;
import cn.com.cylalix.DovilaSDKLib.Log2;
import cn.com.cylalix.DovilaSDKLib.ToneGenerator;

public class DovilaApi {
  
  /**
   * Also handed to DecodeManager; initSDK and changeSampleRate change it.
   */
  private static int sampleRate=44100;
  /**
   * Set only when startDecoding returns 1. While it is false, initAudio and uninitAudio do
   * nothing; once it is true, later initSDK calls go to the change methods instead.
   */
  private static boolean initialized=false;
  /**
   * 0 and 3 are the only values isSupportedConfig accepts, and the only ones setPreLength and
   * setEndLength scale for.
   */
  private static int baudrate = 0;
  /**
   * Created by the first initSDK and then reused; changeBaudrate and changeSampleRate return false
   * while it is null.
   */
  private static DecodeManager device = null;  
  private static boolean audioActive=false;
  /**
   * -9 until initSDK succeeds, -4 after uninitAudio or a failed sample rate change.
   */
  private static int state=-9;
  /**
   * 收发命令
   * @param cmd发送命令数据
   * @param cmdLen cmd的真实长度
   * @param resBuf 接收命令数据
   * @return 接收命令的长度
   */
  public static int transceive(byte[] cmd, int cmdLen,byte[] resBuf) {
	  Log2.log("DovilaApi"," call transCommand(byte[] cmd, int cmdLen, byte[] resBuf)");
	  // Uses the stored baud rate and a 3000 ms timeout. Returns the received length, or the
	  // current state code (-9 or -4) when not ready, or -5 for an unsupported rate pair.
	  return transceiveWithBaudrate(cmd, cmdLen, resBuf, DovilaApi.baudrate, 3000L);
  }


  /**
   * Static synchronized, so it shares the class lock with changeSampleRate and changeBaudrate; a
   * running command finishes before a rate change can start.
   */
  private static synchronized int transceiveWithBaudrate(byte[] cmd, int cmdLen,
      byte[] resBuf, int baudrate, long timeout) {
	  Log2.log("DovilaApi"," call transCommand(byte[] cmd, int cmdLen,byte[] resBuf, int baudrate, long timeout)");
    // Example: before initSDK succeeds, state is -9, so -9 is returned without touching device.
    if (!isReady()){
      return state;
    }
    if (!isSupportedConfig(sampleRate, baudrate)) {
      return -5;
    }
    Log2.log("DovilaApi", "send->" + DataUtil.bytesToHexString(cmd, cmd.length));
    // The reply is written into resBuf, and its length is returned and also bounds the hex logged
    // next.
    int resLen  = device.sendCommand(cmd, cmdLen,resBuf, DovilaApi.baudrate, 3000);
    Log2.log("DovilaApi", "receive->" + DataUtil.bytesToHexString(resBuf, resLen));
    return resLen;

  }

  /*
   * Start the audio if the SDK is initialized
   * */
  public static void initAudio(){
	  Log2.log("DovilaApi"," call initAudio()");
	  if(initialized){
		  Log2.log("DovilaApi", "Do initSDK!");
		  // state is set only after start, so transceive is refused until audio is running.
		  AudioController.start();
		  state = 1;
	    }
  }
  
  
  /**
   * 
   * @param baudrate  0 或 3
   * @param samplerate    11025, 22050 或 44100
   */
  public static void initSDK(int baudrate, int samplerate) {
	  Log2.log("DovilaApi"," call initSDK("+baudrate+","+samplerate+") ");
	  // This fixed 100 ms pause runs on every call, including calls that only change rates.
	  try {
      Thread.sleep(100);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    
    if(!initialized){
    	DovilaApi.baudrate = baudrate;
        // Runs after the baud rate is stored, since the lengths are scaled by DovilaApi.baudrate.
        reapplyLengths(DovilaApi.baudrate);   
        sampleRate=samplerate;
        if (device == null) {
        	device = new DecodeManager(sampleRate);
          }
        // Any result other than 1 leaves initialized false, so the next initSDK call runs this
        // branch again and reuses the existing device.
        state= device.startDecoding (baudrate, samplerate);
        if (state ==1) {
			initialized = true;
		}
        Log2.log("DovilaApi", "init:"+initialized);
    }else{
    	// Once initialized, arguments that differ are applied through the change methods; equal
    	// ones change nothing.
    	if(DovilaApi.baudrate!=baudrate){
    		changeBaudrate(baudrate);
    	}
    	if(sampleRate!=samplerate){
    		changeSampleRate(samplerate);
    	}
    }
  }



/**
 * 设置是否带命令头
 * @param addF0Prefix
 */
  public static void setCmdPrefix(boolean addF0Prefix) {
	  Log2.log("DovilaApi"," call setCmdPrefix("+addF0Prefix+") ");
	  Config.cmdPrefix=addF0Prefix;
  }
  
  /**
   * 切换采样率
   */
  public static synchronized boolean changeSampleRate(int sampleRate) {
	  Log2.log("DovilaApi", " call changeSampleRate("+sampleRate+")");
	  boolean result=true;
	  // Audio is stopped first. On success, state goes straight back to 1 without calling
	  // initAudio.
	  uninitAudio();
	  if(device!=null){
		  // The new rate is stored before the device call, so it stays stored even if the change
		  // fails.
		  DovilaApi.sampleRate=sampleRate;
		  if(device.changeSampleRate(baudrate, sampleRate)==1){
			  state= 1;
		  }else{
			  state=-4;
			  result=false;
		  }
	  }else{
		  result=false;
	  }
	  
	  return result;
  }

  public static void uninitAudio(){
	  Log2.log("DovilaApi"," call uninitAudio()");
	  if(initialized){
		  Log2.log("DovilaApi", "Do uninitSDK!");
		  AudioController.stop();
		  device.retryCount=0;
		  // Backdates stopTime by Config.timeOut milliseconds on the elapsed-realtime clock.
		  AudioController.stopTime=SystemClock.elapsedRealtime()-Config.timeOut;
	      state=-4;
	    }
  }

  
  /**
   * 设置发送波形的最大幅度
   * @param maxAmpitude
   */
  public static void setMaxAmplitude(int maxAmpitude){
	  Log2.log("DovilaApi"," call setMaxAmplitude("+maxAmpitude+") ");
	  // The cast keeps only the low 16 bits: 40000 becomes -25536, and its negation becomes 25536.
	  ToneGenerator.setMaxAmplitude((short)maxAmpitude);
	  ToneGenerator.setMinAmplitude((short)-maxAmpitude);
  }
  
  
  /**设置是否显示log
   * 
   * @param enabled   true 显示; false 不显示
   */
  public static void setDebugMode(boolean enabled){
	  cn.com.cylalix.DovilaSDKLib.Config.debugMode = enabled;
  }

  /**
   * Example: (44100, 3) and (11025, 0) pass; (22050, 3) fails the last check; a baud rate of 1
   * fails the first.
   */
  private static boolean isSupportedConfig(int sampleRate,int baudrate){
	  boolean supported=true; 
	  if(baudrate==0||baudrate==3){
	  }else{
		  supported=false;
	  }
	  if(sampleRate==44100||sampleRate==22050||sampleRate==11025){
	  }else{
		  supported=false;
	  }	  
	  if(sampleRate!=44100 && baudrate==3){
		  supported=false;
	  } 
	  return supported;
  }

  /**
   * 设置录音取最小振幅
   * @param minAvailableAmplitude
   */
  public static void setMinAvailableAmplitude(int minAvailableAmplitude){
	  Log2.log("DovilaApi"," call setMinAvailableAmplitude("+minAvailableAmplitude+") ");
	  cn.com.cylalix.DovilaSDKLib.Config.minAvailableAmplitude = minAvailableAmplitude;
  }
  
  private static boolean isReady(){
    // Only 1 means ready; -9 and -4 are handed back to callers of transceive.
    if(state==1){
      return true;
    }

    return false;
  }

  /**
   * 设置初始缓冲区参数
   * @param size
   */
  public static void setInitBufferArgs(int size){
	  Log2.log("DovilaApi"," call setInitBufferArgs("+size+") ");
	  cn.com.cylalix.DovilaSDKLib.Config.initBufferArgs=size;
  }

  /**
   * 设置初始Track缓冲区参数
   * @param size
   */
  public static void setInitTrackBufferArgs(int size){
	  Log2.log("DovilaApi"," call setInitTrackBufferArgs("+size+") ");
	  cn.com.cylalix.DovilaSDKLib.Config.initTrackBufferArgs=size;
  }
  
  
  /**
   * 切换波特率，成功后重新计算前后长度
   */
  public static synchronized boolean changeBaudrate(int baudrate) {
     Log2.log("DovilaApi", " call changeBaudrate("+baudrate+")");
     boolean result=false;
     if(device!=null){
    	// The stored baud rate and lengths change only when the device accepts the new rate; a
    	// refusal returns false and keeps the old values.
    	if(device.changeBaudrate(baudrate,sampleRate)){
    		DovilaApi.baudrate = baudrate;
    		reapplyLengths(DovilaApi.baudrate);
    		result=true;
    	}
     }
	 return result;
  }
  
  
  
  /**
   * 设置超时时间
   * @param mSecond
   */
  public static void setTimeOut(int mSecond) {
	  Log2.log("DovilaApi"," call setTimeOut("+mSecond+")");
	  cn.com.cylalix.DovilaSDKLib.Config.timeOut=mSecond;
  }
  
  
  
  public static void setPlaybackMode(int mode) {
	  Config.playbackMode = mode;
  }
  
  
  
  /**
   *  设置文件保存模式
   */
  public static void setFileSaveMode(int fileSaveMode){
	  Log2.log("DovilaApi"," call setFileSaveMode("+fileSaveMode+")");
	  Config.fileSaveMode= fileSaveMode;
  }
  
  
  /**
   * 设置前段长度，并按当前波特率计算对应的缓冲长度
   */
  public static void setPreLength(int mSecond) {
	  Log2.log("DovilaApi"," call setPreLength("+mSecond+") ");
	  ToneGenerator.preLength = mSecond;
      if (DovilaApi.baudrate == 0) {
    	  // Integer arithmetic: a length of 100 gives 184 here and 735 in the other branch, and 10
    	  // gives 18. Any other baud rate leaves the buffer length unchanged.
    	  ToneGenerator.preBufferLength = ToneGenerator.preLength*184/100;
      } else if (DovilaApi.baudrate == 3) {
    	  ToneGenerator.preBufferLength = ToneGenerator.preLength*735/100;
      }
  }

  
  /**
   * 设置末段长度，并按当前波特率计算对应的缓冲长度
   */

  public static void setEndLength(int mSecond) {
	  Log2.log("DovilaApi"," call setEndLength("+mSecond+") ");
	  ToneGenerator.endLength = mSecond;
      if (DovilaApi.baudrate == 0) {
    	  // Scaled the same way as the buffer length in setPreLength.
    	  ToneGenerator.endBufferLength = ToneGenerator.endLength*184/100;
      } else if (DovilaApi.baudrate == 3) {
    	  ToneGenerator.endBufferLength = ToneGenerator.endLength*735/100;
      }
  }
  
  
  /**
   * Re-apply the pre and end lengths for the current baudrate
   * @param baudrate
   */
  private static void reapplyLengths(int baudrate) {
	  Log2.log("DovilaApi"," call setEncodePreLength("+baudrate+") ");
	  // Passing the stored lengths back through the setters recomputes only the buffer lengths,
	  // now for the current baud rate.
	  setPreLength(ToneGenerator.preLength);
	  setEndLength(ToneGenerator.endLength);


  }
  
}
