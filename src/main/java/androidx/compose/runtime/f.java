/*
 * Two-argument callback that takes a changed set and a snapshot and hands them to either a
 * Recomposer handler or a snapshot-flow channel handler, depending on the kind fixed at
 * construction.
 */
package androidx.compose.runtime;

import androidx.compose.runtime.snapshots.Snapshot;

import java.util.Set;

import unnamed.ChangeChannel;
import unnamed.NodeUpdateBlock;

public final class f implements NodeUpdateBlock {
    public final int b;
    public final Object c;

    public f(Object target, int kind) {
        this.b = kind;
        this.c = target;
    }

    @Override
    public final Object invoke(Object changed, Object snapshot) {
        int kind = this.b;
        Object target = this.c;
        // Any kind other than 0 takes the channel path. Both paths cast the arguments to Set and
        // Snapshot, so other argument types throw ClassCastException.
        switch (kind) {
            case 0:
                return Recomposer$recompositionRunner$2.d((Recomposer) target, (Set) changed, (Snapshot) snapshot);
            default:
                ChangeChannel channel = (ChangeChannel) target;
                return SnapshotStateKt__SnapshotFlowKt$snapshotFlow$1.d(channel, (Set) changed, (Snapshot) snapshot);
        }
    }
}
