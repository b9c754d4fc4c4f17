/*
 * Predicate over DefaultPreloadManager.Status values that picks one of two SourcePreloadControl
 * tests by the kind given at construction.
 */
package androidx.media3.exoplayer.source.preload;

import unnamed.ObjectPredicate;

public final class a implements ObjectPredicate {
    public final int b;

    public a(int kind) {
        this.b = kind;
    }

    @Override
    public final boolean apply(Object value) {
        int kind = this.b;
        // The cast runs before the switch, so a non-Status value throws ClassCastException
        // whatever the kind.
        DefaultPreloadManager.Status status = (DefaultPreloadManager.Status) value;
        switch (kind) {
            case 0:
                return DefaultPreloadManager.SourcePreloadControl.b(status);
            default:
                return DefaultPreloadManager.SourcePreloadControl.c(status);
        }
    }
}
