/*
 * Answers a WebView page's alert, confirm and prompt calls with native dialogs and handlers.
 * Alerts and confirms show a non-cancelable dialog on the shared main activity, and a button
 * listener settles the JsResult. Prompts act as a command channel: the message names a command and
 * defaultValue carries its argument. Commands go to the main activity's UI handler, the soft
 * keyboard and encryption code, the card service, or a same-named handler method on the shared
 * android interface. Each prompt path shown returns true, and most confirm the result, with a
 * string when a handler produced one.
 */
package com.icbc.coolpad;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.icbc.android.R;
import com.icbc.coolpad.specailcard.ICBCSpecailCardService;
import com.icbc.coolpad.util.CoolPadState;
import com.icbc.coolpad.util.json.JsonConfig;
import com.microsoft.Encrypt;
import com.utils.safeHandle;
import com.utils.serviceUtils;

import java.lang.reflect.Method;
import java.util.HashMap;

import javax.crypto.Cipher;

public class CoolpadChromeClient extends WebChromeClient {
	/**
	 * Context passed to the keyboard helper calls in onJsPrompt.
	 */
	Context context;

	public CoolpadChromeClient(Context context) {
		this.context = context;

	}
	/**
	 * Maps a device type name to a card type by case-insensitive match against SD, NFC and DOVILA,
	 * so "nfc" gives NFC. Any other name gives null, and a null name throws NullPointerException.
	 */
	private ICBCSpecailCardService.SpecailCardType toCardType(String deviceType){
		ICBCSpecailCardService.SpecailCardType type = null;
		if ( deviceType.equalsIgnoreCase(ICBCSpecailCardService.SpecailCardType.SD.toString())){
			type = ICBCSpecailCardService.SpecailCardType.SD;
		}
		else if ( deviceType.equalsIgnoreCase( ICBCSpecailCardService.SpecailCardType.NFC.toString())){
			type = ICBCSpecailCardService.SpecailCardType.NFC;
		}
		else if ( deviceType.equalsIgnoreCase( ICBCSpecailCardService.SpecailCardType.DOVILA.toString())){
			type = ICBCSpecailCardService.SpecailCardType.DOVILA;
		}
		return type;
	}
	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		CoolPadState.log("ChromeClient", "invoked: onConsoleMessage()" + " - " + sourceID + ":" + lineNumber + " - " + message);

