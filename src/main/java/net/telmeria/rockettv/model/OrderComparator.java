/*
 * Orders any type that implements the nested Ordered interface, ascending by its order value.
 * HomeSection and Shelf use it.
 */
package net.telmeria.rockettv.model;

import java.util.Comparator;

/**
 * Sorts items by their order value, lowest first.
 */
public class OrderComparator<T extends OrderComparator.Ordered> implements Comparator<T> {

    @Override
    public int compare(T first, T second) {
        // Integer.compare avoids overflow for extreme values. Equal orders return 0, so a stable
        // sort keeps their input order.
        return Integer.compare(first.getOrder(), second.getOrder());
    }

    public interface Ordered {
        int getOrder();
    }
}
