/*
 * One parsed statement: schema, view name and column names in order of appearance.
 */
package com.tallator.dorisconvert.model;

import java.util.ArrayList;
import java.util.List;

public class ViewMeta {
    public String schema;
    public String viewName;
    public List<ColumnMeta> columns = new ArrayList<>();
}
