/*
 * Keeps one process-wide reader of the sign-in SharedPreferences file and returns the stored
 * default Google sign-in account. getInstance creates the instance once under a static lock and
 * builds it from the application context, so no shorter-lived context is kept. getSignedInAccount
 * first reads the default account id, then reads the record stored under a key built from that id,
 * and each read holds the instance lock.
 */
package app.signin;

import common.Checks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.errorprone.annotations.concurrent.GuardedBy;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class SignInCache {
    private static final Lock staticLock = new ReentrantLock();

    @GuardedBy("sLk")
    private static SignInCache instance;

    @GuardedBy("mLk")
    private final SharedPreferences prefs;
    private final Lock lock = new ReentrantLock();

    SignInCache(Context context) {
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    public static SignInCache getInstance(Context context) {
        Checks.checkNotNull(context);
        staticLock.lock();
        try {
            if (instance == null) {
                instance = new SignInCache(context.getApplicationContext());
            }
            return instance;
        } finally {
            staticLock.unlock();
        }
    }

    /**
     * Joins prefix and id with a colon, so "googleSignInAccount" and id "abc" give
     * "googleSignInAccount:abc".
     */
    private static final String key(String str, String str2) {
        return str + ":" + str2;
    }

    protected final String getString(String key) {
        this.lock.lock();
        try {
            return this.prefs.getString(key, null);
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Returns null when no default id is stored, when the id is empty, or when no record exists
     * under that id's key.
     */
    public GoogleSignInAccount getSignedInAccount() {
        GoogleSignInAccount googleSignInAccount = null;
        String string = getString("defaultGoogleSignInAccount");
        if (!TextUtils.isEmpty(string)) {
            String string2 = getString(key("googleSignInAccount", string));
            if (string2 != null) {
                try {
                    googleSignInAccount = GoogleSignInAccount.o(string2);
                } catch (JSONException unused) {
                    // A stored account that cannot be parsed counts as no account.
                }
            }
        }
        return googleSignInAccount;
    }
}
