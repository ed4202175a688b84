// Stand-in for the Open Mobile API's callback binder stub (outside system service): wraps a
// received binder as a callback d.
package org.simalliance.openmobileapi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class e extends Binder implements d {
  static final String DESCRIPTOR = "org.simalliance.openmobileapi.service.ISmartcardServiceCallback";

  public static d a(final IBinder binder) {
    if (binder == null) {
      return null;
    }
    IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
    if (iface instanceof d) {
      return (d) iface;
    }
    return new d() {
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
