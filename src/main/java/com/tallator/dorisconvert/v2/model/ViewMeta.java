/*
 * Parse result for one view statement, including the schema and table that its first FROM clause
 * reads from.
 */
package com.tallator.dorisconvert.v2.model;

import java.util.ArrayList;
import java.util.List;

public class ViewMeta {
    public String schema;
    public String viewName;

    public String sourceSchema;
    public String sourceTable;

    public List<ColumnMeta> columns =
            new ArrayList<>();
}
