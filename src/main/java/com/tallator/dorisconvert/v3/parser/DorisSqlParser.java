package com.tallator.dorisconvert.v3.parser;

import com.tallator.dorisconvert.v3.model.ColumnMeta;
import com.tallator.dorisconvert.v3.model.NodeMeta;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regex-based extraction of names and columns, not a full SQL grammar.
 */
public class DorisSqlParser {

    /**
     * 拆分 SQL 文件为多个 CREATE TABLE / CREATE VIEW 语句
     */
    public static List<NodeMeta> parseAll(String sql) {
        List<NodeMeta> list = new ArrayList<>();

        // 按 CREATE 关键字拆分语句
        String[] parts = sql.split("(?i)CREATE\\s+");

        // The split drops the CREATE keyword, so each part is re-prefixed. Text before the first
        // CREATE becomes a part too.
        for (String part : parts) {
            part = part.trim();
            if (part.isEmpty()) continue;
            String stmt = "CREATE " + part;

            // A part that starts CREATE [OR REPLACE] VIEW goes to parseView. Other parts without
            // TABLE, such as CREATE DATABASE, are dropped.
            if (stmt.toUpperCase().matches("(?s)CREATE\\s+(OR\\s+REPLACE\\s+)?VIEW\\s.*")) {
                list.add(parseView(stmt));
            } else if (stmt.toUpperCase().contains("TABLE")) {
                list.add(parseTable(stmt));
            }
        }

        return list;
    }

    private static NodeMeta parseView(String sql) {
        NodeMeta meta = new NodeMeta();
        meta.type = "View";

        // schema & viewName
        Pattern p = Pattern.compile(
                "CREATE\\s+(?:OR\\s+REPLACE\\s+)?VIEW\\s+(?:`?([^`.\\s]+)`?\\.)?\\`?([^`\\s]+)\\`?",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(sql);
        // CREATE VIEW and CREATE OR REPLACE VIEW match. Any other view text throws.
        if (m.find()) {
            // A missing schema prefix maps to "default".
            meta.schema = m.group(1) == null ? "default" : m.group(1);
            meta.name = m.group(2);
        } else {
            throw new RuntimeException("解析 VIEW 失败: " + sql);
        }

        // view columns
        Matcher select = Pattern.compile("SELECT(.*?)FROM", Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                .matcher(sql);
        // Columns come only from explicit AS aliases that end a select item, between the first
        // SELECT and the next FROM. Unaliased expressions and CAST(x AS type) are not listed.
        if (select.find()) {
            String body = select.group(1);
            Matcher colMatcher = Pattern.compile("\\bAS\\s+`?([^`\\s,()]+)`?\\s*(?=,|$)", Pattern.CASE_INSENSITIVE)
                    .matcher(body);
            while (colMatcher.find()) {
                meta.columns.add(new ColumnMeta(colMatcher.group(1)));
            }
        }

        return meta;
    }

    private static NodeMeta parseTable(String sql) {
        NodeMeta meta = new NodeMeta();
        meta.type = "Table";

        Matcher t = Pattern.compile(
                "CREATE\\s+TABLE\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?(?:`?([^`.\\s]+)`?\\.)?`?([^`\\s(]+)`?",
                Pattern.CASE_INSENSITIVE).matcher(sql);
        // When there is no match, schema and name stay null instead of throwing.
        if (t.find()) {
            meta.schema = t.group(1) == null ? "default" : t.group(1);
            meta.name = t.group(2);
        }

        // ✅ 字段块正则：匹配第一个 "(" 到 ENGINE 之前的 ")"
        Matcher body = Pattern.compile("\\((.*?)\\)\\s*ENGINE", Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                .matcher(sql);
        // The lazy match stops at the first ')' followed by ENGINE, which is the end of the column
        // block.
        if (body.find()) {
            String cols = body.group(1);
            // Expects one definition per line. Lines starting with UNIQUE, KEY, PRIMARY or INDEX
            // are skipped.
            String[] lines = cols.split("\n");
            for (String line : lines) {
                line = line.trim();
                if (line.toUpperCase().startsWith("UNIQUE")
                        || line.toUpperCase().startsWith("KEY")
                        || line.toUpperCase().startsWith("PRIMARY")
                        || line.toUpperCase().startsWith("INDEX")) continue;

                // 捕获字段名，允许有注释 COMMENT '' 但不会截断
                Matcher c = Pattern.compile("^`?([^`\\s]+)`?").matcher(line);
                // The first token of the line, with backticks removed, is taken as the column
                // name.
                if (c.find()) {
                    meta.columns.add(new ColumnMeta(c.group(1)));
                }
            }
        } else {
            System.out.println("⚠️ 没匹配到字段区: " + meta.name);
        }

        return meta;
    }

}
