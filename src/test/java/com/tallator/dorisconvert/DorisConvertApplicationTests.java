/*
 * Integration tests that boot the full Spring context and post SQL text as a multipart upload to
 * three conversion endpoints, checking the JSON tree that comes back. Every test goes through
 * upload, which sends the file plus a connectionName of "conn" and asserts a 200 status and that
 * the response's top-level name echoes that value. Each test then checks schema, object and column
 * nodes under the path in SCHEMAS.
 */
package com.tallator.dorisconvert;

import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest
@AutoConfigureMockMvc
class DorisConvertApplicationTests {

    /**
     * JSON path to the list of schema nodes: each schema's children are views or tables, and their
     * children are columns, so "[0].children[0].children[0]" is the first column of the first
     * object in the first schema.
     */
    static final String SCHEMAS = "$.data.layers[0].resources[0].nodes[0].children";

    @Autowired
    MockMvc mvc;

    /**
     * The multipart field name differs by endpoint ("file" for /manta/generate, "sqlFile" for
     * /convert and /convert3). The ResultActions is returned so each test can chain its own
     * expectations after the shared status and name checks.
     */
    ResultActions upload(String url, String fileField, String sql) throws Exception {
        return mvc.perform(multipart(url)
                        .file(new MockMultipartFile(fileField, "doris.sql", "text/plain",
                                sql.getBytes(StandardCharsets.UTF_8)))
                        .param("connectionName", "conn"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.name").value("conn"));
    }

    @Test
    void generatesV1AttachmentFromViews() throws Exception {
        // The view's column is fully qualified with a catalog and a "default_cluster:"-prefixed
        // database, yet the expected schema name is plain "ods". This endpoint is also expected to
        // return the JSON as a download named manta.json.
        upload("/manta/generate", "file",
                "CREATE VIEW `v_orders` AS SELECT `internal`.`default_cluster:ods`.`orders`.`id` AS `id`"
                        + " FROM `internal`.`default_cluster:ods`.`orders`")
                .andExpect(header().string("Content-Disposition", "attachment; filename=manta.json"))
                .andExpect(jsonPath(SCHEMAS + "[0].name").value("ods"))
                .andExpect(jsonPath(SCHEMAS + "[0].children[0].name").value("v_orders"))
                .andExpect(jsonPath(SCHEMAS + "[0].children[0].children[0].name").value("id"));
    }

    @Test
    void v1DropsCommentsAndBlankStatements() throws Exception {
        // The leading line comment mentions another CREATE VIEW, and the text ends with empty
        // statements. Exactly one schema holding one view is expected, so neither the
        // commented-out view nor the blank statements may produce nodes.
        upload("/manta/generate", "file",
                "-- was CREATE VIEW `old` on `internal`.`default_cluster:old`\n"
                        + "CREATE VIEW `v_users` AS SELECT `internal`.`default_cluster:dim`.`users`.`name` AS `name`"
                        + " FROM `internal`.`default_cluster:dim`.`users`;\n\n;\n")
                .andExpect(jsonPath(SCHEMAS, hasSize(1)))
                .andExpect(jsonPath(SCHEMAS + "[0].name").value("dim"))
                .andExpect(jsonPath(SCHEMAS + "[0].children", hasSize(1)))
                .andExpect(jsonPath(SCHEMAS + "[0].children[0].name").value("v_users"));
    }

    @Test
    void convertsV2Views() throws Exception {
        // The schema is written once bare and once backquoted, with upper and lower case keywords.
        // Schemas are expected in statement order: "ods" at index 0 and "dim" at index 1.
        upload("/convert", "sqlFile",
                "CREATE OR REPLACE VIEW ods.`v_orders` AS SELECT `id` AS `id` FROM `default_cluster:ods`.`orders`;\n"
                        + "create or replace view `dim`.`v_users` as select `name` as `name` from `default_cluster:dim`.`users`;")
                .andExpect(jsonPath(SCHEMAS + "[0].name").value("ods"))
                .andExpect(jsonPath(SCHEMAS + "[0].children[0].name").value("v_orders"))
                .andExpect(jsonPath(SCHEMAS + "[0].children[0].children[0].name").value("id"))
                .andExpect(jsonPath(SCHEMAS + "[0].children[0].children", hasSize(1)))
                .andExpect(jsonPath(SCHEMAS + "[1].name").value("dim"))
                .andExpect(jsonPath(SCHEMAS + "[1].children[0].name").value("v_users"));
    }

    @Test
    void convertsV3TablesAndViews() throws Exception {
        // The table comes before the view in both the input and the expected children, and
        // "amount" is the table's second column, so declaration order is kept. The view's column
        // is expected to take its alias "order_id" rather than the source name "id".
        upload("/convert3", "sqlFile",
                "-- table\nCREATE TABLE `ods`.`orders` (\n  `id` bigint NOT NULL,\n  `amount` decimal(10,2)\n) ENGINE=OLAP;\n"
                        + "CREATE OR REPLACE VIEW ods.`v_orders` AS SELECT `id` AS `order_id` FROM `ods`.`orders`;")
                .andExpect(jsonPath(SCHEMAS + "[0].name").value("ods"))
                .andExpect(jsonPath(SCHEMAS + "[0].children[0].type").value("Table"))
                .andExpect(jsonPath(SCHEMAS + "[0].children[0].name").value("orders"))
                .andExpect(jsonPath(SCHEMAS + "[0].children[0].children[1].name").value("amount"))
                .andExpect(jsonPath(SCHEMAS + "[0].children[1].type").value("View"))
                .andExpect(jsonPath(SCHEMAS + "[0].children[1].children[0].name").value("order_id"));
    }
}
