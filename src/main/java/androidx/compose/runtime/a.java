/*
 * Forwards each no-argument invoke call to one static factory method and returns its result.
 */
package androidx.compose.runtime;

import unnamed.NodeFactory;

public final class a implements NodeFactory {
    @Override
    public final Object invoke() {
        return ActualAndroid_androidKt__MonotonicFrameClock_androidKt.a();
    }
}
