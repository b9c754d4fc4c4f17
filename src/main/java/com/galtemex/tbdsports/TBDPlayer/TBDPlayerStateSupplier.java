/*
 * No-argument callback bound to one piece of player UI state. Seek-bar drag handlers and
 * gesture-control handlers share this class, told apart by an integer kind.
 */
package com.galtemex.tbdsports.TBDPlayer;

import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;

import unnamed.NodeFactory;

public final class TBDPlayerStateSupplier implements NodeFactory {
    /**
     * 0 is drag cancel, 1 is drag end, 2 clears the active gesture, and any other value runs the
     * touch indicator tick.
     */
    public final int kind;
    public final MutableState state;

    public TBDPlayerStateSupplier(MutableState mutableState, int kind) {
        this.kind = kind;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        MutableState mutableState = this.state;
        switch (kind) {
            case 0:
                return TBDPlayerControlsOverlayKt$TBDIosSeekBar$1$3$1.onDragCancel(mutableState);
            case 1:
                return TBDPlayerControlsOverlayKt$TBDIosSeekBar$1$3$1.onDragEnd(mutableState);
            case 2:
                return TBDPlayerGestureControlsKt$TBDPlayerGestureControls$3$1$1.clearActiveGesture(mutableState);
            default:
                // This branch needs the stored state to be a MutableLongState. A plain
                // MutableState with any other kind throws ClassCastException.
                MutableLongState mutableLongState = (MutableLongState) mutableState;
                return TBDPlayerGestureControlsKt$TBDPlayerGestureControls$3$1$1.touchIndicatorTick(mutableLongState);
        }
    }
}
