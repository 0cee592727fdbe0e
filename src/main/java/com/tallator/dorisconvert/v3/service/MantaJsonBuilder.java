/*
 * Turns the parsed list of tables and views into one nested JSON document and returns it
 * pretty-printed. The outer structure is fixed: a root carrying the connection name, one empty
 * canvas, one Physical layer, one resource and one Database node. Under the Database node, a
 * schema node is created the first time each schema name appears. Each table or view is appended
 * to its schema, and its columns become its children. A single descending counter assigns ids to
 * everything created in the loop.
 */
package com.tallator.dorisconvert.v3.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tallator.dorisconvert.v3.model.ColumnMeta;
import com.tallator.dorisconvert.v3.model.NodeMeta;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MantaJsonBuilder {

    public static String build(String connectionName, List<NodeMeta> nodesMeta) throws Exception {
        ObjectMapper mapper = new ObjectMapper();

        ObjectNode root = mapper.createObjectNode();
        // The root id, author fields and published flag are constants; only the name changes from
        // call to call.
        root.put("id", 17);
        root.put("name", connectionName);
        root.put("authorId", 1);
        root.put("authorName", "exampleuser");
        root.put("published", false);

        ObjectNode data = root.putObject("data");
        data.put("version", "v3");
        data.put("published", false);

        // ✅ canvasLayouts（保留一个空 canvas）
        ArrayNode canvasLayouts = data.putArray("canvasLayouts");
        // The canvas layout arrays stay empty, so no layouts are written for the nodes added
        // below.
        ObjectNode canvas = canvasLayouts.addObject();
        canvas.put("id", 1);
        canvas.put("name", "Canvas 1");
        canvas.putArray("annotationLayouts");
        canvas.putArray("nodeLayouts");
        canvas.putArray("edgeLayouts");

        ArrayNode layers = data.putArray("layers");
        ObjectNode layer = layers.addObject();
        // Fixed structural nodes use id -1. Loop ids start at -10 and only decrease, so they never
        // reach -1.
        layer.put("id", -1);
        layer.put("order", 1);
        layer.put("name", "Physical");
        layer.put("type", "Physical");
        layer.put("published", false);

        ArrayNode resources = layer.putArray("resources");
        ObjectNode resource = resources.addObject();
        resource.put("id", -1);
        resource.put("order", 1);
        resource.put("name", "Doris DB");
        resource.put("type", "Custom Database");
        resource.put("imported", false);
        resource.put("published", false);
        resource.putArray("subResources");
        resource.putArray("edges");

        ArrayNode nodes = resource.putArray("nodes");
        ObjectNode database = nodes.addObject();
        database.put("id", -1);
        database.put("order", 1);
        // resourceId -1 refers to the resource's id -1, and every node created below repeats it.
        database.put("resourceId", -1);
        database.put("name", "Database");
        database.put("type", "Database");
        database.put("imported", false);
        database.put("fullImport", false);
        database.put("published", false);
        ArrayNode dbChildren = database.putArray("children");

        // Keeps one schema node per distinct schema name. A null schema is still a usable HashMap
        // key, so all such nodes share one schema node whose name is written as null.
        Map<String, ObjectNode> schemaMap = new HashMap<>();
        // One counter is shared by schemas, nodes and columns. Example: the first table in a new
        // schema, with two columns, gets schema -10, table -11 and columns -12 and -13; the next
        // node starts at -14.
        int id = -10;

        for (NodeMeta meta : nodesMeta) {
            ObjectNode schemaNode = schemaMap.get(meta.schema);
            if (schemaNode == null) {
                schemaNode = mapper.createObjectNode();
                schemaNode.put("id", id--);
                // The map size is read before the put below, so the first schema gets order 1 and
                // the second gets order 2.
                schemaNode.put("order", schemaMap.size() + 1);
                schemaNode.put("resourceId", -1);
                schemaNode.put("name", meta.schema);
                schemaNode.put("type", "Schema");
                schemaNode.put("imported", false);
                schemaNode.put("fullImport", false);
                schemaNode.put("published", false);
                schemaNode.putArray("attributes");
                schemaNode.putArray("children");
                dbChildren.add(schemaNode);
                schemaMap.put(meta.schema, schemaNode);
            }

            ArrayNode schemaChildren = (ArrayNode) schemaNode.get("children");
            ObjectNode metaNode = mapper.createObjectNode();
            metaNode.put("id", id--);
            // The size is read before the node is added at the end of the loop, so orders run 1,
            // 2, 3 within each schema.
            metaNode.put("order", schemaChildren.size() + 1);
            metaNode.put("resourceId", -1);
            metaNode.put("name", meta.name);
            metaNode.put("type", meta.type);
            metaNode.put("imported", false);
            metaNode.put("fullImport", false);
            metaNode.put("published", false);

            ArrayNode colArray = mapper.createArrayNode();
            // Column order restarts at 1 for each table or view, while ids keep counting down.
            int order = 1;
            for (ColumnMeta c : meta.columns) {
                ObjectNode col = mapper.createObjectNode();
                col.put("id", id--);
                col.put("order", order++);
                col.put("resourceId", -1);
                col.put("name", c.name);
                col.put("type", "Column");
                col.put("imported", false);
                col.put("fullImport", false);
                col.put("published", false);
                col.putArray("children");
                col.putArray("attributes");
                colArray.add(col);
            }
            metaNode.set("children", colArray);
            metaNode.putArray("attributes");

            schemaChildren.add(metaNode);
        }

        // This is added after the loop, and ObjectNode keeps insertion order, so attributes is
        // written after children.
        database.putArray("attributes");

        return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(root);
    }
}
