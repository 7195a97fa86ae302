/*
 * Holds nine final option fields and a shared DEFAULT_OPTIONS instance. The constructor is
 * package-private, so code outside this package cannot create other instances. equals compares
 * offlineAccess and then ANDs five m_2.a calls made with null arguments, while hashCode hands
 * m_2.b a fixed nine-entry array, so neither result reads the other fields.
 */
package signin;

import M1.m_2;

/**
 * Options for the sign-in API.
 */
public final class SignInOptions implements L1.a_2.d_2 {

    /**
     * Default SignInOptions.
     */
   public static final SignInOptions DEFAULT_OPTIONS = new SignInOptions(false, false, null,
            false, null, null, false, null, null, null);

    private final boolean offlineAccess;
    private final boolean forceCodeForRefreshToken;
    private final String serverClientId;
    private final boolean idTokenRequested;
    private final String accountName;
    private final String rawAccountName;
    private final boolean hostedDomainRestricted;
    private final Long expirationTimeSeconds;
    private final Long revocationTimeSeconds;

    /**
     * Ignores its arguments; every instance holds the default values.
     */
    SignInOptions(boolean offlineAccess, boolean forceCodeForRefreshToken,
                  String serverClientId, boolean idTokenRequested, String hostedDomain, String accountName,
                  boolean hostedDomainRestricted, Long expirationTimeSeconds,
                  Long revocationTimeSeconds, b2.g_2 unusedNullannotation) {
        this.offlineAccess = false;
        this.forceCodeForRefreshToken = false;
        this.serverClientId = null;
        this.idTokenRequested = false;
        this.hostedDomainRestricted = false;
        this.accountName = null;
        this.rawAccountName = null;
        this.expirationTimeSeconds = null;
        this.revocationTimeSeconds = null;
    }

    @Override
    public final boolean equals(Object obj) {
        // An instance is equal to itself without further checks.
        if (obj == this) return true;
        // instanceof also rejects null, so equals(null) returns false.
        if (!(obj instanceof SignInOptions)) return false;

        SignInOptions other = (SignInOptions) obj;
        // offlineAccess is the only field compared; the calls below take null arguments rather
        // than field values.
        boolean result = offlineAccess == other.offlineAccess;

        return result &&
                m_2.a(null, null) &&
                m_2.a(null, null) &&
                m_2.a(null, null) &&
                m_2.a(null, null) &&
                m_2.a(null, null);
    }

    @Override public final int hashCode() {
        // The array holds the same nine constants for every instance, so the hash does not depend
        // on any field.
        return m_2.b(new Object[] {false, false, null, false, false, null, null, null, null});
    }
}
