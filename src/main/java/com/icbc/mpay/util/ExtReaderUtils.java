/*
 * Picks and initialises an external audio-jack card reader, trying the TY adapter and then the
 * Vanstone adapter, and remembers which one worked. initAudioExtReader stores the adapter that
 * succeeded in the static instance, which getExtReaderAdapter hands out. It also saves that
 * adapter's type code through saveCurrentExtReaderType into a private SharedPreferences file. Each
 * failed attempt clears instance and saves UNKNOW_READER, and getCurrentExtReaderType reads the
 * saved code back so it can be passed as the seType hint on a later call.
 */
package com.icbc.mpay.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.cylalix.DovilaSDKLib.DovilaSDK;

import com.icbc.mpay.seadpater.ISeAdapter;
import com.icbc.mpay.seadpater.extreader.IExtReaderAdpter;
import com.icbc.mpay.seadpater.extreader.impl.ExtReaderAdapter;
import com.icbc.mpay.seadpater.extreader.impl.VeReaderAdapter;

public class ExtReaderUtils {

	/**
	 * The switch in initAudioExtReader matches the literals 1 and 2, so TY_READER and VE_READER
	 * must keep those values for the saved codes to line up with its cases.
	 */
	public static int UNKNOW_READER = 0;

	public static int TY_READER = 1;

	public static int VE_READER = 2;

	/**
	 * Name of the SharedPreferences file and the int key under which the reader type code is kept.
	 */
	public static String SAVE_SE_TYPE = "SAVE_SE_TYPE";
	public static String KEY = "TYPE_KEY";


	/**
	 * Holds the adapter whose initReader last succeeded; it is null until then and is reset to
	 * null after any failed attempt.
	 */
	private static IExtReaderAdpter instance = null;

	public static ISeAdapter getExtReaderAdapter() {
		return instance;
	}




