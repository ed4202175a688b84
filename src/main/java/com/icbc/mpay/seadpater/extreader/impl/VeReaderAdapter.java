/*
 * Drives a card reader plugged into the headset jack by sending hex-string commands and waiting
 * for their replies. sendCommand hands each string to FskModulator, and then it polls the shared
 * state field until that field reaches a final value or timeoutMs runs out. It retries failed
 * attempts and returns the text collected in response. initAudio checks that a headset with a
 * microphone is plugged in, and initDevice then picks a send mode and a handshake string from the
 * phone model. initDevice sets opened only when the handshake and a follow-up command both
 * succeed. The card and query methods build five-byte commands, pass them through transceive and
 * sendApdu, and check the status bytes of the reply. Until opened is true they return false or an
 * empty string, and uninitAudio does an orderly shutdown only when stage shows the last command
 * finished.
 */
package com.icbc.mpay.seadpater.extreader.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.icbc.mpay.driver.AudioRecorder;
import com.icbc.mpay.driver.FskModulator;
import com.icbc.mpay.driver.IReceiveDataCallBack;
import com.icbc.mpay.driver.PlaybackListener;
import com.icbc.mpay.driver.ProtocolUtils;
import com.icbc.mpay.driver.ReceiveStatus;
import com.icbc.mpay.seadpater.extreader.IExtReaderAdpter;
import com.icbc.mpay.util.CommonMethods;
import com.icbc.mpay.util.UtilsService;

/**
 * Every command method blocks its calling thread inside sendCommand until a reply arrives, an
 * error state is set or the wait runs out, and all of them read and write the same fields without
 * locking.
 */
