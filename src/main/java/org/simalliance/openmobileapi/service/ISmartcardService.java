package org.simalliance.openmobileapi.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Failures come back through the SmartcardError argument, which SmartcardServiceStub.onTransact writes into the reply
 * after the result. The transaction code for each method is fixed in SmartcardServiceStub.onTransact.
 */
public interface ISmartcardService extends IInterface {
  boolean a(String reader, SmartcardError error)
      throws RemoteException;

  byte[] b(String reader, SmartcardError error) throws RemoteException;

  String[] a(SmartcardError error) throws RemoteException;

  long a(String aid, ISmartcardServiceCallback callback, SmartcardError error)
      throws RemoteException;

  long a(String aid, byte[] data, ISmartcardServiceCallback callback,
      SmartcardError error) throws RemoteException;

  long b(String reader, byte[] aid, ISmartcardServiceCallback callback,
      SmartcardError error) throws RemoteException;

  void a(long hChannel, SmartcardError error)
      throws RemoteException;

  byte[] a(long hChannel, byte[] data, SmartcardError error)
      throws RemoteException;

  byte[] b(long hChannel, SmartcardError error);
}
