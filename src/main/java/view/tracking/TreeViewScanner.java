/*
 * Scans one level of a view tree: scan passes each direct child of a ViewGroup to the visitor
 * along with this scanner, so the visitor can recurse with it, either in child order or grouped by
 * z. getBounds reports a view's position on screen and its size.
 */
package view.tracking;

import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import util.BoundsJson;

public class TreeViewScanner implements ViewScanner {
    /**
     * Reused by each getBounds call to receive the screen location; its values are copied into the
     * JSON before the call returns.
     */
    private final int[] location = new int[2];

    private void scanChildren(ViewGroup group, JSONObject out, ViewScanner.ScanVisitor visitor, boolean ocrInfo) {
        for (int childIndex = 0; childIndex < group.getChildCount(); ++childIndex) {
            View child = group.getChildAt(childIndex);

            visitor.visit(child, this, out, ocrInfo);
        }
    }

    /**
     * Groups children by getZ, which needs API level 21. Levels are visited in ascending z, and
     * children that share a z keep their child order.
     */
    @TargetApi(21)
    private void scanChildrenByZ(ViewGroup group, JSONObject out, ScanVisitor visitor, boolean ocrInfo) {
        HashMap<Float, ArrayList<View>> views = new HashMap<Float, ArrayList<View>>();

        for (int index = 0; index < group.getChildCount(); ++index) {
            View child = group.getChildAt(index);
            // Children with equal float z values share one list through the boxed Float key.
            ArrayList<View> siblings = views.get(child.getZ());

            if (siblings == null) {
                siblings = new ArrayList<View>();

                views.put(child.getZ(), siblings);
            }

            siblings.add(child);
        }

        ArrayList<Float> levels = new ArrayList<Float>(views.keySet());

        Collections.sort(levels);

        Iterator<Float> iterator = levels.iterator();

        while (iterator.hasNext()) {
            ArrayList<View> siblings = views.get(iterator.next());

            for (View child : siblings) {
                visitor.visit(child, this, out, ocrInfo);
            }
        }
    }

    @Override
    public JSONObject getBounds(View view) {
        // A null view yields zero bounds.
        if (view == null) {
            return BoundsJson.create(0, 0, 0, 0);
        }

        JSONObject bounds;
        int width = view.getWidth();
        int height = view.getHeight();

        view.getLocationOnScreen(this.location);
        bounds = BoundsJson.create(this.location[0], this.location[1], width, height);

        return bounds;
    }

    @Override
    public void scan(View view, JSONObject out, ScanVisitor visitor, boolean byZ, boolean ocrInfo) {
        // A view that is not a ViewGroup produces no visits.
        if (!(view instanceof ViewGroup)) {
            return;
        }

        ViewGroup group = (ViewGroup) view;

        if (byZ) {
            this.scanChildrenByZ(group, out, visitor, ocrInfo);
        } else {
            this.scanChildren(group, out, visitor, ocrInfo);
        }
    }
}
