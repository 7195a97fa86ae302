package app.startup;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * An interface for components that can be initialized at app startup.
 *
 * @param <T> The output type of the component
 */
public interface Initializer<T> {

  /**
   * Creates the component for the given context.
   *
   * @return The initialized component.
   */
  T create(@NonNull Context context);

  /**
   * Returns a list of dependencies that this component depends on.
   *
   * @return The list of dependency types
   */
  @NonNull
  List<Class<? extends Initializer<?>>> dependencies();
}
