package app.ui;

import androidx.lifecycle.p_2;
import androidx.savedstate.SavedStateRegistry;

/**
 * Gives access to a saved state registry.
 */
public interface SavedStateHost extends p_2 {
    /**
     * Implementations return the registry used to save and restore state.
     */
    SavedStateRegistry getSavedStateRegistry();
}
