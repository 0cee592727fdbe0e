/*
 * One parsed table or view: its schema, name, type label and columns in order.
 */
package com.tallator.dorisconvert.v3.model;

import java.util.ArrayList;
import java.util.List;

public class NodeMeta {
    public String schema;
    public String name;
    public String type; // "Table" or "View"
    public List<ColumnMeta> columns = new ArrayList<>();
}
