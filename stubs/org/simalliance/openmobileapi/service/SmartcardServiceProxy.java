// Stand-in for the Open Mobile API's service proxy (outside system service): marshals each call
// in the order SmartcardServiceStub.onTransact reads it and reads the reply back.
package org.simalliance.openmobileapi.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Marshals each ISmartcardService call into a Parcel after the interface token and sends it on the
 * remote binder under a fixed transaction code. It then rethrows any exception the reply carries,
 * reads the result, and fills the SmartcardError when the reply flags one. Both parcels are
 * recycled even when the call fails, and getSelectResponse turns a RemoteException into null.
 */
class SmartcardServiceProxy implements ISmartcardService {
  private static final String DESCRIPTOR = "org.simalliance.openmobileapi.service.ISmartcardService";
  private final IBinder remote;

  SmartcardServiceProxy(IBinder remote) {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  private interface Args {
    void write(Parcel data);
  }

  private interface Result<T> {
    T read(Parcel reply);
  }

  private <T> T call(int code, Args args, Result<T> result, SmartcardError error)
      throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(DESCRIPTOR);
      args.write(data);
      remote.transact(code, data, reply, 0);
      reply.readException();
      T value = result == null ? null : result.read(reply);
      if (reply.readInt() != 0 && error != null) {
        error.readFromParcel(reply);
      }
      return value;
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  private static IBinder binder(ISmartcardServiceCallback callback) {
    return callback == null ? null : callback.asBinder();
  }

  @Override
  public boolean isCardPresent(String reader, SmartcardError error) throws RemoteException {
    return call(3, p -> p.writeString(reader), r -> r.readInt() != 0, error);
  }

  @Override
  public byte[] getAtr(String reader, SmartcardError error) throws RemoteException {
    return call(4, p -> p.writeString(reader), Parcel::createByteArray, error);
  }

  @Override
  public String[] getReaders(SmartcardError error) throws RemoteException {
    return call(2, p -> { }, Parcel::createStringArray, error);
  }

  @Override
  public long openBasicChannel(String reader, ISmartcardServiceCallback callback,
      SmartcardError error) throws RemoteException {
    return call(5, p -> {
      p.writeString(reader);
      p.writeStrongBinder(binder(callback));
    }, Parcel::readLong, error);
  }

  @Override
  public long openBasicChannel(String reader, byte[] aid, ISmartcardServiceCallback callback,
      SmartcardError error) throws RemoteException {
    return call(6, p -> {
      p.writeString(reader);
      p.writeByteArray(aid);
      p.writeStrongBinder(binder(callback));
    }, Parcel::readLong, error);
  }

  @Override
  public long openLogicalChannel(String reader, byte[] aid, ISmartcardServiceCallback callback,
      SmartcardError error) throws RemoteException {
    return call(7, p -> {
      p.writeString(reader);
      p.writeByteArray(aid);
      p.writeStrongBinder(binder(callback));
    }, Parcel::readLong, error);
  }

  @Override
  public void closeChannel(long hChannel, SmartcardError error) throws RemoteException {
    call(1, p -> p.writeLong(hChannel), null, error);
  }

  @Override
  public byte[] transmit(long hChannel, byte[] data, SmartcardError error) throws RemoteException {
    return call(8, p -> {
      p.writeLong(hChannel);
      p.writeByteArray(data);
    }, Parcel::createByteArray, error);
  }

  @Override
  public byte[] getSelectResponse(long hChannel, SmartcardError error) {
    try {
      return call(9, p -> p.writeLong(hChannel), Parcel::createByteArray, error);
    } catch (RemoteException ex) {
      return null;
    }
  }
}
