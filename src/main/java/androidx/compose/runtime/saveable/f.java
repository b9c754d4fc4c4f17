/*
 * Casts its two arguments to SaverScope and SaveableStateHolderImpl and delegates to a static
 * SaveableStateHolderImpl helper.
 */
package androidx.compose.runtime.saveable;

import unnamed.NodeUpdateBlock;

public final class f implements NodeUpdateBlock {
    @Override
    public final Object invoke(Object scope, Object holder) {
        return SaveableStateHolderImpl.b((SaverScope) scope, (SaveableStateHolderImpl) holder);
    }
}