public class VeReaderAdapter
  implements IExtReaderAdpter
{
  /**
   * Created lazily by getInstance and then shared by every caller of that method.
   */
  private static IExtReaderAdpter instance = null;
  
  /**
   * Set only when initDevice's handshake and follow-up both succeed; it gates every card and query
   * method and makes a second initDevice call return true at once.
   */
  boolean opened = false;
  /**
   * 1 makes sendCommand use send and 0 makes it use sendReset; initDevice picks the value from the
   * phone model or manufacturer.
   */
  private int sendMode = 1;
  /**
   * When it holds one of "31" to "39" and the reply is "01", sendCommand treats that success as a
   * failure and retries; it is cleared after each attempt is judged.
   */
  String pendingCode = "";
  /**
   * While either running or enabled is false, sendCommand stops waiting and returns an empty
   * string.
   */
  boolean running = true;
  /**
   * Wait per attempt in sendCommand; initDevice lowers it to 1000, 1500 or 2000 for the handshake
   * and uninitAudio to 3000, and both set it back to 5000.
   */
  private int timeoutMs = 5000;
  boolean enabled = true;
  /**
   * Set to 0 when a command starts, 1 part way through a two-step exchange and 2 when the exchange
   * is done; uninitAudio does an orderly shutdown only when it is 2.
   */
  private int stage = 0;
  
  /**
   * Rotation index for initDevice's handshake, cycling 0, 1, 2 and back to 0 across calls; any
   * successful sendCommand sets it back to 0.
   */
  int retryCount = 0;
  
  FskModulator readerDriver = null;
  AudioRecorder transport = null;
  
  /**
   * Holds the reply text of the current attempt; sendCommand empties it before each send, so text
   * from an earlier attempt is never returned.
   */
  StringBuffer response = new StringBuffer();
  /**
   * Shared between the sender and whatever reports progress; sendCommand's wait ends only on
   * Success, Error, LENGTHERROR or its own NoResponse timeout.
   */
  ReceiveStatus state = ReceiveStatus.Idle; //接收状态，默认为空闲
  
  /**
   * Both callbacks receive this adapter, and as field initialisers they exist before the
   * constructor body hands them to the driver and recorder.
   */
  private IReceiveDataCallBack dataCallback = new ReceiveDataCallback(this);
  private HeadsetReceiver receiver;
  private HandlerThread mHandlerThread;
  private PlaybackListener driverCallback = new DriverCallback(this);
  private Context context;
  
  public VeReaderAdapter()
  {
    // Field initialisers have already run here, so driverCallback and dataCallback are not null
    // when passed in.
    readerDriver = new FskModulator(driverCallback);
    transport = new AudioRecorder(dataCallback);
  }
  
  @Override
  public String cardATR() //返回基本信息
  {
    // atr is filled by initReader; an empty string comes back whenever no card is marked
    // connected, and opened is not checked.
    return this.cardConnected ? this.atr : "";
  }
  
  /**
   * Returns the reply text, or an empty string after repeatCount + 1 failed attempts; for example,
   * repeatCount 2 allows attempts with i equal to 0, 1 and 2.
   */
  private String sendCommand(String command, int repeatCount)
  {
    // i counts failed attempts and chooses the sequence setting for the next one.
    int i = 0;
    for (;;)
    {
      response.setLength(0);
      // Attempt 0 uses sequence true, attempts 1 and 2 use false, and any later attempt uses true
      // again; with repeatCount 2 the three tries run true, false, false.
      switch (i)
      {
        case 1: 
          readerDriver.setUseSequence(false);
          break;
        case 2: 
          readerDriver.setUseSequence(false);
          break;
        default: 
          readerDriver.setUseSequence(true);
      }

      // A final state left over from a previous attempt would end the new wait at once, so state
      // is set back to Idle before sending.
      if (state != ReceiveStatus.Idle) {
        state = ReceiveStatus.Idle;
      }
      // Checked before sending, so a cleared running flag returns an empty string without sending
      // anything.
      if (!running) {
        break;
      }
      // Any sendMode other than 0 or 1 sends nothing but still waits out the timeout.
      switch (sendMode) //发送模式
      {
        case 1:
          readerDriver.send(command);
          break;
        case 0: 
          readerDriver.sendReset(command);
      }

      transport.resetFirstData();
      
      // currentThreadTimeMillis measures the running time of the calling thread, which this busy
      // loop keeps advancing while it polls.
      long start = SystemClock.currentThreadTimeMillis();
      while (running && enabled) 
      {
        // On timeout the attempt is marked NoResponse, which later makes the recorder be
        // re-initialised.
        if (SystemClock.currentThreadTimeMillis() - start >= timeoutMs) 
        {
          state = ReceiveStatus.NoResponse;
          break;
        }
        // Only these three states, set outside this loop (onDataReceived sets Error, for example),
        // end the wait before the timeout.
        if ((state == ReceiveStatus.Success) || (state == ReceiveStatus.Error) || (state == ReceiveStatus.LENGTHERROR)) break;
      }
      // Leaving here skips stopRecording and returns an empty string from the bottom of the
      // method.
      if ((!running) || (!enabled)) {
        break;
      }
      // Recording stops after each attempt that was not cut short, whatever its outcome.
      transport.stopRecording();
      if (state == ReceiveStatus.Success) {
        state = ReceiveStatus.Idle;
        String result = response.toString();//是结果就返回结果
        // A "01" reply while pendingCode is one of "31" to "39" counts as a failure; for example,
        // pendingCode "35" with reply "01" sets EFERROR and moves on to the next attempt.
        if (((pendingCode.equals("31")) || (pendingCode.equals("32")) || (pendingCode.equals("33")) || 
          (pendingCode.equals("34")) || (pendingCode.equals("35")) || (pendingCode.equals("36")) || 
          (pendingCode.equals("37")) || (pendingCode.equals("38")) || (pendingCode.equals("39"))) && (result.equals("01"))) {
          pendingCode = "";
          i++;
          state = ReceiveStatus.EFERROR;
        }
        else
        {
          pendingCode = "";
          // Success resets retryCount, so initDevice's next handshake starts again at its shortest
          // timeout.
          retryCount = 0;
          return result;
        }
      }
      else {
        // A failed attempt also clears pendingCode, so the "01" rule applies only to the first
        // reply after it was set.
        pendingCode = "";
        i++;
      }
      // Re-initialise the recorder only after a timeout, before the next try.
      if (state == ReceiveStatus.NoResponse) {
        transport.init();
      }
      // In the flow shown, each failed attempt leaves state at one of these four values, so the
      // loop normally ends through the count check below.
      if ((state != ReceiveStatus.EFERROR) && (state != ReceiveStatus.NoResponse) && ((state != ReceiveStatus.Error) && (state != ReceiveStatus.LENGTHERROR))) break;
      // With repeatCount 1 the loop stops after the second failure, with 2 after the third.
      if (i > repeatCount) {
        break;
      }
    }
    // Leaves state at Idle on failure so uninitAudio can take its orderly path.
    state = ReceiveStatus.Idle;
    return "";
  }
  
  /**
   * Returns true at once when already opened; otherwise it sets up the audio link, sends the
   * handshake and sets opened only on success.
   */
  private boolean initDevice(Context context)
  {
    if (!opened) {
      stage = 0;
      // Kept for isCardConnected and uninitAudio, which register and unregister the headset
      // receiver with it.
      this.context = context;
      registerHeadsetReceiver(context);//注册耳机插拔广播
      SystemClock.sleep(70L);
      readerDriver.start(context); //初始化
      transport.start(); //接收设置
      
      // Build values are matched with equalsIgnoreCase, so letter case in the model name does not
      // matter.
      String Manufacturer = Build.MANUFACTURER;
      String Model = Build.MODEL;
      // Listed models, and any phone whose manufacturer is Xiaomi, use sendMode 0; all others use
      // 1.
      if ((Model.equalsIgnoreCase("MI 3")) || 
      		(Model.equalsIgnoreCase("MI 3C")) ||
        (Model.equalsIgnoreCase("MI 3W")) || 
        (Model.equalsIgnoreCase("MI 2S")) || 
        (Model.equalsIgnoreCase("2013022")) ||
        (Model.equalsIgnoreCase("MI 2")) ||
        (Model.equalsIgnoreCase("MI 1S")) ||
        (Model.equalsIgnoreCase("Nexus S")) ||
        (Model.equalsIgnoreCase("SCH-I699I")) ||
        (Model.equalsIgnoreCase("GT-I9295")) ||
        (Model.equalsIgnoreCase("GT-P7510")) ||
        (Model.equalsIgnoreCase("ZTE N909")) ||
        (Model.equalsIgnoreCase("ZTE V988")) ||
        (Model.equalsIgnoreCase("ZTE V987")) ||
        (Model.equalsIgnoreCase("Lenovo S890")) ||
        (Model.equalsIgnoreCase("Lenovo A789")) ||
        (Model.equalsIgnoreCase("Lenovo P700")) ||
        (Model.equalsIgnoreCase("Lenovo A800")) ||
        (Model.equalsIgnoreCase("Lenovo A366t")) ||
        (Model.equalsIgnoreCase("Lenovo A798t")) ||
        (Model.equalsIgnoreCase("Lenovo A750")) ||
        (Model.equalsIgnoreCase("Lenovo P780")) ||
        (Model.equalsIgnoreCase("HTC One S")) ||
        (Model.equalsIgnoreCase("HTC ADR6410LVW")) ||
        (Model.equalsIgnoreCase("LG-P760")) ||
        (Model.equalsIgnoreCase("LG-P705")) ||
        (Model.equalsIgnoreCase("Motorola MOT-XT681")) ||
        (Model.equalsIgnoreCase("LT25c")) ||
        (Model.equalsIgnoreCase("GT-N7102")) ||
        (Model.equalsIgnoreCase("C6802")) ||
        (Model.equalsIgnoreCase("HTC One X")) ||
        (Model.equalsIgnoreCase("vivo S7")) ||
        (Model.equalsIgnoreCase("ZTE N5")) ||
        (Model.equalsIgnoreCase("HUAWEI Y 220T")) ||
        (Model.equalsIgnoreCase("U8818")) ||
        (Model.equalsIgnoreCase("HUAWEI D2-0082")) ||
        (Model.equalsIgnoreCase("HUAWEI Y300-0000")) ||
        (Model.equalsIgnoreCase("HUAWEI C8812E")) ||
        (Model.equalsIgnoreCase("HUAWEI C8812")) ||
        (Model.equalsIgnoreCase("HUAWEI C8810")) ||
        (Model.equalsIgnoreCase("HUAWEI Y210-2010")) ||
        (Model.equalsIgnoreCase("HUAWEI U8825D")) ||
        (Model.equalsIgnoreCase("XT907")) ||
        (Model.equalsIgnoreCase("Lenovo S820")) ||
        (Model.equalsIgnoreCase("Lenovo A590")) ||
        (Model.equalsIgnoreCase("Lenovo S920")) ||
        (Model.equalsIgnoreCase("Lenovo S720")) ||
        (Model.equalsIgnoreCase("T9510E")) ||
        (Model.equalsIgnoreCase("HUAWEI T8950")) ||
        (Model.equalsIgnoreCase("HUAWEI U9510E")) ||
        (Model.equalsIgnoreCase("U9500")) ||
        (Model.equalsIgnoreCase("HTC 606w")) ||
        (Model.equalsIgnoreCase("ZTE U930")) ||
        (Model.equalsIgnoreCase("HTC X720d")) ||
        (Model.equalsIgnoreCase("GT-S5838")) ||
        (Model.equalsIgnoreCase("C8650")) ||
        (Model.equalsIgnoreCase("SM-N9008")) ||
        (Model.equalsIgnoreCase("HUAWEI C8815"))) {
        sendMode = 0;
      } else if (Manufacturer.equalsIgnoreCase("Xiaomi")) {
        sendMode = 0;
      } else {
        sendMode = 1;
      }
      
    
      String reply = "";
      String apdu = "";
      // Each known model gets one of two fixed handshake strings, and the first matching branch
      // wins; a model not listed leaves apdu empty, so both strings are tried below.
      if (Model.equalsIgnoreCase("GT-I9308")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-I9158")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-I9100G")) {
        apdu = "09023E00FFFF";
      }  else if (Model.equalsIgnoreCase("GT-S7572")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-S5830i")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-I9200")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-I9300")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-I8190N")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-I9295")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-I9105P")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-I8160")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-I8262D")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-N7000")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-N7005")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-I8250")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-N8010")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-P5110")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-P7510")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-P3110")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-I8552")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-N7108")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-N7102")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-N7100")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-S7568")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-I9305")) {
        apdu = "09033E00FFFF";
      }  else if (Model.equalsIgnoreCase("GT-I8190")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-I9508")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-I9500")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-I9502")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-I9505")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-I959")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-S7652i"))
      {
        apdu = "09023E00FFFF";
      }else if (Model.equalsIgnoreCase("GT-P5100"))
      {
        apdu = "09023E00FFFF";
      }else if (Model.equalsIgnoreCase("GT-N8000")) {
        apdu = "09033E00FFFF";
      }else if (Model.equalsIgnoreCase("GT-S5838")) {
        apdu = "09023E00FFFF";
      }  else if (Model.equalsIgnoreCase("GT-I9505")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("Galaxy Nexus")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-S7562")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("GT-I9260")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("SGH-T959")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("SGH-I717M")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("SCH-I939")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("SM-G3819D")) {
          apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("SCH-I869")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("SCH-I699I")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("SCH-I959")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("SCH-I699")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("SCH-N719")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("SCH-I739")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("SM-N9008")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("2013022")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("MI 3")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("MI 3C")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("MI 3W")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("MI 2S")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("MI 1S")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("MI 2")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI C8815")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI U9508")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("C8650")) {
          apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI MT1-U06")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI B199")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI P6-T00")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI MT2-C00")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI C8816")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI C8813")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI C8813Q")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI C8950D")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI T8950")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI G520-5000")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI G525-U00")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI U9510E")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI D2-0082")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI G510-0010")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI U8825D")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI Y210-2010")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI C8810")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI C8812")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI C8812E")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI Y300-0000")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI Y 220T")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI C8825D")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI HN3-U01")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI G610-U00")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI U8950D")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("HUAWEI T9510E")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("U8818")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("U9500")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("T9510E")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("U9200")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("Nexus 5")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("Nexus 4")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("Nexus S")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("L36h")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("Philips W832")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("Lenovo P700i")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("H30-U10")) {
          apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("ZTE V889F")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("ZTE V985")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("ZTE N881F")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("ZTE V955")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("ZTE N909")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("ZTE N880E")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("ZTE U930HD")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("ZTE U930")) {
          apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("ZTE U790")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("ZTE V988")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("ZTE U970")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("ZTE V987")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("ZTE U956")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("ZTE N5")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("ZTE-U V960")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("ZTE N919")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("Showapk Os V970")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("Coolpad 7298A")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("Coolpad 5219")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("8730")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("8720")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("8190")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("8150")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("Coolpad 5951")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("Coolpad 7295C")) {
        apdu = "09033E00FFFF";
      }else if (Model.equalsIgnoreCase("Coolpad 7295A")) {
          apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("Coolpad 5890")) {
          apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("Coolpad 5930")) {
          apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("Lenovo A830")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("Lenovo S890")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("Lenovo A789")) {
        apdu = "09033E00FFFF";
      }else if (Model.equalsIgnoreCase("Lenovo P700")) {
          apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("Lenovo A800")) {
          apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("Lenovo A366t")) {
          apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("Lenovo A798t")) {
          apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("Lenovo A750")) {
          apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("Lenovo S720")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("Lenovo S820")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("Lenovo A590")) {
          apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("Lenovo S920")) {
        apdu = "09033E00FFFF";
      } else if (Model.equalsIgnoreCase("Lenovo K900")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("Lenovo K860")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("Lenovo K860i")) {
        apdu = "09023E00FFFF";
      } else if (Model.equalsIgnoreCase("Lenovo P780")) {
          apdu = "09033E00FFFF";
      } else {
        // Continues the same lookup inside the last else; the three 802t names share one branch.
        if ((Model.equalsIgnoreCase("HTC 802t")) || 
          (Model.equalsIgnoreCase("HTC 802t 16GB")) ||
          (Model.equalsIgnoreCase("HTC 802t 32GB"))) {
        	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("HTC One S")) {
        	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("HTC T328d"))  {
        	   apdu = "09033E00FFFF";
        }else if (Model.equalsIgnoreCase("HTC T328t")) {
    		   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("HTC ADR6410LVW")) {
     	   apdu = "09033E00FFFF";
        }else if (Model.equalsIgnoreCase("HTC T528w")) {
     	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("HTC T528d")) {
     	   apdu = "09033E00FFFF";
        }else if (Model.equalsIgnoreCase("HTC T329t")) {
      	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("HTC 606w")) {
   	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("HTC One X")) {
    	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("HTC6435LVW")) {
    	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("HTC T328w")) {
    	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("HTC X720d")) {
    	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("LG-P895")) {
        	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("VS950 4G")) {
        	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("LG-F160L")) {
        	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("LG-P760")) {
        	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("LG-P705")) {
        	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("LG-P880")) {
        	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("M040")) {
        	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("M045")) {
        	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("M032")) {
        	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("M030")) {
        	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("M031")) {
        	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("ME525+")) {
        	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("XT390")) {
        	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("XT885")) {
        	   apdu = "09033E00FFFF";
        }else if (Model.equalsIgnoreCase("XT615")) {
        	   apdu = "09033E00FFFF";
        }else if (Model.equalsIgnoreCase("XT907")) {
        	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("XT890")) {
        	   apdu = "09033E00FFFF";
        }else if (Model.equalsIgnoreCase("XT928")) {
        	   apdu = "09033E00FFFF";
        }else if (Model.equalsIgnoreCase("DROID RAZR")) {
        	   apdu = "09033E00FFFF";
        }else if (Model.equalsIgnoreCase("Motorola MOT-XT681")) {
     	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("C6602")) {
       	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("C6802")) {
   	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("LT25c")) {
       	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("LT15i")) {
       	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("LT26ii")) {
       	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("vivo S7")) {
       	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("R815T")) {
       	   apdu = "09033E00FFFF";
        }else if (Model.equalsIgnoreCase("X909")) {
       	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("DOOV_i1314")) {
       	   apdu = "09023E00FFFF";
        }else if (Model.equalsIgnoreCase("E3")) {
        	   apdu = "09033E00FFFF";
        }
      }
      // each successive attempt waits a little longer for the reader
      if (apdu.equals("")) {
          // Example for an unlisted model on its first call: retryCount goes 0 to 1, each string
          // gets up to three tries of 1000 ms, and the second string is sent only if the first got
          // no reply.
          switch (retryCount)
          {
            case 0: 
              retryCount += 1;
              timeoutMs = 1000;
              reply = sendCommand("09023E00FFFF", 2);
              if (reply.equals("")) {
                reply = sendCommand("09033E00FFFF", 2);
              }
              break;
            case 1: 
              retryCount += 1;
              timeoutMs = 1500;
              reply = sendCommand("09023E00FFFF", 2);
              if (reply.equals("")) {
                reply = sendCommand("09033E00FFFF", 2);
              }
              break;
            case 2: 
              // The third call waits 2000 ms but allows only two tries per string, and it resets
              // retryCount so the next call starts again at 1000 ms.
              retryCount = 0;
              timeoutMs = 2000;
              reply = sendCommand("09023E00FFFF", 1);
              if (reply.equals("")) {
                reply = sendCommand("09033E00FFFF", 1);
              }
              break;
            default: 
              reply = "";
          }
          // Later commands get the full default wait again.
          timeoutMs = 5000;
      } else {
          // There is no default case here; a retryCount outside 0 to 2 leaves reply empty, and the
          // method returns false.
          switch (retryCount)
          {
            case 0: 
              retryCount += 1;
              timeoutMs = 1000;
              reply = sendCommand(apdu, 2);
              break;
            case 1: 
              retryCount += 1;
              timeoutMs = 1500;
              reply = sendCommand(apdu, 2);
              break;
            case 2: 
              retryCount = 0;
              timeoutMs = 2000;
              reply = sendCommand(apdu, 1);
          }
          timeoutMs = 5000;
      }
      // Marks that the handshake was sent; stage becomes 2 only on the paths that finish the
      // exchange.
      stage = 1;
      if (reply.equals("")) {
        stage = 2;
        return false;
      }
      // Only a reply of exactly "00" continues; "03" then goes out as it is, without the "00"
      // prefix that sendApdu adds.
      if (reply.equals("00"))
      {
        apdu = "03";
        apdu = sendCommand(apdu, 2);
        stage = 2;
        // A missing reply or "01" fails the follow-up; any other non-empty reply counts as
        // success.
        if ((apdu.equals("")) || (apdu.equals("01"))) {
          return false;
        }
        // Blocks the caller for three seconds before the adapter is marked open.
        SystemClock.sleep(3000L);
        opened = true;
        return true;
      }
      // Any reply other than "" or "00" returns here with stage still 1, so a later uninitAudio
      // takes its early release path.
      return false;
    }

    return true;
  }
  
  /**
   * Registers for headset plug and audio-noisy broadcasts only once. It runs on a new
   * HandlerThread, so broadcasts do not arrive on the main thread; unregistering quits it.
   */
  private void registerHeadsetReceiver(Context context)
  {
    // Repeated calls while a receiver exists do nothing; after unregisterHeadsetReceiver clears
    // it, the next call registers again on a new thread.
    if (receiver == null) {
      receiver = new HeadsetReceiver(this, (byte)0);
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("android.intent.action.HEADSET_PLUG");
      intentFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
      
      mHandlerThread = new HandlerThread("handlerThread");
      mHandlerThread.start();
      // getLooper waits until the new thread has prepared its looper, so the Handler never gets a
      // null looper.
      Looper mLooper = mHandlerThread.getLooper();
      Handler handler = new Handler(mLooper);
      context.registerReceiver(receiver, intentFilter, null, handler);
    }
  }
  
  final void unregisterHeadsetReceiver(Context mContext)
  {
    // Does nothing when initDevice never stored a context or no receiver is registered.
    if ((mContext != null) && (receiver != null)) {
      mContext.unregisterReceiver(receiver);
      receiver = null;
      // The thread is quit after unregistering, and the next registration starts a fresh one.
      mHandlerThread.quit();
    }
  }
  
  /**
   * The constructor is public, so instances made directly do not share state with this one.
   */
  public static IExtReaderAdpter getInstance() {
    if (instance == null) {
      instance = new VeReaderAdapter();
    }
    return instance;
  }
  
  /**
   * Set by initReader and isCardConnected and cleared by closeCard, isCardConnected,
   * onPowerChanged and uninitAudio; cardATR and initReader read it.
   */
  boolean cardConnected = false;
  /**
   * The reply data before the two status bytes of initReader's command, kept as a hex string.
   */
  private String atr = "";
  
  @Override
  public boolean closeCard()
  {
    if (!opened) {
      return false;
    }
    
    stage = 0;
    // Five-byte command whose first byte is -2 (0xFE), so transceive wraps it before sending.
    byte[] b = new byte[5];
    b[0] = -2;
    b[1] = 99;
    b[2] = 0;
    b[3] = 2;
    b[4] = 0;
    // transceive copies the whole reply into this buffer, so it must be at least as long as the
    // reply.
    byte[] receiveBytes = new byte[300];
    int len = transceive(b, receiveBytes);
    // stage reaches 2 even when no reply came back.
    stage = 2;
    if (len <= 0) {
      return false;
    }
    byte[] result = new byte[len];
    System.arraycopy(receiveBytes, 0, result, 0, len);
    String sendstr = CommonMethods.bytesToHexString(result);
    if (sendstr.equals("")) {
      return false;
    }
    // Here the status is read from the first two bytes of the reply, while the other commands read
    // the last two.
    String sw = sendstr.substring(0, 4);
    if (sw.equals("9000")) {
      cardConnected = false;
      return true;
    }
    return false;
  }
  
  @Override
  public String getAdapterName()
  {
    if (!opened) {
      return "";
    }
    
    // The name takes two exchanges; stage is 1 between them and 2 after the second.
    stage = 0;
    byte[] b = new byte[5];
    b[0] = -2;
    b[1] = 16;
    b[2] = 1;
    b[3] = 1;
    b[4] = 0;
    byte[] receiveBytes = new byte[300];
    int len = transceive(b, receiveBytes);
    // A reply here leaves stage at 1 unless the second exchange is reached.
    stage = 1;
    if (len <= 0) {
      return "";
    }
    byte[] result = new byte[len];
    System.arraycopy(receiveBytes, 0, result, 0, len);
    String sendstr = CommonMethods.bytesToHexString(result);
    if (sendstr.equals("")) {
      return "";
    }
    // Status bytes are the last four hex characters; for example, a reply ending "6110" gives sw1
    // "61" and sw2 "10".
    String sw1 = sendstr.substring(sendstr.length() - 4, sendstr.length() - 2);
    String sw2 = sendstr.substring(sendstr.length() - 2);
    // Only a first status starting with 61 leads to a result; a direct 9000 returns an empty
    // string.
    if (sw1.equalsIgnoreCase("61"))
    {
      // Follow-up command with byte 1 set to 0xC0 and the last byte set to sw2, so "6110" asks for
      // 0x10 = 16 bytes; its first byte is 0, so transceive sends it unwrapped.
      b = new byte[5];
      b[1] = -64;
      b[4] = ProtocolUtils.hexToByte(sw2);
      receiveBytes = new byte[300];
      len = transceive(b, receiveBytes);
      stage = 2;
      if (len <= 0) {
        return "";
      }
      result = new byte[len];
      System.arraycopy(receiveBytes, 0, result, 0, len);
      sendstr = CommonMethods.bytesToHexString(result);
      if (sendstr.equals("")) {
        return "";
      }
      String sw = sendstr.substring(sendstr.length() - 4);
      if (sw.equals("9000"))
      {
        sendstr = sendstr.substring(0, sendstr.length() - 4);
        
        // The appended "00" guarantees that indexOf finds a match; for example, data "4142" plus
        // "00" cuts at index 4 and keeps "4142".
        sendstr = sendstr + "00";
        int offset = sendstr.indexOf("00");
        sendstr = sendstr.substring(0, offset);
        
        b = ProtocolUtils.parseHexBytes(sendstr);
        
        // Only the bytes before the first "00" in the hex string are turned into characters.
        sendstr = ProtocolUtils.bytesToChars(b);
        
        return sendstr;
      }
      
      return "";
    }
    
    return "";
  }
  
  @Override
  public String getAdapterVersion()
  {
    if (!opened) {
      return "";
    }
    
    // Same two-step exchange as getAdapterName, but the data comes back as hex text, without the
    // trimming at "00" or the conversion to characters.
    stage = 0;
    byte[] b = new byte[5];
    b[0] = -2;
    b[1] = 16;
    b[2] = 1;
    b[3] = 6;
    b[4] = 0;
    byte[] receiveBytes = new byte[300];
    int len = transceive(b, receiveBytes);
    stage = 1;
    if (len <= 0) {
      return "";
    }
    byte[] result = new byte[len];
    System.arraycopy(receiveBytes, 0, result, 0, len);
    String sendstr = CommonMethods.bytesToHexString(result);
    if (sendstr.equals("")) {
      return "";
    }
    String sw1 = sendstr.substring(sendstr.length() - 4, sendstr.length() - 2);
    String sw2 = sendstr.substring(sendstr.length() - 2);
    if (sw1.equalsIgnoreCase("61"))
    {
      b = new byte[5];
      b[1] = -64;
      b[4] = ProtocolUtils.hexToByte(sw2);
      receiveBytes = new byte[300];
      len = transceive(b, receiveBytes);
      stage = 2;
      if (len <= 0) {
        return "";
      }
      result = new byte[len];
      System.arraycopy(receiveBytes, 0, result, 0, len);
      sendstr = CommonMethods.bytesToHexString(result);
      if (sendstr.equals("")) {
        return "";
      }
      String sw = sendstr.substring(sendstr.length() - 4);
      if (sw.equals("9000"))
      {
        sendstr = sendstr.substring(0, sendstr.length() - 4);
        
        return sendstr;
      }
      return "";
    }
    
    return "";
  }
  
  @Override
  public boolean initAudio(Context context)
  {
    // Both flags end up equal; only a plugged headset that has a microphone counts.
    boolean is_connected = false;
    boolean bConnectHeadSet = false;
    

    IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        // With a null receiver, registerReceiver registers nothing and returns the last sticky
        // HEADSET_PLUG intent, or null if there was none, in which case the method returns false.
        Intent headsetIntent = context.registerReceiver(null, filter);


        if(headsetIntent != null)
        {
            int headsetState = headsetIntent.getExtras().getInt("state");	//getInt("state"),headsetPlugged == 1插入,headsetPlugged == 0拔出
            int headsetHasMic = headsetIntent.getExtras().getInt("microphone");//getInt("microphone"),headsetHasMic == 1有麦,headsetHasMic == 0没有麦
            // A headset reported without a microphone (microphone 0) is rejected just like an
            // unplugged one.
            if(headsetState == 1 && headsetHasMic == 1)
            {
                is_connected = true;
            }
        }

        if(is_connected)
        {
            bConnectHeadSet = true;
        }


    if ((bConnectHeadSet)) {
      return initDevice(context);
    }
    

    return false;
  }
  
  @Override
  public boolean initReader()
  {
    if (!opened) {
      return false;
    }
    // When a card is already marked connected, no command is sent and the stored atr stays as it
    // is.
    if (!cardConnected) {
      stage = 0;
      
      byte[] b = new byte[5];
      b[0] = -2;
      b[1] = 98;
      b[2] = 0;
      b[3] = 2;
      b[4] = 0;
      byte[] receiveBytes = new byte[300];
      int len = transceive(b, receiveBytes);
      stage = 2;
      if (len <= 0) {
        return false;
      }
      byte[] result = new byte[len];
      System.arraycopy(receiveBytes, 0, result, 0, len);
      String sendstr = CommonMethods.bytesToHexString(result);
      if (sendstr.equals("")) {
        return false;
      }
      String sw = sendstr.substring(sendstr.length() - 4);
      if (sw.equals("9000"))
      {
        sendstr = sendstr.substring(0, sendstr.length() - 4);
        
        // Example: a reply of "AABB9000" stores atr "AABB", which cardATR then returns.
        atr = sendstr;
        cardConnected = true;
        
        return true;
      }

      return false;
    }


    return true;
  }
  
  @Override
  public boolean isCardConnected()
  {
    if (!opened) {
      return false;
    }
    
    stage = 0;
    // context is set only by initDevice; the call does nothing while a receiver is still
    // registered.
    if (context != null) {
      registerHeadsetReceiver(context);
    }
    
    byte[] b = new byte[5];
    b[0] = -2;
    b[1] = 1;
    b[2] = 0;
    b[3] = 2;
    b[4] = 0;
    byte[] receiveBytes = new byte[300];
    int len = transceive(b, receiveBytes);
    stage = 2;
    if (len <= 0) {
      return false;
    }
    byte[] result = new byte[len];
    System.arraycopy(receiveBytes, 0, result, 0, len);
    String sendstr = CommonMethods.bytesToHexString(result);
    if (sendstr.equals("")) {
      return false;
    }
    String sw = sendstr.substring(sendstr.length() - 4);
    if (sw.equals("9000"))
    {
      sendstr = sendstr.substring(0, sendstr.length() - 4);
      // Only data "02" with status 9000 marks the card connected; other data with 9000 clears the
      // flag.
      if (sendstr.equals("02")) {
        cardConnected = true;
        return true;
      }
      
      cardConnected = false;
      return false;
    }
    
    // A status other than 9000 returns false but leaves cardConnected unchanged.
    return false;
  }
  
  @Override
  public String getDeviceVersion()
  {
    if (!opened) {
      return "";
    }
    
    // Same two-step exchange as getAdapterVersion, with a different command byte; the data comes
    // back as hex text.
    stage = 0;
    byte[] b = new byte[5];
    b[0] = -2;
    b[1] = 16;
    b[2] = 1;
    b[3] = 5;
    b[4] = 0;
    byte[] receiveBytes = new byte[300];
    int len = transceive(b, receiveBytes);
    stage = 1;
    if (len <= 0) {
      return "";
    }
    byte[] result = new byte[len];
    System.arraycopy(receiveBytes, 0, result, 0, len);
    String sendstr = CommonMethods.bytesToHexString(result);
    if (sendstr.equals("")) {
      return "";
    }
    String sw1 = sendstr.substring(sendstr.length() - 4, sendstr.length() - 2);
    String sw2 = sendstr.substring(sendstr.length() - 2);
    if (sw1.equalsIgnoreCase("61"))
    {
      b = new byte[5];
      b[1] = -64;
      b[4] = ProtocolUtils.hexToByte(sw2);
      receiveBytes = new byte[300];
      len = transceive(b, receiveBytes);
      stage = 2;
      if (len <= 0) {
        return "";
      }
      result = new byte[len];
      System.arraycopy(receiveBytes, 0, result, 0, len);
      sendstr = CommonMethods.bytesToHexString(result);
      if (sendstr.equals("")) {
        return "";
      }
      String sw = sendstr.substring(sendstr.length() - 4);
      if (sw.equals("9000"))
      {
        sendstr = sendstr.substring(0, sendstr.length() - 4);
        
        return sendstr;
      }
      
      return "";
    }
    
    return "";
  }
  
  @Override
  public boolean releaseResource()
  {
    // Releases nothing and reports success; the actual teardown is in uninitAudio.
    return true;
  }
  
  /**
   * Returns the number of reply bytes copied into receiveBytes, or 0 when sendApdu gave an empty
   * string.
   */
  private int transceive(byte[] sendBytes, byte[] receiveBytes)
  {
    String apduStr;
    int receiveLength;
    // Only commands whose first byte is 0xFE get the five-byte header; the 0xC0 follow-up commands
    // go out unchanged.
    if (UtilsService.byteHexString(sendBytes[0]).equals("FE"))
    {
		byte[] b = new byte[5 + sendBytes.length];
		b[0] = -1;
		b[1] = 112;
		b[2] = 37;
		b[3] = 123;
		
		// Example: a five-byte command gives "5", which is padded to "05" and becomes the length
		// byte 0x05, making a ten-byte frame.
		String length = Integer.toHexString(sendBytes.length);
		b[4] = ProtocolUtils.parseHexBytes(ProtocolUtils.padLeft((length.length() % 2 == 1 ? "0" + length : length).toUpperCase(), 2))[0];
      
		// The original command follows the four fixed bytes and the length byte.
		for (int i = 5; i < b.length; i++) {
			b[i] = sendBytes[(i - 5)];
		}
		sendBytes = b;
    }
    
    apduStr = CommonMethods.bytesToHexString(sendBytes);
    // Goes through the public sendApdu, so each exchange gets the "00" prefix and up to three
    // attempts of timeoutMs each.
    apduStr = sendApdu(apduStr);
    receiveLength = 0; // 初始为0
    if (!apduStr.equals(""))
    {
    // receiveBytes must have room for the whole reply; the callers shown pass 300 bytes.
    byte[] r = ProtocolUtils.parseHexBytes(apduStr); System.arraycopy(r, 0, receiveBytes, 0, r.length);
    // Two hex characters per byte; for example, "9000" gives a length of 2.
    receiveLength = apduStr.length() / 2;
    }
    return receiveLength;

  }
  
  @Override
  public String sendApdu(String cmd)
  {
    // Every command sent through here carries a leading "00"; the handshake strings, "03" and "04"
    // go to sendCommand directly without it.
    return sendCommand("00" + cmd, 2);
  }
  
  @Override
  public boolean uninitAudio()
  {
    String apdu;
    // A fresh adapter has stage 0, so calling this before any command takes this path; the driver
    // and recorder are released, but the receiver stays registered, "04" is not sent and false is
    // returned.
    if ((state != ReceiveStatus.Idle) || (stage != 2)) {
      retryCount = 0;
      opened = false;
      cardConnected = false;
      readerDriver.setUseSequence(true);
      readerDriver.stop();
      transport.release();
      return false;
    }
    // Unregistering comes before "04", so if "04" gets no reply the receiver is gone while opened
    // stays true.
    unregisterHeadsetReceiver(context);
    
    if (opened) {
      // "04" gets a shorter 3000 ms wait per attempt, and timeoutMs is set back to 5000 on both
      // outcomes.
      timeoutMs = 3000;
      apdu = sendCommand("04", 2);
      if (apdu.equals("")) {
        timeoutMs = 5000;
        return false;
      }
      retryCount = 0;
      opened = false;
      cardConnected = false;
      readerDriver.setUseSequence(true);
      readerDriver.stop();
      transport.release();
      timeoutMs = 5000;
      return true;
    }
    // Not opened: no command is sent, but the driver and recorder are still released.
    retryCount = 0;
    cardConnected = false;
    readerDriver.setUseSequence(true);
    readerDriver.stop();
    transport.release();
    return true;
  }

  /**
   * Does nothing; headset broadcasts are registered by registerHeadsetReceiver from initDevice and
   * isCardConnected instead.
   */
  @Override
  public void registerReceiver(Context context, Handler handler) {
  }

  /**
   * Does nothing; unregistering happens in uninitAudio through unregisterHeadsetReceiver.
   */
  @Override
  public void unRegisterReceiver() {
  }

  /** Unplugged: ends a pending wait with an error. */
  final void onDataReceived(int data)
  {
    // The argument is not read; because Error is one of the states that end sendCommand's wait,
    // the current attempt counts as failed and is retried if repeatCount allows.
    state = ReceiveStatus.Error;
  }

  /**
   * Ignores its argument and changes no state.
   */
  final void onSecurityEntryChanged(boolean entered)
  {
  }

  /** Power lost: the reader is closed and the card is gone. */
  final void onPowerChanged(boolean on)
  {
    // With opened false, the card and query methods return their failure values until initAudio
    // succeeds again; a true argument changes nothing.
    if (!on) {
      opened = false;
      cardConnected = false;
    }
  }
}
