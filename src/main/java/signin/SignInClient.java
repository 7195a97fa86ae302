package signin;

/**
 * Client of the sign-in API.
 */
public interface SignInClient extends L1.a_2.f_2 {


    void disconnectClient();

    /**
     * @param callbacks The callbacks to register.
     */
    void setCallbacks(c2.f_2 callbacks);
}
