/*
 * Wraps a Binder for the Play Store install-referrer service. obtainParcel starts each request
 * with the interface token. transact then sends it as transaction 1 and hands the reply parcel to
 * the caller.
 */
package app.installreferrer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IGetInstallReferrerService 的 Binder 代理基类。
 */
public class ReferrerServiceProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected ReferrerServiceProxy(IBinder binder) {

        this.binder     = binder;
        this.descriptor = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
    }

    /**
     * 获取一个包含接口令牌的新Parcel。
     *
     * @return 已写入接口令牌的 Parcel
     */
    protected final Parcel obtainParcel() {

        Parcel _parcel = Parcel.obtain();
        _parcel.writeInterfaceToken( descriptor );
        return _parcel;
    }

    /**
     * 执行事务 1 并返回回复；传入的 Parcel 总会被回收。
     */
    protected final Parcel transact(Parcel paramParcel) throws RemoteException {

        Parcel _reply;

        _reply    = Parcel.obtain();

        try {
            // Flags 0 makes this a blocking call that waits for the reply. readException rethrows
            // any exception the remote side wrote into the reply.
            binder.transact(1, paramParcel, _reply, 0);
            _reply.readException();
        } catch (RuntimeException e) {
            _reply.recycle();

            throw e;
        } finally {
            // The request parcel is recycled on every path. The caller must not reuse it after
            // transact.
            paramParcel.recycle();
        }

        return _reply;
    }

    @Override public final IBinder asBinder() {
        return binder;
    }
}
