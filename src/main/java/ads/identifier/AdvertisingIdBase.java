package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for all AdvertisingId interface types.
 * Wraps the AdvertisingId binder object.
 */
public class AdvertisingIdBase implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected AdvertisingIdBase(IBinder binder, String descriptor) {
        this.binder = binder;
        // The passed descriptor is ignored; the interface token is fixed.
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    /**
     * Obtains a new Parcel with the interface token written to it.
     */
    protected final Parcel obtainParcel() {
        // The caller owns the returned parcel until it is passed to transactAndRead, which
        // recycles it.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * Invokes the Binder method and reads back the response.
     */
    protected final Parcel transactAndRead(int ordinal, Parcel data) throws RemoteException {
        // The data parcel is recycled in every case and must not be reused. On success the caller
        // owns the reply and must recycle it. On a RuntimeException the reply is recycled here
        // before rethrowing.
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(ordinal, data, reply, 0 /* flags: regular RPC */);
            // Rethrows an exception sent back by the remote side before any result is read.
            reply.readException();
        } catch (RuntimeException err) {
            reply.recycle();
            throw err;
        } finally {
            data.recycle();
        }
        return reply;
    }
}
