/*
 * Like DownloadTask, but it always yields d's string form without the r2.c_2.u check. After
 * execution it passes the result to p().d(response, e) for every session from o2.c_2.e().c() whose
 * o() is in c.
 */
package app.network;

import java.util.HashSet;
import java.util.Iterator;

import app.adsession.n_2;

import org.json.JSONObject;

public class UploadTask extends t2.a_2 {

    public UploadTask(t2.b_2.b_3 callbacks, HashSet<String> ids, JSONObject json, long startTime) {
        super(callbacks, ids, json, startTime);
    }

    @Override
    protected String doInBackground(Object... params) {
        return d.toString();
    }

    @Override
    protected void onPostExecute(String response) {
        // Here the response is forwarded without an emptiness check, before the superclass
        // handling.
        notifyListeners(response);
        super.onPostExecute(response);
    }


    private void notifyListeners(String response) {
        o2.c_2 viewTracker = o2.c_2.e();
        if (viewTracker != null) {
            Iterator<n_2> sessionIter = viewTracker.c().iterator();
            while (sessionIter.hasNext()) {
                n_2 session = sessionIter.next();
                if (c.contains(session.o())) {
                    session.p().d(response, e);
                }
            }
        }
    }
}
