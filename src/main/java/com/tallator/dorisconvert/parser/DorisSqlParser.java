/*
 * Pulls a view name, a schema and column aliases out of one SQL statement, using three independent
 * case-insensitive regular expressions. A field whose pattern does not match stays null, and the
 * column list stays empty.
 */
package com.tallator.dorisconvert.parser;

import com.tallator.dorisconvert.model.ColumnMeta;
import com.tallator.dorisconvert.model.ViewMeta;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DorisSqlParser {

    public static ViewMeta parse(String sql) {

        ViewMeta meta = new ViewMeta();

        // Extract view name
        Matcher v =
                Pattern.compile("VIEW\\s+`([^`]+)`",
                        Pattern.CASE_INSENSITIVE).matcher(sql);
        if (v.find()) meta.viewName = v.group(1);

        // Extract schema from `internal`.`xxx:schema`
        Matcher s =
                Pattern.compile("`internal`\\.`[^:]+:([^`]+)`",
                        Pattern.CASE_INSENSITIVE).matcher(sql);
        // The schema is the text after the colon in the backticked name that follows `internal`.
        // Only the first such reference counts.
        if (s.find()) meta.schema = s.group(1);

        // Extract columns (AS `column`)
        Matcher c =
                Pattern.compile("AS\\s+`([^`]+)`",
                        Pattern.CASE_INSENSITIVE).matcher(sql);
        // Every backticked AS alias anywhere in the statement becomes a column in order of
        // appearance, and duplicates are kept.
        while (c.find()) {
            meta.columns.add(new ColumnMeta(c.group(1)));
        }

        return meta;
    }
}
