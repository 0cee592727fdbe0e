/*
 * Mutable holder for a table's schema, table name and column list.
 */
package com.tallator.dorisconvert.v3.model;

import java.util.ArrayList;
import java.util.List;

public class TableMeta {
    public String schema;
    public String tableName;
    public List<ColumnMeta> columns = new ArrayList<>();
}
