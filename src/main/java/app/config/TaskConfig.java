/*
 * Holds a task's name and executor behind final getters, while the listener and settings getters
 * return null.
 */
package app.config;

import java.util.concurrent.Executor;

public final class TaskConfig {
  private String name;
  private Executor executor;

  public final TaskListener getListener() { return null; }
  public final TaskSettings getSettings() { return null; }

  public final String getName() { return name; }
  public final Executor getExecutor() { return executor; }
}
