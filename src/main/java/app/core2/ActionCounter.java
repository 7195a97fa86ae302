/*
 * Holds a fixed game type, a label id and settings, plus two counters and a flag that callers
 * increment, set or read. The counters and the flag change only through their own methods.
 */
package app.core2;

public class ActionCounter {

    public final GameRegistry.GameType listener;
    public final boolean flag2;
    private int count = 0;
    private final int id;
    private final Integer order;
    private int otherCount = 0;
    private boolean flag = false;
    public final boolean enabled;

    /**
     * Sets every final field; count and otherCount start at 0 and flag at false.
     */
    public ActionCounter(GameRegistry.GameType listener, int labelId, Integer order, boolean enabled, boolean flag2) {
        this.listener = listener;
        this.flag2 = flag2;
        this.id = labelId;
        this.order = order;
        this.enabled = enabled;
    }

    /**
     * No bound is checked, so after Integer.MAX_VALUE the count wraps to a negative int.
     */
    public void incrementCount() {
        count += 1;
    }

    public void incrementOtherCount() {
        otherCount++;
    }

    public int getCount() {
        return count;
    }

    /**
     * Builds the text anew on each call by passing the stored id to
     * SolitaireHelper.formatProbability; nothing is cached.
     */
    public String getLabel() {
        return SolitaireHelper.formatProbability(id);
    }

    public int getOtherCount() {
        return otherCount;
    }

    public boolean isFlagSet() {
        return flag;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setOtherCount(int otherCount) {
        this.otherCount = otherCount;
    }

    /**
     * Same as the five-argument constructor, with flag2 always false.
     */
    public ActionCounter(GameRegistry.GameType listener, int labelId, Integer order, boolean enabled) {
        this.listener = listener;
        this.flag2 = false;
        this.id = labelId;
        this.order = order;
        this.enabled = enabled;
    }
}
