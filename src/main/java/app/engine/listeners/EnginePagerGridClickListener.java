/*
 * Switches the main screen to the navigation type picked in the device grid. It writes the picked
 * key into the pager adapter's fragment, clears the fragment's navigation key and reloads.
 */
package app.engine.listeners;

import com.ralrevik.android.wink.core.engine.EngineRoomFragment;
import com.ralrevik.android.wink.core.engine.view.DeviceLayout;

/**
 * Handles grid clicks for the main screen.
 */
public final class EnginePagerGridClickListener implements DeviceLayout.OnGridItemClickListener {

    public final EngineRoomFragment.EnginePagerAdapter adapter;

    public EnginePagerGridClickListener(EngineRoomFragment.EnginePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void selectNavigationType(String key) {
        EngineRoomFragment.log.debug("setOnGridItemClickListener");
        adapter.fragment.mNavigationType = key;
        // Both fields are set before loadNavigationType runs below, so the reload sees the new
        // type with no key.
        adapter.fragment.mNavigationKey = null;
        adapter.fragment.loadNavigationType(true, false, false);
    }
}
