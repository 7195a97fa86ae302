/*
 * Task that first checks r2.c_2.u(d, b.a()). If that is true, it yields null. Otherwise it passes
 * d to b.a and yields d's string form. In onPostExecute, a non-empty result goes to
 * p().m(response, e) for every session from o2.c_2.e().c() whose o() is contained in c.
 */
package app.network;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;

import app.adsession.n_2;

import org.json.JSONObject;

public class DownloadTask extends t2.a_2 {

    public DownloadTask(t2.b_2.b_3 callbacks, HashSet<String> ids, JSONObject json, long startTime) {
        super(callbacks, ids, json, startTime);
    }

    @Override
    protected String doInBackground(Object... params) {
        if (r2.c_2.u(d, b.a())) {
            // A null result is filtered out by the isEmpty check in onPostExecute, so no session
            // is notified.
            return null;
        }
        b.a(d);
        return d.toString();
    }

    @Override
    protected void onPostExecute(String response) {
        if (!TextUtils.isEmpty(response)) {
            notifyListeners(response);
        }
        super.onPostExecute(response);
    }


    private void notifyListeners(String response) {
        o2.c_2 viewTracker = o2.c_2.e();
        // When e() returns null, no session is notified, and the superclass handling still runs.
        if (viewTracker != null) {
            Iterator<n_2> sessionIter = viewTracker.c().iterator();
            while (sessionIter.hasNext()) {
                n_2 session = sessionIter.next();
                if (c.contains(session.o())) {
                    session.p().m(response, e);
                }
            }
        }
    }


}
