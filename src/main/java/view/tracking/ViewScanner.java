/*
 * Contract for walking views: scan passes views to a ScanVisitor, and getBounds describes a view's
 * rectangle as JSON.
 */
package view.tracking;

import android.view.View;

import org.json.JSONObject;

public interface ViewScanner {
    interface ScanVisitor {
        void visit(View view, ViewScanner scanner, JSONObject out, boolean ocrInfo);
    }

    void scan(View view, JSONObject out, ScanVisitor visitor, boolean byZ, boolean ocrInfo);

    JSONObject getBounds(View view);
}
