// Stand-in for the GL device: EGL has no device under Robolectric, so libGDX's AndroidGraphics is told
// that OpenGL ES 2.0 is there. Registered for every Robolectric test in src/test/resources/robolectric.properties.
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * isInAndroidSdk is false because the shadowed class comes from libGDX, so Robolectric finds it by
 * class name, and checkGL20 returning true skips the EGL check.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
