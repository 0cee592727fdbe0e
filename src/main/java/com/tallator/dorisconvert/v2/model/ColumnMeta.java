/*
 * Holds the name of one column alias found by the v2 parser.
 */
package com.tallator.dorisconvert.v2.model;

public class ColumnMeta {
    public String name;

    public ColumnMeta(String name) {
        this.name = name;
    }
}
