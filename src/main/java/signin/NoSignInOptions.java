package signin;

/**
 * Options of the internal sign-in API; equality and hashing always throw a NullPointerException.
 */
public final class NoSignInOptions implements L1.a_2.d_2 {

    /**
     * Since equals and hashCode both throw, instances cannot serve as hash keys or be compared.
     */
    @Override
    public final boolean equals(Object obj) {
        throw null;
    }

    @Override public final int hashCode() {
        throw null;
    }
}
