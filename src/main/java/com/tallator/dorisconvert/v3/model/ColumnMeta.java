/*
 * Holds a single column name, taken from a parsed table or view.
 */
package com.tallator.dorisconvert.v3.model;

public class ColumnMeta {
    public String name;
    public ColumnMeta(String name) { this.name = name; }
}
