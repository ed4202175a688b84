package org.simalliance.openmobileapi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder stub that unmarshals each transaction code into one ISmartcardService call; subclasses
 * supply the methods.
 */
public abstract class SmartcardServiceStub extends Binder implements
    ISmartcardService {
  /**
   * A null binder gives null. A binder in the same process returns its local object; otherwise it
   * is wrapped in a new SmartcardServiceProxy.
   */
  public static ISmartcardService asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    }
    // Must match the descriptor enforced in onTransact.
    IInterface iface = binder.queryLocalInterface("org.simalliance.openmobileapi.service.ISmartcardService");
    if ((iface != null) && (iface instanceof ISmartcardService)) {
      return (ISmartcardService) iface;
    }
    return new SmartcardServiceProxy(binder);
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    // Codes 1 to 9 identify methods to callers; renumbering a case breaks them.
    switch (code) {
    case INTERFACE_TRANSACTION: {
      // Answers the descriptor query without enforceInterface.
      reply.writeString("org.simalliance.openmobileapi.service.ISmartcardService");

      return true;
    }
    case 3: {

      // Throws SecurityException when the caller's interface token differs from this descriptor.
      data.enforceInterface("org.simalliance.openmobileapi.service.ISmartcardService");
      String _arg0 = data.readString();
      SmartcardError errorObject = new SmartcardError();
      boolean _result = isCardPresent(_arg0, errorObject);
      // The reply order is the no-exception marker, then the result, then a flag int and the
      // error. The reader must follow the same order.
      reply.writeNoException();
      reply.writeInt(((_result) ? (1) : (0)));
      // Flag 1 tells the reader that an error parcel follows.
      if (errorObject != null) {
        reply.writeInt(1);
        errorObject.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      } else {
        reply.writeInt(0);
      }
      return true;
    }
    case 4: {
      data.enforceInterface("org.simalliance.openmobileapi.service.ISmartcardService");
      String _arg0 = data.readString();
      SmartcardError errorObject = new SmartcardError();
      byte[] _result = getAtr(_arg0, errorObject);
      reply.writeNoException();
      reply.writeByteArray(_result);
      if (errorObject != null) {
        reply.writeInt(1);
        errorObject.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      } else {
        reply.writeInt(0);
      }
      return true;
    }
    case 2: {
      data.enforceInterface("org.simalliance.openmobileapi.service.ISmartcardService");
      SmartcardError errorObject = new SmartcardError();
      String[] _result = getReaders(errorObject);
      reply.writeNoException();
      reply.writeStringArray(_result);
      if (errorObject != null) {
        reply.writeInt(1);
        errorObject.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      } else {
        reply.writeInt(0);
      }
      return true;
    }
    case 5: {
      data.enforceInterface("org.simalliance.openmobileapi.service.ISmartcardService");
      String _arg0 = data.readString();
      ISmartcardServiceCallback callback = SmartcardServiceCallbackStub
          .asInterface(data.readStrongBinder());
      SmartcardError errorObject = new SmartcardError();
      long _result = openBasicChannel(_arg0, callback, errorObject);
      reply.writeNoException();
      reply.writeLong(_result);
      if (errorObject != null) {
        reply.writeInt(1);
        errorObject.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      } else {
        reply.writeInt(0);
      }
      return true;
    }
    case 6: {
      data.enforceInterface("org.simalliance.openmobileapi.service.ISmartcardService");
      String _arg0 = data.readString();
      // createByteArray returns null if the sender wrote a null array.
      byte[] _arg1 = data.createByteArray();
      ISmartcardServiceCallback callback = SmartcardServiceCallbackStub
          .asInterface(data.readStrongBinder());
      SmartcardError errorObject = new SmartcardError();
      long _result = openBasicChannel(_arg0, _arg1, callback,
          errorObject);
      reply.writeNoException();
      reply.writeLong(_result);
      if (errorObject != null) {
        reply.writeInt(1);
        errorObject.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      } else {
        reply.writeInt(0);
      }
      return true;
    }
    case 7: {
      data.enforceInterface("org.simalliance.openmobileapi.service.ISmartcardService");
      String _arg0 = data.readString();
      byte[] _arg1 = data.createByteArray();
      ISmartcardServiceCallback callback = SmartcardServiceCallbackStub
          .asInterface(data.readStrongBinder());
      SmartcardError errorObject = new SmartcardError();
      long _result = openLogicalChannel(_arg0, _arg1, callback, errorObject);
      reply.writeNoException();
      reply.writeLong(_result);
      if (errorObject != null) {
        reply.writeInt(1);
        errorObject.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      } else {
        reply.writeInt(0);
      }
      return true;
    }

    case 1: {
      data.enforceInterface("org.simalliance.openmobileapi.service.ISmartcardService");
      long _arg0 = data.readLong();
      SmartcardError errorObject = new SmartcardError();
      // No result is written for this call, only the error.
      closeChannel(_arg0, errorObject);
      reply.writeNoException();
      if (errorObject != null) {
        reply.writeInt(1);
        errorObject.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      } else {
        reply.writeInt(0);
      }
      return true;
    }
    case 8: {
      data.enforceInterface("org.simalliance.openmobileapi.service.ISmartcardService");
      long _arg0 = data.readLong();
      byte[] _arg1 = data.createByteArray();
      SmartcardError errorObject = new SmartcardError();
      byte[] _result = transmit(_arg0, _arg1, errorObject);
      reply.writeNoException();
      reply.writeByteArray(_result);
      if (errorObject != null) {
        reply.writeInt(1);
        errorObject.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      } else {
        reply.writeInt(0);
      }
      return true;
    }
    case 9: {
      data.enforceInterface("org.simalliance.openmobileapi.service.ISmartcardService");
      long _arg0 = data.readLong();
      SmartcardError errorObject = new SmartcardError();
      byte[] _result = getSelectResponse(_arg0, errorObject);
      reply.writeNoException();
      reply.writeByteArray(_result);
      if (errorObject != null) {
        reply.writeInt(1);
        errorObject.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      } else {
        reply.writeInt(0);
      }
      return true;
    }
    }
    // Other codes fall through to Binder's default handling.
    return super.onTransact(code, data, reply, flags);
  }
}
