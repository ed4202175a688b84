/*
 * Server side of the ISmartcardService binder interface. asInterface gives a caller either the
 * local object or a proxy, and onTransact turns each incoming transaction code into a call to the
 * matching abstract method. Each call reads its arguments in a fixed order and passes in a fresh
 * SmartcardError. It then writes no exception, the result and the error into the reply.
 */
package org.simalliance.openmobileapi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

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
    IInterface iface = binder.queryLocalInterface("org.simalliance.openmobileapi.service.ISmartcardService");
    if ((iface != null) && (iface instanceof ISmartcardService)) {
      return (ISmartcardService) iface;
    }
    return new SmartcardServiceProxy(binder);
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    // Codes: 1 closeChannel, 2 getReaders, 3 isCardPresent, 4 getAtr, 5 openBasicChannel without
    // an AID, 6 openBasicChannel with an AID, 7 openLogicalChannel, 8 transmit, 9
    // getSelectResponse. Renumbering any of these breaks clients that send the old numbers.
    switch (code) {
    case INTERFACE_TRANSACTION: {
      // Answers the framework's descriptor query with the same string that enforceInterface and
      // asInterface use.
      reply.writeString("org.simalliance.openmobileapi.service.ISmartcardService");

      return true;
    }
    case 3: {

      // Rejects a parcel whose interface token differs, before any argument is read.
      data.enforceInterface("org.simalliance.openmobileapi.service.ISmartcardService");
      String reader = data.readString();
      SmartcardError errorObject = new SmartcardError();
      boolean result = isCardPresent(reader, errorObject);
      reply.writeNoException();
      // The boolean travels as an int: 1 for true and 0 for false.
      reply.writeInt(((result) ? (1) : (0)));
      // The reply ends with a presence flag, which is 1 because errorObject was just created,
      // followed by the error's fields. The reader must take the flag before it reads the error.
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
      String reader = data.readString();
      SmartcardError errorObject = new SmartcardError();
      byte[] result = getAtr(reader, errorObject);
      reply.writeNoException();
      // Parcel writes a null array as a -1 length, so a null ATR still leaves the error fields in
      // place after it.
      reply.writeByteArray(result);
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
      String[] result = getReaders(errorObject);
      reply.writeNoException();
      reply.writeStringArray(result);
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
      String reader = data.readString();
      // The callback arrives as a binder and is turned back into an interface by
      // SmartcardServiceCallbackStub.asInterface.
      ISmartcardServiceCallback callback = SmartcardServiceCallbackStub
          .asInterface(data.readStrongBinder());
      SmartcardError errorObject = new SmartcardError();
      long result = openBasicChannel(reader, callback, errorObject);
      reply.writeNoException();
      reply.writeLong(result);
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
      String reader = data.readString();
      // Reader, then AID, then callback: this read order must match the order in which the caller
      // wrote them.
      byte[] aid = data.createByteArray();
      ISmartcardServiceCallback callback = SmartcardServiceCallbackStub
          .asInterface(data.readStrongBinder());
      SmartcardError errorObject = new SmartcardError();
      // Same method name as case 5, but this overload also takes the AID.
      long result = openBasicChannel(reader, aid, callback,
          errorObject);
      reply.writeNoException();
      reply.writeLong(result);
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
      String reader = data.readString();
      byte[] aid = data.createByteArray();
      ISmartcardServiceCallback callback = SmartcardServiceCallbackStub
          .asInterface(data.readStrongBinder());
      SmartcardError errorObject = new SmartcardError();
      long result = openLogicalChannel(reader, aid, callback, errorObject);
      reply.writeNoException();
      reply.writeLong(result);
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
      // The channel handle is the long that an earlier open call returned.
      long hChannel = data.readLong();
      SmartcardError errorObject = new SmartcardError();
      closeChannel(hChannel, errorObject);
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
      long hChannel = data.readLong();
      // The command bytes are passed on as read, and the response goes back as a byte array.
      byte[] command = data.createByteArray();
      SmartcardError errorObject = new SmartcardError();
      byte[] result = transmit(hChannel, command, errorObject);
      reply.writeNoException();
      reply.writeByteArray(result);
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
      long hChannel = data.readLong();
      SmartcardError errorObject = new SmartcardError();
      byte[] result = getSelectResponse(hChannel, errorObject);
      reply.writeNoException();
      reply.writeByteArray(result);
      if (errorObject != null) {
        reply.writeInt(1);
        errorObject.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      } else {
        reply.writeInt(0);
      }
      return true;
    }
    }
    // Unknown codes fall back to Binder, which returns false for codes it does not handle.
    return super.onTransact(code, data, reply, flags);
  }
}
