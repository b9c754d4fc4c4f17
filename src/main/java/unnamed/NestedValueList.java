/*
 * Presents the collection stored under one key of a ValueMap's backingMap as a live List. Before
 * touching that collection, methods run refreshDelegate, so a list whose collection is empty picks
 * up a collection stored under the same key elsewhere. Writes then shift the map's modCount by the
 * change in element count. They store the collection in the map when it goes from empty to
 * non-empty, and remove the key when it becomes empty. Sublists are chained to a top-level list
 * through parentList and forward map updates to it. They report a concurrent modification when
 * that list's collection has been swapped since they were created.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public class NestedValueList extends AbstractCollection implements List {
    @Override
    public final boolean add(Object element) {
        refreshDelegate();
        // Read before adding, because only a change from empty to non-empty stores the collection
        // in the map.
        boolean wasEmpty = delegate.isEmpty();
        boolean changed = delegate.add(element);
        if (changed) {
            backingRoot.modCount++;
            if (wasEmpty) {
                putDelegateInMap();
            }
        }
        return changed;
    }

    public final ValueMap owner;
    /**
     * Set from the same argument as owner, so owner.modCount and backingRoot.modCount are the same
     * counter.
     */
    public final ValueMap backingRoot;
    public final Object key;
    public final NestedValueList parentList;
    /**
     * Snapshot of the parent list's collection taken at construction; refreshDelegate compares
     * against it to detect that the parent has switched collections.
     */
    public final Collection ancestorDelegate;
    /**
     * Not final, because a top-level list may replace it with the collection found in the map
     * while it is empty.
     */
    public Collection delegate;

    public NestedValueList(ValueMap owner, Object key, List delegate, NestedValueList parentList) {
        this.owner = owner;
        this.backingRoot = owner;
        this.key = key;
        this.delegate = delegate;
        this.parentList = parentList;
        this.ancestorDelegate = (parentList == null) ? null : parentList.delegate;
    }

    @Override
    public final Object set(int index, Object element) {
        refreshDelegate();
        return ((List) delegate).set(index, element);
    }

    @Override
    public final void add(int index, Object element) {
        refreshDelegate();
        boolean wasEmpty = delegate.isEmpty();
        ((List) delegate).add(index, element);
        owner.modCount++;
        if (wasEmpty) {
            putDelegateInMap();
        }
    }

    @Override
    public final boolean addAll(Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        // size() refreshes the delegate, so oldSize counts the current collection; for example, 2
        // elements plus 3 added gives a diff of 3, and modCount rises by 3.
        int oldSize = size(); // calls refreshDelegate()
        boolean changed = delegate.addAll(collection);
        if (changed) {
            int newSize = delegate.size();
            int diff = newSize - oldSize;
            backingRoot.modCount += diff;
            if (oldSize == 0) {
                putDelegateInMap();
            }
        }
        return changed;
    }

    @Override
    public final Object get(int index) {
        refreshDelegate();
        return ((List) delegate).get(index);
    }

    @Override
    public final void clear() {
        // Returns early on empty so modCount and the map entry stay untouched; otherwise modCount
        // drops by the full old size, for example by 4 for four elements.
        int oldSize = size(); // calls refreshDelegate()
        if (oldSize == 0) {
            return;
        }
        delegate.clear();
        backingRoot.modCount -= oldSize;
        removeEmptyDelegate();
    }

    @Override
    public final int indexOf(Object o) {
        refreshDelegate();
        return ((List) delegate).indexOf(o);
    }

    @Override
    public final int lastIndexOf(Object o) {
        refreshDelegate();
        return ((List) delegate).lastIndexOf(o);
    }

    @Override
    public final ListIterator listIterator() {
        refreshDelegate();
        return new NestedListIterator(this);
    }

    @Override
    public final boolean remove(Object o) {
        refreshDelegate();
        boolean changed = delegate.remove(o);
        if (changed) {
            backingRoot.modCount--;
            removeEmptyDelegate();
        }
        return changed;
    }

    @Override
    public final Object remove(int index) {
        refreshDelegate();
        Object oldE = ((List) delegate).remove(index);
        owner.modCount--;
        removeEmptyDelegate();
        return oldE;
    }


    @Override
    public final boolean addAll(int index, Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        int oldSize = size(); // calls refreshDelegate()
        boolean changed = ((List) delegate).addAll(index, collection);
        if (changed) {
            int newSize = delegate.size();
            int diff = newSize - oldSize;
            owner.modCount += diff;
            if (oldSize == 0) {
                putDelegateInMap();
            }
        }
        return changed;
    }

    @Override
    public final boolean removeAll(Collection c) {
        if (c.isEmpty()) {
            return false;
        }
        int oldSize = size(); // calls refreshDelegate()
        boolean changed = delegate.removeAll(c);
        if (changed) {
            int newSize = delegate.size();
            int diff = newSize - oldSize;
            backingRoot.modCount += diff;
            removeEmptyDelegate();
        }
        return changed;
    }

    @Override
    public final boolean retainAll(Collection c) {
        // getClass throws NullPointerException for a null collection before the delegate is
        // touched.
        c.getClass();
        int oldSize = size(); // calls refreshDelegate()
        boolean changed = delegate.retainAll(c);
        if (changed) {
            int newSize = delegate.size();
            int diff = newSize - oldSize;
            backingRoot.modCount += diff;
            removeEmptyDelegate();
        }
        return changed;
    }

    @Override
    public final Iterator iterator() {
        refreshDelegate();
        return new NestedIterator(this);
    }

    @Override
    public final boolean contains(Object o) {
        refreshDelegate();
        return delegate.contains(o);
    }

    @Override
    public final boolean containsAll(Collection c) {
        refreshDelegate();
        return delegate.containsAll(c);
    }

    @Override
    public final boolean equals(Object o) {
        // Identity is checked before refreshDelegate, so comparing a list with itself never
        // reaches the concurrent-modification check.
        if (o == this) {
            return true;
        }
        refreshDelegate();
        return delegate.equals(o);
    }

    @Override
    public final int hashCode() {
        refreshDelegate();
        return delegate.hashCode();
    }

    @Override
    public final ListIterator listIterator(int index) {
        refreshDelegate();
        return new NestedListIterator(this, index);
    }


    @Override
    public final List subList(int fromIndex, int toIndex) {
        refreshDelegate();
        List subList = ((List) delegate).subList(fromIndex, toIndex);
        // A sublist of a sublist is chained to the same parent as its creator, so the chain stays
        // one level deep.
        NestedValueList root = (parentList == null) ? this : parentList;
        // Keeps the RandomAccess marker of the underlying sublist by choosing the matching
        // wrapper.
        if (subList instanceof RandomAccess) {
            return new NestedRandomAccessList(owner, key, subList, root);
        } else {
            return new NestedValueList(owner, key, subList, root);
        }
    }

    @Override
    public final int size() {
        refreshDelegate();
        return delegate.size();
    }

    @Override
    public final String toString() {
        refreshDelegate();
        return delegate.toString();
    }

    public final void putDelegateInMap() {
        if (parentList != null) {
            parentList.putDelegateInMap();
        } else {
            // Only the top-level list writes to the map, storing its own collection under key;
            // sublists defer to it because their delegate is only a view.
            backingRoot.backingMap.put(key, delegate);
        }
    }

    public final void refreshDelegate() {
        if (parentList != null) {
            parentList.refreshDelegate();
            // Once the parent has swapped to another collection from the map, this sublist's view
            // points at the old collection and is stale.
            if (parentList.delegate != ancestorDelegate) {
                ModificationChecks.onConcurrentModification();
            }
        } else if (delegate.isEmpty()) {
            Collection newDelegate = (Collection) backingRoot.backingMap.get(key);
            if (newDelegate != null) {
                delegate = newDelegate;
            }
        }
    }

    public final void removeEmptyDelegate() {
        if (parentList != null) {
            parentList.removeEmptyDelegate();
        } else if (delegate.isEmpty()) {
            // Removes the key only when the top-level collection is empty, even if a sublist was
            // emptied.
            backingRoot.backingMap.remove(key);
        }
    }
}
