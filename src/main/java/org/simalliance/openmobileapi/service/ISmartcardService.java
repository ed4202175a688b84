package org.simalliance.openmobileapi.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Failures come back through the SmartcardError argument, which SmartcardServiceStub.onTransact
 * writes into the reply after the result. The transaction code for each method is fixed in
 * SmartcardServiceStub.onTransact.
 */
public interface ISmartcardService extends IInterface {
  boolean isCardPresent(String reader, SmartcardError error)
      throws RemoteException;

  byte[] getAtr(String reader, SmartcardError error) throws RemoteException;

  String[] getReaders(SmartcardError error) throws RemoteException;

  long openBasicChannel(String reader, ISmartcardServiceCallback callback, SmartcardError error)
      throws RemoteException;

  long openBasicChannel(String reader, byte[] aid, ISmartcardServiceCallback callback,
      SmartcardError error) throws RemoteException;

  long openLogicalChannel(String reader, byte[] aid, ISmartcardServiceCallback callback,
      SmartcardError error) throws RemoteException;

  void closeChannel(long hChannel, SmartcardError error)
      throws RemoteException;

  byte[] transmit(long hChannel, byte[] data, SmartcardError error)
      throws RemoteException;

  byte[] getSelectResponse(long hChannel, SmartcardError error);
}
