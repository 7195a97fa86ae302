/*
 * Client-side stub that turns each AdvertisingIdInterface call into a binder transaction. Each
 * method gets a parcel that already carries the interface token, writes any argument, and sends it
 * with its own fixed transaction code (1, 2 or 6) through transactAndRead. That helper recycles
 * the request parcel and rethrows remote exceptions, so each method only reads the reply and
 * recycles it.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Proxy for a AdvertisingId interface.
 */
public final class AdvertisingIdProxy extends AdvertisingIdBase implements AdvertisingIdInterface {

    AdvertisingIdProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel data = obtainParcel();
        Parcel reply = transactAndRead(6, data);
        boolean booleanValue = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return booleanValue;
    }

    @Override
    public final boolean setOptOut(boolean value) throws RemoteException {
        Parcel data = obtainParcel();
        // The boolean is written after the interface token, so the receiving side reads the token
        // first and then the flag.
        ParcelHelper.writeBoolean(data, value);
        Parcel reply = transactAndRead(2, data);
        boolean optOut = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return optOut;
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel data = obtainParcel();
        Parcel reply = transactAndRead(1, data);
        String id = reply.readString();
        reply.recycle();
        return id;
    }
}
