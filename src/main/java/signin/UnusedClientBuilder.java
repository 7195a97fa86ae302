/*
 * Serves as INTERNAL_CLIENT_BUILDER for the internal API in SignInConstants. Building first casts
 * the options to NoSignInOptions and reads c2.a_2.M.
 */
package signin;

import android.content.Context;
import android.os.Looper;

/**
 * Never creates a client; building always throws a NullPointerException.
 */
final class UnusedClientBuilder extends L1.a_2.a_3 {
    @Override
    public final L1.a_2.f_2 a(Context context, Looper looper,
                                             M1.d_2 clientSettings,
                                             Object options,
                                             L1.g_2.a_2 connectedListener,
                                             L1.g_2.b_2 failedListener) {
        // Options of another non-null type throw ClassCastException here, before the final throw.
        NoSignInOptions noSignInOptions = (NoSignInOptions) options;
        int unusedFlag = c2.a_2.M;
        throw null;
    }
}
