/*
 * Client side of a binder interface. newRequestParcel starts a request with the interface token,
 * and transactAndReadException sends it, rethrows any remote exception and returns the reply,
 * which the caller then owns.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Provides a proxy to make calls across a binder.
 */
public class RemoteProxy implements IInterface {

  private final IBinder binder;
  private final String descriptor;

  protected RemoteProxy(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = descriptor;
  }

  protected final Parcel transactAndReadException(
      int code,
      Parcel data) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      binder.transact(code, data, reply, 0);
      reply.readException();
      return reply;
    } catch (RuntimeException e) {
      reply.recycle();
      throw e;
    } finally {
      // The request parcel is recycled on every path, so callers must not touch it afterwards.
      data.recycle();
    }
  }

  @Override
  public final IBinder asBinder() {
    return binder;
  }

  protected final Parcel newRequestParcel() {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(descriptor);
    return data;
  }
}
