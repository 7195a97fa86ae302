// Stand-in for the Play In-App Review library's manager factory (the launcher names it d2.d_2),
// not the real library: only the member the launcher calls.
package d2;

import android.content.Context;

public final class d_2 {
    private d_2() {
    }

    /** Creates the review manager for context. */
    public static c_2 a(Context context) {
        // The context is ignored in this stub.
        return new c_2();
    }
}
