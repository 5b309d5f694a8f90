/*
 * Routes the two action-sheet choices of the engine room screen to its fragment. Edit calls
 * onEditList and unbox calls onUnbox, and no other work is done here.
 */
package app.engine.listeners;

import com.ralrevik.android.wink.core.engine.EngineRoomFragment;
import com.ralrevik.android.wink.core.engine.view.EngineRoomActionSheetView;

/**
 * Helper class for action sheet in EngineRoomFragment.
 */
public final class EngineRoomActionSheetListener implements EngineRoomActionSheetView.EngineRoomActionSheetListener {

    public final EngineRoomFragment fragment;

    public EngineRoomActionSheetListener(EngineRoomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void edit() {
        fragment.onEditList();
    }

    @Override
    public void unbox() {
        fragment.onUnbox();
    }
}
