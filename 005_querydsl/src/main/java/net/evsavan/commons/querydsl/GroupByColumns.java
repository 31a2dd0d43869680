/*
 * Holds an ordered array of QueryDSL paths used as grouping columns. addColumn appends new paths,
 * skips those already present by equals, and returns the same instance for chaining. getColumns
 * swaps a null array for an empty one.
 */
package net.evsavan.commons.querydsl;

import com.querydsl.core.types.Path;

import java.util.ArrayList;
import java.util.List;

public class GroupByColumns {

    private Path<?>[] columns;

    public static GroupByColumns of(Path<?> ... columns) {
        return new GroupByColumns(columns);
    }

    public GroupByColumns(Path<?> ... columns) {
        this.columns = columns;
    }

    /**
     * Duplicates already in the array stay; only incoming paths equal to a listed one are dropped,
     * e.g. [a,b] plus (b,c) gives [a,b,c].
     */
    public GroupByColumns addColumn(Path<?> ... includeColumns) {
        List<Path<?>> list = new ArrayList<>();
        for (Path<?> column : getColumns()) {
            list.add(column);
        }
        for (Path<?> column : includeColumns) {
            if (!list.contains(column)) {
                list.add(column);
            }
        }
        columns = list.toArray(new Path[list.size()]);
        return this;
    }

    public Path<?>[] getColumns() {
        // A null array comes from an explicit null passed to the constructor.
        if (columns == null) {
            this.columns = new Path<?>[0];
        }
        return this.columns;
    }

    public boolean hasColumns() {
        // Reads the field directly, so unlike getColumns it leaves a null array as it is.
        return columns != null && columns.length != 0;
    }

    @Override
    public String toString() {
        return super.toString() + "#[columns.size=" + (columns == null ? "<null>":columns.length);
    }
}
