/*
 * Unit tests checking that GroupByColumns keeps each grouping path once, in the order first
 * supplied, and reports empty when built with no paths.
 */
package net.evsavan.commons.querydsl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.Expressions;

class GroupByColumnsTest {

    private final Path<String> name = Expressions.stringPath("name");
    private final Path<Integer> age = Expressions.numberPath(Integer.class, "age");
    private final Path<String> city = Expressions.stringPath("city");

    @Test
    void addColumnAppendsNewPathsInFirstSeenOrder() {
        GroupByColumns columns = GroupByColumns.of(name, age);

        // The freshly built "name" path equals the existing one, since Querydsl paths compare by
        // metadata, so it is skipped along with the repeated city and age; only the first city is
        // appended.
        columns.addColumn(city, Expressions.stringPath("name"), city, age);

        assertTrue(columns.hasColumns());
        assertArrayEquals(new Path<?>[] {name, age, city}, columns.getColumns());
    }

    @Test
    void noColumns() {
        // Calling of with no arguments yields an empty, non-null column array.
        GroupByColumns columns = GroupByColumns.of();

        assertFalse(columns.hasColumns());
        assertEquals(0, columns.getColumns().length);
    }
}
