/*
 * Test screen for DovilaApi. onCreate registers a headset-plug receiver, wires buttons that start
 * and stop audio, toggle the sample rate and send a command, and then calls initSDK with baud rate
 * 0 at 11025 Hz. Sends run on a worker thread and post their result text back through handler.
 */
package com.cylalix.dovila.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.cylalix.DovilaSDKLib.Config;
import cn.com.cylalix.DovilaSDKLib.HeadsetReceiver;
import cn.com.cylalix.DovilaSDKLib.SampleSink;

import com.icbc.android.R;

import java.util.Random;

public class MainActivity2 extends Activity {
  	
 /**
  * RateToggleListener reads and increments this count; its parity chooses the next sample rate.
  */
 int clickCount=0;
private HeadsetReceiver receiver;
/**
 * Built in onCreate on the main thread, so handleMessage runs there; SendThread posts to it from
 * its worker thread.
 */
ResultHandler handler;
  
  private void registerHeadsetReceiver() {
    receiver = new HeadsetReceiver(this);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
    this.registerReceiver(receiver, intentFilter);
  }
 
  private static Random random = new Random();
  /**
   * Example: dataNo 3 gives F0 C3 00 00 03 FF FF FF. The length byte keeps only the low 8 bits, so
   * 256 is written as 00, and a negative count throws.
   */
  final byte[] buildCommand(int dataNo) {  	
    byte[] command = new byte[dataNo + 5];
    command[0] = (byte) 0xF0;
    command[1] = (byte) 0xC3;
    command[2]= (byte) 0x00;
    command[3] = (byte) 0x00;
    command[4] = (byte) dataNo;

    for (int i = 5; i < dataNo + 5; ++i) {
    	command[i] = (byte) 0xFF;
    }

    return command;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main2);

    /**
	 *  1.获取界面元素、初始化sdk界面
	 *  2.注册耳机插拔广播
	 */
    final EditText byteCountText = findViewById(R.id.byte_count);
    TextView resText = findViewById(R.id.test_tv);
    Config.debugMode = true;
    registerHeadsetReceiver();
    SampleSink.init(getPackageManager());
	
    findViewById(R.id.test_StartGetWaveData).setOnClickListener(new StartClickListener(this));    
    findViewById(R.id.test_StopGetWaveData).setOnClickListener(new StopClickListener(this));
    findViewById(R.id.toggle_rate).setOnClickListener(new RateToggleListener(this));
    // Created before the send button is wired, so any started SendThread finds it set.
    handler = new ResultHandler(this, resText);

    
    /**
     * 设置文件保存模式
     */
    DovilaApi.setFileSaveMode(Config.DovilaFileSaveMode);
    
    /**
     * 设置命令头标志
     */
    Config.cmdPrefix = false;
    
    // Baud rate 0 at 11025 Hz passes isSupportedConfig; if startDecoding fails, every send reports
    // the state code instead.
    DovilaApi.initSDK(0, 11025);
    Button btnSend = findViewById(R.id.send_command);
   
    /**
     * 发送命令、收发数据
     */
    btnSend.setOnClickListener(new SendClickListener(this,byteCountText));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removes the receiver registered in onCreate, pairing the one registration with this one
    // removal.
    this.unregisterReceiver(receiver);
  }
  @Override
  protected void onPause() {
    super.onPause();
    System.out.println("pause");
  }
  @Override
  protected void onRestart() {
    super.onRestart();
  }
  @Override
  protected void onResume() {
    super.onResume();
  }
  @Override
  protected void onStop() {   
    super.onStop();
    System.out.println("onStop");
  }

}
