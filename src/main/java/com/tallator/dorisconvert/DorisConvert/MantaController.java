/*
 * Exposes a POST endpoint that takes an uploaded SQL script and a connection name and returns
 * generated JSON as a file download. The upload is decoded as UTF-8 and double-dash comments are
 * stripped. The text is then cut into statements at each semicolon, and each non-blank statement
 * is parsed into a ViewMeta. The builder receives the resulting list in upload order.
 */
package com.tallator.dorisconvert.DorisConvert;

import com.tallator.dorisconvert.builder.MantaJsonBuilder;
import com.tallator.dorisconvert.model.ViewMeta;
import com.tallator.dorisconvert.parser.DorisSqlParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/manta")
public class MantaController {

    @PostMapping("/generate")
    public ResponseEntity<byte[]> generate(
            @RequestParam("connectionName") String connectionName,
            @RequestParam("file") MultipartFile file) throws Exception {

        String sqlContent = new String(file.getBytes(), StandardCharsets.UTF_8);

        // 🔥 Remove SQL comments
        sqlContent = sqlContent.replaceAll("--.*", "");

        // 🔥 Split statements
        String[] sqls = sqlContent.split(";");

        List<ViewMeta> views = new ArrayList<>();

        for (String sql : sqls) {
            // Text after the final semicolon, or between two adjacent ones, is blank and is
            // skipped so it adds no empty view.
            if (sql.trim().isEmpty()) continue;

            ViewMeta meta = DorisSqlParser.parse(sql);
            views.add(meta);
        }

        // 🔥 Generate Manta JSON
        String json = MantaJsonBuilder.build(connectionName, views);

        // The Content-Disposition header asks clients to save the body as manta.json instead of
        // showing it inline.
        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_DISPOSITION,
                        "attachment; filename=manta.json")
                .contentType(MediaType.APPLICATION_JSON)
                .body(json.getBytes(StandardCharsets.UTF_8));
    }
}
