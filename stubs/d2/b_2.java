// Stand-in for the Play In-App Review library's review info (the launcher names it d2.b_2), not
// the real library. The stand-in review service never hands one out.
package d2;

public final class b_2 {
    b_2() {
    }
}
