/*
 * Unit tests for DorisSqlParser.parseAll that flatten each returned NodeMeta into one string, so a
 * whole result list is compared in a single assertion.
 */
package com.tallator.dorisconvert.v3.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tallator.dorisconvert.v3.model.ColumnMeta;
import com.tallator.dorisconvert.v3.model.NodeMeta;

import java.util.List;

import org.junit.jupiter.api.Test;

class DorisSqlParserTest {

    /**
     * For a table t in schema default with columns k and preview this yields "Table default.t [k,
     * preview]".
     */
    static String describe(NodeMeta n) {
        return n.type + " " + n.schema + "." + n.name + " "
                + n.columns.stream().map((ColumnMeta c) -> c.name).toList();
    }

    @Test
    void dropsDatabaseAndKeyLinesAndDefaultsSchema() {
        // CREATE DATABASE must yield no node, and the PRIMARY KEY, UNIQUE KEY and KEY lines must
        // not become columns. The column "preview" is still kept, and unqualified names get the
        // schema "default".
        List<NodeMeta> nodes = DorisSqlParser.parseAll(
                "CREATE DATABASE ods;\n"
                        + "CREATE TABLE IF NOT EXISTS t (\n  `k` int,\n  `preview` varchar(8),\n"
                        + "  PRIMARY KEY (`k`),\n  UNIQUE KEY u (`k`),\n  KEY idx (`v`)\n) ENGINE=OLAP;\n"
                        + "CREATE OR REPLACE VIEW v AS SELECT k AS `kk` FROM t;");

        assertEquals(List.of("Table default.t [k, preview]", "View default.v [kk]"),
                nodes.stream().map(DorisSqlParserTest::describe).toList());
    }

    @Test
    void parsesPlainViewWithQuotedSchemaAndOnlyItemAliases() {
        // Only the top-level aliases count as columns: "areas" and the "AS INT" inside CAST must
        // not be taken as column names.
        List<NodeMeta> nodes = DorisSqlParser.parseAll(
                "CREATE VIEW `ods`.`v` AS SELECT areas AS `a`, CAST(k AS INT) AS `kk` FROM t;");

        assertEquals(List.of("View ods.v [a, kk]"),
                nodes.stream().map(DorisSqlParserTest::describe).toList());
    }
}
