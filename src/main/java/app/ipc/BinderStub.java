/*
 * Server side of a binder interface. The constructor registers this object under a descriptor, and
 * onTransact routes calls to handleTransaction, whose default returns false to mark the call as
 * not handled.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.Nullable;

/**
 * Provides a stub to make calls across a binder.
 */
public class BinderStub extends Binder implements IInterface {

  protected BinderStub(String descriptor) {
    attachInterface(this, descriptor);
  }

  protected boolean handleTransaction(
      int code,
      Parcel data,
      @Nullable Parcel reply,
      int flags) throws RemoteException {
    return false;
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  @Override
  public final boolean onTransact(
      int code,
      Parcel data,
      @Nullable Parcel reply,
      int flags) throws RemoteException {
    // System codes above LAST_CALL_TRANSACTION go to Binder first. Only user codes have their
    // interface token checked against the descriptor.
    if (code > IBinder.LAST_CALL_TRANSACTION) {
      if (super.onTransact(code, data, reply, flags)) {
        return true;
      }
    } else {
      data.enforceInterface(getInterfaceDescriptor());
    }
    return handleTransaction(code, data, reply, flags);
  }
}
