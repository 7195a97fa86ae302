// Stand-in for the GL20/GL30 renderer: draws nothing, hands out increasing ids from glGen*/glCreate*,
// reports every shader compiled and every program linked, and answers zero (or nothing) to everything else.
package standin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public final class GlStandIn {

    private GlStandIn() {
    }

    public static GL30 create() {
        AtomicInteger ids = new AtomicInteger();
        return (GL30) Proxy.newProxyInstance(GL30.class.getClassLoader(), new Class<?>[] {GL30.class}, (proxy, m, args) -> {
            String name = m.getName();
            // Compile and link status queries answer 1, so shader and program setup sees success;
            // any other query falls through to the zero default.
            if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer
                    && ((int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS)) {
                IntBuffer out = (IntBuffer) args[2];
                // The absolute put leaves the buffer's position unchanged, as the libGDX callers
                // expect.
                out.put(out.position(), 1);
                return null;
            }
            if (name.startsWith("glGen") || name.startsWith("glCreate")) {
                if (m.getReturnType() == int.class) return ids.incrementAndGet();
                for (Object a : args) {            // glGenTextures(n, IntBuffer) and the like
                    if (a instanceof IntBuffer) {
                        IntBuffer out = (IntBuffer) a;
                        // args[0] is the count n; the ids fill n slots from the buffer's position
                        // without moving it.
                        for (int i = 0; i < (int) args[0]; i++) out.put(out.position() + i, ids.incrementAndGet());
                    } else if (a instanceof int[]) {
                        int[] out = (int[]) a;
                        // The int[] overloads take (n, array, offset), so args[2] is the offset
                        // where the ids start.
                        for (int i = 0; i < (int) args[0]; i++) out[(int) args[2] + i] = ids.incrementAndGet();
                    }
                }
                return null;
            }
            // A proxy that returns null for a primitive return type throws a NullPointerException,
            // so each primitive gets its own zero value.
            Class<?> r = m.getReturnType();
            if (r == int.class) return 0;
            if (r == boolean.class) return false;
            if (r == float.class) return 0f;
            if (r == long.class) return 0L;
            if (r == String.class) return "";
            return null;
        });
    }

    /** Puts the stand-in behind Gdx.gl, Gdx.gl20 and Gdx.gl30. */
    public static GL30 install() {
        GL30 gl = create();
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        Gdx.gl30 = gl;
        return gl;
    }
}
