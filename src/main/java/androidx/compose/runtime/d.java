/*
 * Single-argument callback that sends its input to one of two static handlers, chosen by the kind
 * fixed at construction, with the stored target passed first.
 */
package androidx.compose.runtime;

import unnamed.FilterAction;
import unnamed.ReadSet;

public final class d implements FilterAction {
    public final int b;
    public final Object c;

    public d(Object target, int kind) {
        this.b = kind;
        this.c = target;
    }

    @Override
    public final Object invoke(Object value) {
        int kind = this.b;
        Object target = this.c;
        // Kind 0 casts the target to MovableContentStateReference, and any other kind casts it to
        // ReadSet, so a target of the wrong type throws ClassCastException.
        switch (kind) {
            case 0:
                return NestedContentMap.a((MovableContentStateReference) target, (NestedMovableContent) value);
            default:
                ReadSet readSet = (ReadSet) target;
                return SnapshotStateKt__SnapshotFlowKt$snapshotFlow$1.e(readSet, value);
        }
    }
}
