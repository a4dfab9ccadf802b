// Stands in for the maker's adapter library (com.pelletro.adapter), which can't be had.
package com.pelletro.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter that holds the caller's rows in a list.
 */
public interface IListAdapter<T> {

    /**
     * The live list of rows: changes made through this adapter show in it.
     */
    List<T> getList();

    /**
     * Replaces the rows with those of the given list; null leaves no rows.
     */
    default void setList(List<T> list) {
        List<T> rows = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
        clear();
        addList(rows);
    }

    default void addList(List<T> list) {
        if (list != null)
            getList().addAll(list);
    }

    default void clear() {
        getList().clear();
    }

    default void remove(int index) {
        getList().remove(index);
    }

    void notifyDataSetChanged();
}
