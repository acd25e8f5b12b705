/*
 * Fragment transactions may be committed only while the manager is neither destroyed nor has saved
 * its state.
 */
package com.syvania.core.lifecycle.state;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

public class FragmentHelper {

    public static boolean canCommit(@NonNull FragmentManager manager) {
        return !manager.isDestroyed() && !manager.isStateSaved();
    }
}
