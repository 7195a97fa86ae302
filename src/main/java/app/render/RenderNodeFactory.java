/*
 * Returns a new Android RenderNode with the given name on each call.
 */
package app.render;

import android.graphics.RenderNode;

public final class RenderNodeFactory {
    public static RenderNode createRenderNode(String name) {
        return new RenderNode(name);
    }
}
