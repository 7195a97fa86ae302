/*
 * Scans from the top of the screen. Instead of one view's children, it collects the root views of
 * every shown ad view in the tracked sessions and passes each root to the visitor together with
 * the delegate scanner for the levels below. The roots are visited in ascending z order.
 */
package view.tracking;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;

import app.adsession.AdSessionImpl;
import registry.ViewTracker;
import util.BoundsJson;
import util.ScreenInfo;
import util.ViewUtils;

import org.json.JSONObject;

public class RootViewScanner implements ViewScanner {
    private final ViewScanner delegate;

    public RootViewScanner(ViewScanner delegate) {
        this.delegate = delegate;
    }

    @Override
    public JSONObject getBounds(View view) {
        // The view is not read; the result is zero-sized bounds plus the current screen details.
        JSONObject bounds = BoundsJson.create(0, 0, 0, 0);
        BoundsJson.putScreen(bounds, ScreenInfo.current());
        return bounds;
    }

    @Override
    public void scan(View mainView, JSONObject out, ScanVisitor visitor, boolean byZ, boolean ocrInfo) {
        // mainView and byZ are not used; the order of the roots comes from collectRootViews.
        List<View> rootViews = collectRootViews();

        for (View rootView : rootViews) {
            visitor.visit(rootView, delegate, out, ocrInfo);
        }
    }

    ArrayList<View> collectRootViews() {
        ArrayList<View> rootViews = new ArrayList<View>();
        ViewTracker tracker = ViewTracker.getInstance();

        // With no tracker, the list stays empty and scan visits nothing.
        if (tracker != null) {
            Collection<AdSessionImpl> activeSessions = tracker.getSessions();
            // Identity keys make a root shared by several ad views count once, whatever its equals
            // method does.
            IdentityHashMap<View, View> rootViewSet = new IdentityHashMap<View, View>(activeSessions.size() * 2 + 3);

            for (AdSessionImpl impl : activeSessions) {
                View adView = impl.getAdView();

                if ((adView != null) && ViewUtils.isShown(adView)) {
                    View rootView = adView.getRootView();

                    if ((rootView != null) && !rootViewSet.containsKey(rootView)) {
                        rootViewSet.put(rootView, rootView);

                        // Insert so that the list stays sorted by z.
                        float rootZ = ViewUtils.zOf(rootView);
                        int insertAt = rootViews.size();

                        // Strict > keeps roots with equal z in the order their sessions were met.
                        while ((insertAt > 0) && (ViewUtils.zOf(rootViews.get(insertAt - 1)) > rootZ)) {
                            insertAt--;
                        }

                        rootViews.add(insertAt, rootView);
                    }
                }
            }
        }

        return rootViews;
    }
}
