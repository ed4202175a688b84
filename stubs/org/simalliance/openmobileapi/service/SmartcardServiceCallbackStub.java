// Stand-in for the Open Mobile API's callback binder stub (outside system service): wraps a
// received binder as a callback ISmartcardServiceCallback.
package org.simalliance.openmobileapi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class SmartcardServiceCallbackStub extends Binder
    implements ISmartcardServiceCallback {
  static final String DESCRIPTOR = "org.simalliance.openmobileapi.service.ISmartcardServiceCallback";

  public static ISmartcardServiceCallback asInterface(final IBinder binder) {
    if (binder == null) {
      return null;
    }
    // Nothing calls attachInterface here, unlike AIDL stubs, so local callbacks get wrapped.
    IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
    if (iface instanceof ISmartcardServiceCallback) {
      return (ISmartcardServiceCallback) iface;
    }
    return new ISmartcardServiceCallback() {
      @Override
      public IBinder asBinder() {
        return binder;
      }
    };
  }

  @Override
  public IBinder asBinder() {
    return this;
  }
}
