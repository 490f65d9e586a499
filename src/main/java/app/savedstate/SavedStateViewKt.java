/*
 * Attaches a saved state owner to a view by storing it as a view tag under the fixed key in
 * TagKeys.
 */
package app.savedstate;

import android.view.View;

public final class SavedStateViewKt {
    public static final void setSavedStateOwner(View setSavedStateOwner, SavedStateOwner savedStateOwner) {
        setSavedStateOwner.setTag(TagKeys.savedStateTagKey, savedStateOwner);
    }
}
