/*
 * A commons-collections LazyList whose iterators first call fetchAll. fetchAll reads every index
 * through get, so the factory fills each empty slot and iteration then sees factory-made elements
 * rather than empty entries.
 */
package pl.torvitec.database.util;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.collections.Factory;
import org.apache.commons.collections.list.LazyList;

public class IterableLazyList extends LazyList {

    protected IterableLazyList(List list, Factory factory) {
        super(list, factory);
    }


    public static IterableLazyList decorate(List list, Factory factory) {
        return new IterableLazyList(list, factory);
    }

    @Override
    public Iterator iterator() {
        fetchAll();
        return super.iterator();
    }

    @Override
    public ListIterator listIterator() {
        fetchAll();
        return super.listIterator();
    }


    public void fetchAll() {
        // Indexes run from 0 to size() - 1, so get never grows the list and only fills null
        // entries.
        for (int i = 0; i < size(); i++) {
            get(i);
        }
    }
}
