package app.savedstate;

import c.s.m_2;

/**
 * Owner that also exposes the registry holding its saved state.
 */
public interface SavedStateOwner extends m_2 {
    SavedStateRegistry getSavedStateRegistry();
}
