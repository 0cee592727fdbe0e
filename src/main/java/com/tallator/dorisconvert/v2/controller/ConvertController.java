/*
 * A second upload endpoint. It reads a SQL file, cuts it into one piece per CREATE OR REPLACE VIEW
 * statement, parses each piece with the v2 parser, and returns the v2 builder's JSON as the
 * response body string.
 */
package com.tallator.dorisconvert.v2.controller;

import com.tallator.dorisconvert.v2.model.ViewMeta;
import com.tallator.dorisconvert.v2.parser.DorisSqlParser;
import com.tallator.dorisconvert.v2.service.MantaJsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class ConvertController {

    @PostMapping("/convert")
    public String convert(
            @RequestParam("sqlFile") MultipartFile file,
            @RequestParam("connectionName") String connectionName
    ) throws Exception {

        String sql = new String(file.getBytes(), StandardCharsets.UTF_8);

        // Split statements on each view definition
        String[] parts =
                sql.split("(?i)CREATE\\s+OR\\s+REPLACE\\s+VIEW");

        List<ViewMeta> views = new ArrayList<>();

        for (String p : parts) {

            if (p.trim().isEmpty()) continue;

            // The split removes the keyword, so it is put back because the parser's view pattern
            // needs it before the schema and view name.
            String full =
                    "CREATE OR REPLACE VIEW " + p;

            ViewMeta meta =
                    DorisSqlParser.parse(full);

            views.add(meta);
        }

        return MantaJsonBuilder.build(connectionName, views);
    }
}
