/*
 * Reports the window insets of an activity's content view to one listener. start() puts an insets
 * handler on the android.R.id.content view. On each pass the handler reads the insets of the type
 * given by WindowInsetsCompat.Type.b(). It stores their d value for the current orientation and
 * reports d together with the left and right insets. When that type is hidden it reports zeros.
 * close() detaches the handler from the view that start() captured, so start() must run first.
 */
package app.insets;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class ActivityInsetsTracker implements InsetsTracker {
    /**
     * Static, so every instance shares the last stored value for each orientation, and close()
     * does not reset it.
     */
    private static int portraitInset;
    private static int landscapeInset;
    private final Activity activity;
    private InsetsListener listener;
    private View contentView;


    @Override
    public void setListener(InsetsListener listener) {
        this.listener = listener;
    }

    public ActivityInsetsTracker(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getLandscapeInset() {
        return landscapeInset;
    }

    @Override
    public int getPortraitInset() {
        return portraitInset;
    }


    @Override
    public void close() {
        ViewCompat.setOnApplyWindowInsetsListener(contentView, null);
    }

    @Override
    public void start() {
        contentView = activity.findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
                // With no listener, nothing is recorded, including the per-orientation values.
                if (ActivityInsetsTracker.this.listener == null) {
                    return windowInsets;
                }
                Resources resources = activity.getResources();
                int orientation = resources.getConfiguration().orientation;

                // Only a visible pass updates the stored per-orientation value, so the getters
                // keep the last visible measurement after the type hides.
                if (windowInsets.isVisible(WindowInsetsCompat.Type.b())) {
                    Insets typeInsets = windowInsets.f(WindowInsetsCompat.Type.b());
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        portraitInset = typeInsets.d;
                    } else {
                        landscapeInset = typeInsets.d;
                    }
                    // -1 selects every inset type
                    int leftInset = windowInsets.f(-1).a;
                    int rightInset = windowInsets.f(-1).c;

                    ActivityInsetsTracker.this.listener.onInsetsChanged(
                            typeInsets.d,
                            leftInset,
                            rightInset,
                            orientation
                    );
                } else {
                    // Hidden case: every reported value is zero, but the stored portrait and
                    // landscape values stay as they were.
                    ActivityInsetsTracker.this.listener.onInsetsChanged(0, 0, 0, orientation);
                }

                // The insets are returned unchanged, so this handler consumes nothing.
                return windowInsets;
            }
        });
    }
}
