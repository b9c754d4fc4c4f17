/*
 * Casts its one argument to Map and returns the result of a static SaveableStateHolderImpl helper.
 */
package androidx.compose.runtime.saveable;

import java.util.Map;

import unnamed.FilterAction;

public final class g implements FilterAction {
    @Override
    public final Object invoke(Object value) {
        return SaveableStateHolderImpl.a((Map) value);
    }
}
