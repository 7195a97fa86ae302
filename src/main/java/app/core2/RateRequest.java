/*
 * Decides when to ask for a rating. checkRequest sets askPending once no rejection is stored and
 * the stored date has passed. onRequestShown clears the flag, pushes the next date further out and
 * counts how many times the prompt has been shown.
 */
package app.core2;

import app.cards.PrefKey;

import java.util.Date;

public class RateRequest {

    private static RateRequest instance;

    private boolean askPending = false;

    private RateRequest() {}

    public static RateRequest getInstance() {
        if (instance == null) {
            instance = new RateRequest();
        }
        return instance;
    }

    public void checkRequest() {
        // The timestamp is seeded through setDefaultSetting with a date offset of 1 from now.
        SolitaireHelper.setDefaultSetting(PrefKey.REQUEST_TIMESTAMP, SolitaireHelper.formatDateOffset(new Date(), 1));
        if (!GameHub.getSetting(PrefKey.REQUEST_REJECTED).isEmpty()) {
            DebugFlags.log("RateRequest: REQUEST_REJECTED");
            return;
        }
        String tag = GameHub.getSetting(PrefKey.REQUEST_TIMESTAMP);
        // Skipped while the stored date is later than the system date.
        if (SolitaireHelper.isGreaterThan(tag, SolitaireHelper.getSystemDate())) {
            DebugFlags.log("RateRequest: date = " + tag);
            return;
        }
        DebugFlags.log("RateRequest: WILL ASK");
        askPending = true;
    }

    public boolean isAskPending() {
        return askPending;
    }

    public void onRequestShown() {
        askPending = false;
        String tag = GameHub.getSetting(PrefKey.REQUEST_COUNT);
        // The count moves from empty to "1" to "2". The next showing stores a rejection, after
        // which checkRequest always returns early, so the prompt is asked at most three times.
        if (tag == null || tag.isEmpty()) {
            GameHub.setSetting(PrefKey.REQUEST_TIMESTAMP, SolitaireHelper.formatDateOffset(new Date(), 2));
            GameHub.setSetting(PrefKey.REQUEST_COUNT, "1");
        } else {
            if (tag.equals("1")) {
                GameHub.setSetting(PrefKey.REQUEST_TIMESTAMP, SolitaireHelper.formatDateOffset(new Date(), 2));
                GameHub.setSetting(PrefKey.REQUEST_COUNT, "2");
            } else {
                GameHub.setSetting(PrefKey.REQUEST_REJECTED, "1");
            }
        }
        // A platform review is requested every time the prompt is shown.
        GameHub.refreshPlatform();
    }
}