		super.onConsoleMessage(message, lineNumber, sourceID);
	}

	// 出现alert弹出对话时
	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

		// The dialog is built on the shared main activity and cannot be cancelled, so only its OK
		// button settles the result.
		AlertDialog.Builder b = new AlertDialog.Builder(CoolPadState.mainActivity);
		b.setTitle(R.string.icbc_alert_info);
		b.setMessage(message);
		b.setPositiveButton(R.string.icbc_alert_ok, new OkDialogClickListener(this, result));
		b.setCancelable(false);
		b.create();
		b.show();

		// Returning true tells the WebView that this method handles the alert, so the WebView
		// shows no dialog of its own.
		return true;

	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		AlertDialog.Builder b = new AlertDialog.Builder(CoolPadState.mainActivity);
		b.setTitle(R.string.icbc_alert_info);
		b.setMessage(message);
		b.setPositiveButton(R.string.icbc_alert_ok, new ConfirmDialogClickListener(this, result));
		// OK confirms and Cancel cancels. Back-key dismissal is off, so one of the two must be
		// pressed.
		b.setNegativeButton(R.string.icbc_alert_cancel, new CancelDialogClickListener(this, result));
		b.setCancelable(false);
		b.create();
		b.show();
		return true;

	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
		
		// openWindow and closeWindow post codes 11 and 12 to the UI handler with defaultValue as
		// the payload, then reach the final plain confirm.
		if (message.equals("openWindow")) {
			Message msg = MainActivity.uiHandler.obtainMessage();
			msg.what = 11;
			msg.obj = defaultValue;
			MainActivity.uiHandler.sendMessage(msg);
		} else if (message.equals("closeWindow")) {
			Message msg = MainActivity.uiHandler.obtainMessage();
			msg.what = 12;
			msg.obj = defaultValue;
			MainActivity.uiHandler.sendMessage(msg);
		} else  if (message.equals("callsoftKeyBoard") 
				|| message.equals("getEncryptString")) {
			try {

				// Set before both the keyboard branch and the encryption branch run.
				CoolPadState.isUpdating = true;
				// 加密文本
				if (message.equals("callsoftKeyBoard")) {
					// 访问键盘
					serviceUtils.setBindActivity(true);

					// defaultValue must be "index;flags", for example "2;1,0,1". Any other part
					// count returns at once. split drops a trailing empty part, so "2;" has only
					// one part.
					String[] defaultValues = defaultValue.split(";");
					if (defaultValues.length != 2) {
						return true;
					}

					// A non-numeric index throws NumberFormatException, and the catch below then
					// confirms with no value.
					int index = Integer.parseInt(defaultValues[0]);
					String strEncodeDatas = defaultValues[1];
					if (TextUtils.isEmpty("123456") || index < 0) {
						return true;
					}

					// Three per-field flags. They stay false unless the second part holds exactly
					// three comma-separated numbers, and each number equal to 1 sets its flag, so
					// "1,0,1" gives true, false, true.
					boolean[] isEncode = new boolean[3];
					isEncode[0] = false;
					isEncode[1] = false;
					isEncode[2] = false;

					if (!TextUtils.isEmpty(strEncodeDatas)) {
						String[] strEncodeDatasArray = strEncodeDatas.split(",");

						if (strEncodeDatasArray.length == 3) {
							if (Integer.parseInt(strEncodeDatasArray[0]) == 1) {
								isEncode[0] = true;
							}

							if (Integer.parseInt(strEncodeDatasArray[1]) == 1) {
								isEncode[1] = true;
							}

							if (Integer.parseInt(strEncodeDatasArray[2]) == 1) {
								isEncode[2] = true;
							}

						}
					}

					// Empties this slot's stored input before the keyboard opens. An index past
					// the array end throws and goes to the catch.
					if (MainActivity.inputBuffers[index] != null) {
						MainActivity.inputBuffers[index] = "";
					}
					serviceUtils.getKeyBoardHeight(context);
					serviceUtils.showSoftKeyBoard(context, MainActivity.timeoutHandler,
							"123456",
							index,
							MainActivity.maxInputLengths[index],
							null,
							isEncode);

				} else if (message.equals("getEncryptString")) {

					// defaultValue is the buffer index. The plain buffer text is returned unless
					// the native library reports it has loaded.
					int index = Integer.parseInt(defaultValue);

					String showValue = "";
					showValue = MainActivity.inputBuffers[index];
					// When loaded, the text is encrypted with the cipher and key length from
					// Encrypt and Base64-encoded. CR and LF are escaped as backslash sequences so
					// the value fits into the single-quoted object built next, along with the two
					// rule strings.
					if (safeHandle.getLoadLibraryState()) {
						// 标准算法加密
						String changeRule = Encrypt.getChangeRule();
						String rule = Encrypt.getRule();
						Cipher cipher = (Cipher) Encrypt.getRsaCipher();
						int keyLen = Encrypt.getRsaKeyLen();
						String crypted = com.microsoft.CipherBlocks.encrypt(showValue, cipher, keyLen);
						showValue = new String(Base64.encodeToString(crypted.getBytes(), Base64.DEFAULT)).replace("\r", "\\r").replace("\n", "\\n");
						showValue = "{'loginPasswd':'" + showValue + "','changeRule':'"
								+ changeRule + "','rule':'" + rule + "'}";
					}

					result.confirm(showValue);

					return true;
				}
			} catch (Exception e) {
				result.confirm();
				return true;
			}
			// Reached after the keyboard is shown; the keyboard branch returns no value to the
			// page.
			result.confirm();
			return true;

		}  
		else if ( message.equals( "CI00041")) {
			// defaultValue is a JSON config holding deviceType and one operation key. The keys are
			// tested in the order queryCardInfo, queryCardTradeDetail, cardStorage, cardFetch, and
			// the first one present wins. If none is present, cardResult stays null and null is
			// confirmed.
			JsonConfig cfg = new JsonConfig( defaultValue);
			String deviceType = cfg.getString( "deviceType");
			ICBCSpecailCardService.SpecailCardType cardType = toCardType( deviceType);
			
			String cardResult  = null;
			if (cfg.has( "queryCardInfo")){
				cardResult = CoolPadState.mainActivity.getCardService().queryCardInfo( cardType);
			}else if (cfg.has( "queryCardTradeDetail")){
				String paramsString = cfg.get( "params").toString();
				// The TypeReference subclass carries the generic map type, so fastjson builds a
				// HashMap of strings.
				HashMap<String, String> params = JSONObject.parseObject(paramsString, new QueryParamsTypeReference(this));		
				cardResult = CoolPadState.mainActivity.getCardService().queryTradeList( cardType, params);
			}else if (cfg.has( "cardStorage")){	
				HashMap<String, String> params = JSONObject.parseObject(cfg.getString( "params"), new StorageParamsTypeReference(this));
				cardResult = CoolPadState.mainActivity.getCardService().loadEcPurse( cardType, params);
			}else if (cfg.has( "cardFetch")){	
				HashMap<String, String> params = JSONObject.parseObject(cfg.getString( "params"), new FetchParamsTypeReference(this));
				cardResult = CoolPadState.mainActivity.getCardService().withdrawEcPurse( cardType, params);
			}	
			CoolPadState.log( "SpecailCard result:", cardResult);
			
			
			result.confirm( cardResult);

			return true;
		}
		else if (message.startsWith("CI00008")) {
			try {
				CoolPadState.androidInterface.CI00008Handler(defaultValue);
			} catch (Exception e) {
				CoolPadState.log("prompt CI00008Handler error:", e.toString());
			}
		} else if (message.startsWith("CI00013")) {

			try {
				CoolPadState.androidInterface.CI00013Handler(defaultValue);
			} catch (Exception e) {
				CoolPadState.log("prompt CI00013Handler error:", e.toString());
			}
		} else if (message.startsWith("CI00015")) {
			try {
				CoolPadState.androidInterface.CI00015Handler(defaultValue);
			} catch (Exception e) {
				CoolPadState.log("prompt CI00015Handler error:", e.toString());
			}
		} else if (message.startsWith("CI00019")) {
			try {

				CoolPadState.androidInterface.CI00019Handler(defaultValue);
			} catch (Exception e) {
				CoolPadState.log("prompt CI00019Handler error:", e.toString());
			}
		} else if (message.startsWith("CI00028")) {
			try {

				CoolPadState.androidInterface.CI00028Handler(defaultValue);
			} catch (Exception e) {
				CoolPadState.log("prompt CI00028Handler error:", e.toString());
			}
		} else if (message.startsWith("CI00020")) {
			try {

				CoolPadState.androidInterface.CI00020Handler(defaultValue);
			} catch (Exception e) {
				CoolPadState.log("prompt CI00020Handler error:", e.toString());
			}
		} else if (message.startsWith("CI00024")) {
			try {
				CoolPadState.androidInterface.CI00024Handler(defaultValue);
			} catch (Exception e) {
				CoolPadState.log("prompt CI00024Handler error:", e.toString());
			}
		} else if (message.startsWith("CI00011")) {
			try {
				CoolPadState.androidInterface.CI00011Handler(defaultValue);
			} catch (Exception e) {
				CoolPadState.log("prompt CI00011Handler error:", e.toString());
			}
		}

		else if (message.startsWith("CI00034"))
		{
			try {
				CoolPadState.androidInterface.CI00034Handler(defaultValue);
			} catch (Exception e) {
				CoolPadState.log("prompt CI00034Handler error:", e.toString());
			}
		} else {
			try {
				// 其余命令按名称反射调用对应的Handler方法
				Method method = CoolPadState.androidInterface.getClass().getMethod(message + "Handler", String.class);
				Object operateResult = method.invoke(CoolPadState.androidInterface, defaultValue);
				if (operateResult != null) {
					result.confirm(operateResult.toString());
					return true;
				}
			} catch (Exception e) {
				CoolPadState.log("prompt " + message + " error:", e.toString());
			}
		}
		// Shared ending for every branch that produced no value.
		result.confirm();
		return true;
	}

}
