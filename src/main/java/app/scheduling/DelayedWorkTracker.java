package app.scheduling;

import androidx.work.Logger;
import androidx.work.RunnableScheduler;

import java.util.HashMap;
import java.util.Map;

import model.WorkSpec;

/**
 * Holds at most one pending runnable per work id, so a later schedule or cancel can find and
 * withdraw it.
 */
public class DelayedWorkTracker {
    static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");

    final WorkScheduler scheduler;
    private final RunnableScheduler alarmManager;
    private final Map<String, Runnable> pendingRunnables;

    public DelayedWorkTracker(WorkScheduler scheduler, RunnableScheduler alarmManager) {
        this.scheduler = scheduler;
        this.alarmManager = alarmManager;
        this.pendingRunnables = new HashMap<>();
    }

    /**
     * Hands the given {@link WorkSpec} to the scheduler once its next run time is reached,
     * replacing any pending run for the same id.
     *
     * @param workSpec The {@link WorkSpec} to schedule.
     */
    public void scheduleWork(final WorkSpec workSpec) {
        // Withdrawing the old runnable first keeps a rescheduled spec from being handed to the
        // scheduler twice.
        final Runnable runnable = pendingRunnables.remove(workSpec.id);
        if (runnable != null) {
            alarmManager.cancel(runnable);
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Logger.get().a(TAG, (String.format("Scheduling work %s", workSpec.id)));
                scheduler.schedule(workSpec);
            }
        };
        pendingRunnables.put(workSpec.id, r);
        long now = System.currentTimeMillis();
        // The delay is measured from now: a next run time of 10000 with now at 4000 gives 6000 ms.
        long delay = workSpec.calculateNextRunTime() - now;
        alarmManager.scheduleWithDelay(delay, r);
    }

    /*
     * Cancels work for the given {@code workSpecId}.
     *
     * @param workSpecId The {@code workSpecId} for which to cancel work.
     */
    public void cancelWork(String workSpecId) {
        Runnable remove = pendingRunnables.remove(workSpecId);
        if (remove != null) {
            alarmManager.cancel(remove);
        }
    }
}
