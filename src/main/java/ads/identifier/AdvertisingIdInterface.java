package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Implements actions that can be performed on AdvertisingId.
 */
public interface AdvertisingIdInterface extends IInterface {

    /**
     * @return The advertising id.
     * @throws RemoteException from the remote service.
     */
    String getId() throws RemoteException;

    /**
     * Returns the status of the "Limit Ad Tracking" setting.
     *
     * @throws RemoteException from the remote service.
     */
    boolean isLimitAdTrackingEnabled() throws RemoteException;

    /**
     * Sends the opt-out call to the remote service.
     *
     * @param optOutFlag opt-out flag.
     * @throws RemoteException from the remote service.
     */
    boolean setOptOut(boolean optOutFlag) throws RemoteException;

}