	/**
	 * 先按传入的类型初始化音频读卡器, 失败后轮流尝试 TY 与 Vanstone 读卡器, 最多三轮.
	 */
	public static boolean initAudioExtReader(Context context,int seType) {
		// seType 1 tries TY and then falls through to Vanstone, because case 1 has no break.
		// seType 2 tries Vanstone only. Any other value, such as 0, skips both and goes straight
		// to the polling loop.
		switch (seType) {
		case 1:   //TY_READER
			try {
				IExtReaderAdpter reader = null;
				try {
					System.out.println("Audio inits start:TY Dovila");

					reader = ExtReaderAdapter.getInstance();
					// An adapter that already reports a connected card is accepted as it is, with
					// no re-initialisation and with neither instance nor the saved type updated.
					if (reader.isCardConnected()) {
						return true;
					}
					// Every setCmdPrefix(false) is paired with setCmdPrefix(true) in the finally block, so
					// the flag is restored even when an early return leaves the method.
					DovilaSDK.setCmdPrefix(false);
					
	            	reader.initAudio(context);
	            	
					
	            	// initReader is only tried after initAudio. A false result frees the audio
	            	// channel with uninitAudio before the next adapter is tried.
	            	boolean bReader = reader.initReader();
	            	
					if (bReader) {
						System.out.println("Audio inits success:TY Dovila");
						saveCurrentExtReaderType(context, TY_READER);
						instance = reader;
						return true;
					}
					else{
						System.out.println("Audio inits failed:TY Dovila");
						
						reader.uninitAudio();
						
					}
					// 读卡器已释放
					reader = null;
					// Reached only on failure: the saved type and instance are cleared so neither
					// points at the reader that was just released.
					saveCurrentExtReaderType(context, UNKNOW_READER);
					instance = null;
					System.out.println("Audio inits end:TY Dovila");
				} catch (Exception e) {      
					System.out.println("Audio inits Exception:TY Dovila");
					e.printStackTrace();
					reader.uninitAudio();
					saveCurrentExtReaderType(context, UNKNOW_READER);
					instance = null;
				}
			} finally {
				DovilaSDK.setCmdPrefix(true);
			}

			// 继续尝试 Vanstone 读卡器
		case 2:   //VE_READER
			
			IExtReaderAdpter reader2 = null;
			try {
				System.out.println("Audio inits start:Vanstone Reader");

				reader2 = VeReaderAdapter.getInstance();
				if (reader2.isCardConnected()) {
					return true;
				}
				
				reader2.initAudio(context);
				boolean bReader = reader2.initReader();
				
				
				if (bReader) {
					System.out.println("Audio inits success:Vanstone Reader");
					saveCurrentExtReaderType(context, VE_READER);
					instance = reader2;
					return true;
				}else{
					
					System.out.println("Audio inits failed:Vanstone Reader");
					
					reader2.uninitAudio();
				}
				// 读卡器已释放
				reader2 = null;
				saveCurrentExtReaderType(context, UNKNOW_READER);
				instance = null;
				System.out.println("Audio inits end:Vanstone Reader");
			} catch (Exception e) {      
	           
				System.out.println("Vanstone Reader cause Exception");
	            
	            e.printStackTrace();  
	            reader2.uninitAudio();
	            saveCurrentExtReaderType(context, UNKNOW_READER);
	            instance = null;
			}
			// Leaving the switch still runs the polling loop below, so a failed hint is followed
			// by up to three more full rounds.
			break;
		}
		
		
		
		
		// Each round tries TY and then Vanstone, with no isCardConnected shortcut. For example,
		// with hint 1 and every attempt failing, there are 2 + 6 = 8 init attempts before false is
		// returned.
		boolean ready = false;

		for (int i = 0; i < 3; i++) {
			System.out.println("Audio inits start :轮询开始");
			try {
				IExtReaderAdpter reader = null;
				try {
					System.out.println("Audio inits start:TY Dovila");
					

					reader = ExtReaderAdapter.getInstance();
					DovilaSDK.setCmdPrefix(false);
					reader.initAudio(context);

					ready = reader.initReader();

					if (ready) {
						System.out.println("Audio inits success:TY Dovila");
						saveCurrentExtReaderType(context, TY_READER);
						instance = reader;
						return true;
					}else{
						
						System.out.println("Audio inits failed:TY Dovila");
						
						reader.uninitAudio();
					}
					// 读卡器已释放
					reader = null;
					saveCurrentExtReaderType(context, UNKNOW_READER);
					instance = null;
					System.out.println("Audio inits end:TY Dovila");
				} catch (Exception e) {
					System.out.println("Audio inits Exception:TY Dovila");
					e.printStackTrace();
					reader.uninitAudio();
					saveCurrentExtReaderType(context, UNKNOW_READER);
					instance = null;
				}
			} finally {
				DovilaSDK.setCmdPrefix(true);
			}
			
			IExtReaderAdpter reader2 = null;
			try {
				System.out.println("Audio inits start:Vanstone Reader");

				reader2 = VeReaderAdapter.getInstance();
				
				reader2.initAudio(context);
				boolean bReader = reader2.initReader();
				
				
				if (bReader) {
					System.out.println("Audio inits success:Vanstone Reader");
					saveCurrentExtReaderType(context, VE_READER);
					instance = reader2;
					return true;
				}else{
					
					System.out.println("Audio inits failed:Vanstone Reader");
					
					reader2.uninitAudio();
				}
				// 读卡器已释放
				reader2 = null;
				saveCurrentExtReaderType(context, UNKNOW_READER);
				instance = null;
				System.out.println("Audio inits end:Vanstone Reader");
			} catch (Exception e) {      
	           
				System.out.println("Vanstone Reader cause Exception");
	            
	            e.printStackTrace();  
	            reader2.uninitAudio();
	            saveCurrentExtReaderType(context, UNKNOW_READER);
	            instance = null;
			}

		}

		// Reached only when every round has failed, by which point instance is null and
		// UNKNOW_READER has been saved.
		return false;
	}
	
	/**
	 * 保存读卡器类型
	 * @param context
	 * @param type
	 */
	public static void saveCurrentExtReaderType(Context context,int type) {

		SharedPreferences preferences = context.getSharedPreferences(SAVE_SE_TYPE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// commit writes synchronously, so the new type is stored before initAudioExtReader
		// returns.
		editor.putInt(KEY, type);
		editor.commit();

	}
	
	/**
	 * 获取当前本地保存的读卡器类型
	 * @param context
	 */
	public static int getCurrentExtReaderType(Context context) {

		SharedPreferences preferences = context.getSharedPreferences(SAVE_SE_TYPE, Context.MODE_PRIVATE);
		
		// Returns UNKNOW_READER when nothing has been saved yet.
		return preferences.getInt(KEY, UNKNOW_READER);

	}
		

}
