/*
 * Presents an array as a fixed-size List without copying it; AbstractList supplies the rest, so
 * mutating calls throw and later array writes show through.
 */
package app.ui;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * A read-only {@link java.util.List} view backed by an array.
 */
public final class ArrayBackedList<T> extends AbstractList<T> implements RandomAccess {
    private final T[] items;

    public ArrayBackedList(T[] items) {
        this.items = items;
    }

    @Override
    public boolean contains(Object target) {
        for (T item: items) {
            if (item == target) {
                return true;
            }
        }
        return false;
    }

    @Override
    public T get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
