package com.icbc.mpay.seadpater.simcard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.icbc.mpay.seadpater.ISeAdapter;
import com.icbc.mpay.util.CommonMethods;

import org.simalliance.openmobileapi.service.ISmartcardService;
import org.simalliance.openmobileapi.service.SmartcardError;
import org.simalliance.openmobileapi.service.SmartcardServiceCallbackStub;
import org.simalliance.openmobileapi.service.SmartcardServiceStub;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * SIM secure element, reached through the Open Mobile API smart-card service: the SIM reader among
 * the service's readers, a basic channel on it for the APDUs. With no service, no SIM or an error
 * reported by the service, it answers as a reader with no card: no ATR, no reply.
 */
public class SimCardFactory implements ISeAdapter {

	/**
	 * Counted down once, by onServiceConnected; the constructor waits on it.
	 */
	private final CountDownLatch bound = new CountDownLatch(1);
	private Context context = null;
	private ServiceConnection connection;
	private ISmartcardService service = null;
	private long channel = 0;

	/**
	 * Binds the service and waits up to 3 s for it. The connection comes on the main thread, so the
	 * card jobs run off it.
	 */
	public SimCardFactory(Context context) {
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = SmartcardServiceStub.asInterface(binder);
				bound.countDown();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		try {
			Intent intent = new Intent(ISmartcardService.class.getName()).setPackage(ISmartcardService.class.getPackage().getName());
			// context is kept only when the bind was accepted, so closeCard unbinds only in that
			// case.
			if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
				this.context = context;
				// A timeout is not reported; service stays null, and cardATR then returns null.
				bound.await(3, TimeUnit.SECONDS);
			}
		} catch (InterruptedException ex) {
		}
	}

	/** The SIM's ATR, with a basic channel opened on it; null without a SIM. */
	@Override
	public String cardATR() {
		if (service == null) {
			return null;
		}
		try {
			// One error object collects the results of every call, and only the final isSet check
			// decides the outcome.
			SmartcardError error = new SmartcardError();
			for (String reader : service.getReaders(error)) {
				// Only the first SIM reader with a card present is used.
				if (reader.startsWith("SIM") && service.isCardPresent(reader, error)) {
					byte[] atr = service.getAtr(reader, error);
					channel = service.openBasicChannel(reader, new SmartcardServiceCallbackStub() {}, error);
					return error.isSet() ? null : CommonMethods.bytesToHexString(atr);
				}
			}
		} catch (Exception ex) {
		}
		return null;
	}

	@Override
	public String sendApdu(String bytCommandApdu) {
		try {
			SmartcardError error = new SmartcardError();
			// A null service throws here, and the catch turns that into null.
			byte[] response = service.transmit(channel, CommonMethods.str2Bcd(bytCommandApdu), error);
			return error.isSet() ? null : CommonMethods.bytesToHexString(response);
		} catch (Exception ex) {
			return null;
		}
	}

	/** Closes the channel and lets the service go: the adapter is done. */
	@Override
	public boolean closeCard() {
		try {
			SmartcardError error = new SmartcardError();
			service.closeChannel(channel, error);
			// Zero means no open channel, which isCardConnected relies on.
			channel = 0;
			return !error.isSet();
		} catch (Exception ex) {
			return false;
		} finally {
			if (context != null) {
				context.unbindService(connection);
				context = null;
			}
		}
	}

	@Override
	public boolean isCardConnected() {
		return channel != 0;
	}
}
