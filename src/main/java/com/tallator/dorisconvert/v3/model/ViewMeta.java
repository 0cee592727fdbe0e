/*
 * Mutable holder for a view's schema and name, its source schema and table, and its columns.
 */
package com.tallator.dorisconvert.v3.model;

import java.util.ArrayList;
import java.util.List;

public class ViewMeta {
    public String schema;
    public String viewName;
    public String sourceSchema;
    public String sourceTable;
    public List<ColumnMeta> columns = new ArrayList<>();
}
