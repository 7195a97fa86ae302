/*
 * Measures the insets with an invisible popup window instead of inset callbacks. The popup is zero
 * pixels wide and fills the height, and it uses a resize soft-input mode. Each global layout pass
 * in its content view compares the display size with the window's visible display frame. From this
 * it derives the bottom, left and right insets, stores a non-zero bottom value for the current
 * orientation, and notifies the listener. start() shows the popup over the activity content once
 * that view has a window token. close() drops the listener and dismisses the popup.
 */
package app.insets;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class PopupInsetsTracker extends PopupWindow implements InsetsTracker {
    /**
     * Static, so every instance shares these values; they are separate from
     * ActivityInsetsTracker's values and only hold non-zero bottom measurements.
     */
    private static int portraitInset;
    private static int landscapeInset;
    private final Activity activity;
    private InsetsListener listener;
    private View contentView;
    private View anchorView;


    public PopupInsetsTracker(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout1 = new LinearLayout(inflater.getContext());
        LinearLayout.LayoutParams LayoutParamsmatch = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout1.setLayoutParams(LayoutParamsmatch);
        this.contentView = linearLayout1;


        setContentView(contentView);
        // The resize mode and INPUT_METHOD_NEEDED tie this popup's window to the soft input, which
        // is what triggers the layout passes measured below.
        setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(INPUT_METHOD_NEEDED);


        // Zero width with full height means the popup covers no content horizontally while still
        // spanning the screen vertically.
        setWidth(0);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);



        // Measurement is driven only by layout passes of this popup's own content view, not of the
        // activity.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (contentView == null) {
                            return;
                        }
                        measureInsets();
                    }
                });
    }

    private int currentOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void measureInsets() {
        Point displaySize = new Point();
        activity.getWindowManager()
                .getDefaultDisplay()
                .getSize(displaySize);
        Rect visibleDisplayRibbon = new Rect();
        contentView.getWindowVisibleDisplayFrame(visibleDisplayRibbon);
        int orientation = currentOrientation();
        // Worked example: a display 2000 high with the visible frame ending at 1200 gives a bottom
        // inset of 800. A display width of 1080 with the frame right edge at 1080 gives a right
        // inset of 0. abs keeps the right inset non-negative.
        int bottomInset = displaySize.y - visibleDisplayRibbon.bottom;
        int rightInset = Math.abs(displaySize.x - visibleDisplayRibbon.right);
        int leftInset = visibleDisplayRibbon.left;
        // A zero bottom inset is reported but not stored, so the getters keep the last non-zero
        // value per orientation.
        if (bottomInset == 0) {
            notifyInsets(0, leftInset, rightInset, orientation);
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                portraitInset = bottomInset;
                notifyInsets(bottomInset, leftInset, rightInset, orientation);
            } else {
                landscapeInset = bottomInset;
                notifyInsets(bottomInset, leftInset, rightInset, orientation);
            }
        }
    }

    private void notifyInsets(int bottomInset, int leftInset, int rightInset, int orientation) {
        if (listener != null) {
            listener.onInsetsChanged(bottomInset, leftInset, rightInset, orientation);
        }
    }

    @Override
    public void setListener(InsetsListener listener) {
        this.listener = listener;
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
        // The listener is cleared before dismiss(), so any layout pass the dismissal causes
        // reaches nobody.
        listener = null;
        dismiss();
    }

    @Override
    public void start() {
        anchorView = activity.findViewById(android.R.id.content);
        // Repeated start() calls while the popup is showing do nothing.
        if (isShowing()) {
            return;
        }
        // Without a window token the activity view is not attached yet and the popup cannot be
        // shown, so start() returns quietly and has to be called again later.
        if (anchorView.getWindowToken() == null) {
            return;
        }
        // Color 0 gives a fully transparent background.
        setBackgroundDrawable(new ColorDrawable(0));
        // Gravity 0 at offset (0, 0), anchored to the activity's content view.
        showAtLocation(anchorView, 0, 0, 0);
    }
}
