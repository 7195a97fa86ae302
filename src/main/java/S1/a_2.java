package S1;

import android.os.IBinder;
import android.os.IInterface;

public interface a_2 extends IInterface
{

	public abstract class a_3 extends X1.b_2 implements a_2
	{
		public a_3()
		{
			// The descriptor must match the one used by the other side of the binder, or
			// queryLocalInterface and the proxy will not line up.
			super("com.google.android.gms.dynamic.IObjectWrapper");
		}

		/**
		 * @param binder
		 *            binder to wrap
		 * @return the local implementation if the binder holds one, otherwise a proxy for the binder; null for a null binder
		 */
		public static a_2 b(IBinder binder)
		{
			if (binder == null)
				return null;
			// A non-null result means the implementation lives in this process, so no proxy is
			// needed.
			IInterface iinterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
			if (iinterface instanceof a_2)
				return (a_2) iinterface;
			else
				return new c_2(binder);
		}

	}

}
