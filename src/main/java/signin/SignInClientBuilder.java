/*
 * Creates the sign-in client from its inputs, passing c2.a_2 the context, looper, a true flag, the
 * client settings, c2.a_2.j0 applied to those settings, and both listeners.
 */
package signin;

import android.content.Context;
import android.os.Looper;

/**
 * Builder for sign-in clients.
 */
final class SignInClientBuilder extends L1.a_2.a_3 {
    @Override
    public final L1.a_2.f_2 a(Context context, Looper looper,
                                             M1.d_2 clientSettings,
                                             Object options,
                                             L1.g_2.a_2 connectedListener,
                                             L1.g_2.b_2 failedListener) {
        // The cast throws ClassCastException when non-null options are of another type.
        SignInOptions signInOptions = (SignInOptions) options;
        return new c2.a_2(context, looper,true, clientSettings, c2.a_2.j0(clientSettings), connectedListener, failedListener);
    }
}
