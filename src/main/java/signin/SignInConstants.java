/*
 * Creates two L1.a_2 instances, each from a name, its own builder and its own key. It also defines
 * the profile and email scopes.
 */
package signin;

import com.google.android.gms.common.api.Scope;

/**
 * Sign-in API constants.
 */
public final class SignInConstants {
    public static final L1.a_2.g_2 CLIENT_KEY = new L1.a_2.g_2<>();
    public static final L1.a_2.g_2 INTERNAL_CLIENT_KEY = new L1.a_2.g_2<>();
    public static final L1.a_2.a_3 CLIENT_BUILDER = new SignInClientBuilder();

    static final L1.a_2.a_3 INTERNAL_CLIENT_BUILDER = new UnusedClientBuilder();
    public static final Scope PROFILE_SCOPE = new Scope("profile");
    public static final Scope EMAIL_SCOPE = new Scope("email");

    /**
     * CLIENT_BUILDER and CLIENT_KEY are declared above, so static initialization has already set
     * them. Moving this field above them would pass null.
     */
    public static final L1.a_2 API =
            new L1.a_2<>(
                    "SignIn.API", SignInConstants.CLIENT_BUILDER, SignInConstants.CLIENT_KEY);
    /**
     * The internal sign-in API, built with {@link UnusedClientBuilder}.
     */
    public static final L1.a_2 INTERNAL_API =
            new L1.a_2<>(
                    "SignIn.INTERNAL_API",
                    SignInConstants.INTERNAL_CLIENT_BUILDER,
                    SignInConstants.INTERNAL_CLIENT_KEY);
}
