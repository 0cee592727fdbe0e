/*
 * Holds the name of one column alias parsed from a view definition.
 */
package com.tallator.dorisconvert.model;

public class ColumnMeta {
    public String name;

    public ColumnMeta(String name) {
        this.name = name;
    }
}
