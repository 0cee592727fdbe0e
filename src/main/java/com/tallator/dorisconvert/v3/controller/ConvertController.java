/*
 * Handles POST /convert3. It reads the uploaded SQL file and a connection name, and removes lines
 * that hold only a -- comment. It then parses the remaining text into an ordered list of table and
 * view nodes and returns the JSON text built from them.
 */
package com.tallator.dorisconvert.v3.controller;

import com.tallator.dorisconvert.v3.model.NodeMeta;
import com.tallator.dorisconvert.v3.parser.DorisSqlParser;
import com.tallator.dorisconvert.v3.service.MantaJsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController("convertControllerV3")
public class ConvertController {

    @PostMapping("/convert3")
    public String convert(
            @RequestParam("sqlFile") MultipartFile file,
            @RequestParam("connectionName") String connectionName) throws Exception {

        // The bytes are always decoded as UTF-8, whatever encoding the uploaded file actually
        // used.
        String sql = new String(file.getBytes(), StandardCharsets.UTF_8);

        // 预处理：去除所有注释行（避免干扰解析）
        sql = sql.replaceAll("(?m)^\\s*--.*$", "");

        // 解析为节点列表（保持顺序）
        List<NodeMeta> metas = DorisSqlParser.parseAll(sql);

        // 构建 Manta JSON
        return MantaJsonBuilder.build(connectionName, metas);
    }
}
