/*
 * Parses one CREATE OR REPLACE VIEW statement with three case-insensitive regular expressions: one
 * for the qualified view name, one for the first source table and one for every backticked AS
 * alias. Parts that do not match leave their fields null and the column list empty.
 */
package com.tallator.dorisconvert.v2.parser;

import com.tallator.dorisconvert.v2.model.ColumnMeta;
import com.tallator.dorisconvert.v2.model.ViewMeta;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DorisSqlParser {

    public static ViewMeta parse(String sql) {

        ViewMeta meta = new ViewMeta();

        // Schema + view
        Matcher viewMatcher =
                Pattern.compile(
                        "CREATE\\s+OR\\s+REPLACE\\s+VIEW\\s+`?([\\w]+)`?\\.`([^`]+)`",
                        Pattern.CASE_INSENSITIVE
                ).matcher(sql);

        // The view pattern needs a schema-qualified name. For example, `sales`.`v_orders` gives
        // schema sales and view v_orders, while an unqualified name leaves both fields null.
        if (viewMatcher.find()) {
            meta.schema = viewMatcher.group(1);
            meta.viewName = viewMatcher.group(2); // view name
        }

        // Source table
        Matcher tableMatcher =
                Pattern.compile(
                        "FROM\\s+`[^:]+:([^`]+)`\\.`([^`]+)`",
                        Pattern.CASE_INSENSITIVE
                ).matcher(sql);

        // The source schema is the part after the colon inside the first backticked qualifier that
        // follows FROM, and the table is the next backticked name.
        if (tableMatcher.find()) {
            meta.sourceSchema = tableMatcher.group(1);
            meta.sourceTable = tableMatcher.group(2); // source table
        }

        // Columns
        Matcher columnMatcher =
                Pattern.compile(
                        "AS\\s+`([^`]+)`",
                        Pattern.CASE_INSENSITIVE
                ).matcher(sql);

        while (columnMatcher.find()) {
            meta.columns.add(
                    new ColumnMeta(columnMatcher.group(1))
            );
        }

        return meta;
    }
}
