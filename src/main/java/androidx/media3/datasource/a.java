/*
 * Boolean test that delegates to NullFilteringHeadersMap. Kind 0 checks a Map.Entry and any other
 * kind checks a String, so the value passed must match the kind.
 */
package androidx.media3.datasource;

import java.util.Map;

import unnamed.ObjectPredicate;

public final class a implements ObjectPredicate {
    public final int b;

    public a(int kind) {
        this.b = kind;
    }

    @Override
    public final boolean apply(Object value) {
        switch (this.b) {
            case 0:
                return DefaultHttpDataSource.NullFilteringHeadersMap.a((Map.Entry) value);
            default:
                return DefaultHttpDataSource.NullFilteringHeadersMap.b((String) value);
        }
    }
}
