/*
 * Builds the same canvas, layer, resource, database, schema, view and column tree as the first
 * builder, tagged as version v3. It sets imported and published to false on the resource, and
 * imported, fullImport and published to false on the database and on every generated schema, view
 * and column. Views are grouped by schema through a map from schema value to schema node, and
 * every generated node takes a distinct negative id from one counter that starts at -10. Only the
 * schema, view name and columns of each ViewMeta are read.
 */
package com.tallator.dorisconvert.v2.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tallator.dorisconvert.v2.model.ColumnMeta;
import com.tallator.dorisconvert.v2.model.ViewMeta;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MantaJsonBuilder {

    public static String build(String connectionName,
                               List<ViewMeta> views) throws Exception {

        ObjectMapper mapper = new ObjectMapper();

        ObjectNode root = mapper.createObjectNode();
        // The root id, the author fields and the database name are constants, so the connection
        // name is the only request value in the header.
        root.put("id", 17);
        root.put("name", connectionName);
        root.put("authorId", 1);
        root.put("authorName", "sampleuser");
        root.put("published", false);

        ObjectNode data = root.putObject("data");
        data.put("version", "v3");
        data.put("published", false);

        ArrayNode canvasLayouts =
                data.putArray("canvasLayouts");

        ObjectNode canvas =
                canvasLayouts.addObject();

        canvas.put("id", 1);
        canvas.put("name", "Canvas 1");
        canvas.putArray("annotationLayouts");
        canvas.putArray("nodeLayouts");
        canvas.putArray("edgeLayouts");

        ArrayNode layers =
                data.putArray("layers");

        ObjectNode layer =
                layers.addObject();

        layer.put("id", -1);
        layer.put("order", 1);
        layer.put("name", "Physical");
        layer.put("type", "Physical");
        layer.put("published", false);

        ArrayNode resources =
                layer.putArray("resources");

        ObjectNode resource =
                resources.addObject();

        resource.put("id", -1);
        resource.put("order", 1);
        resource.put("name", "Doris DB");
        resource.put("type", "Custom Database");
        resource.put("description", "");
        resource.put("imported", false);
        resource.put("published", false);

        resource.putArray("subResources");
        resource.putArray("edges");

        ArrayNode nodes =
                resource.putArray("nodes");

        ObjectNode database =
                nodes.addObject();

        // The layer, resource and database all use id -1, and each generated node points back to
        // resource -1 through resourceId.
        database.put("id", -1);
        database.put("order", 1);
        database.put("resourceId", -1);
        database.put("name", "demo");
        database.put("type", "Database");

        database.put("imported", false);
        database.put("fullImport", false);
        database.put("published", false);

        ArrayNode dbChildren =
                database.putArray("children");

        // Keyed by the raw schema value, so null and an empty string are separate entries and
        // produce two schema nodes.
        Map<String, ObjectNode> schemaMap = new HashMap<>();

        // Counts down once per generated node across all schemas, views and columns. For example,
        // one schema with two views of two columns each uses -10 through -16.
        int id = -10;

        for (ViewMeta v : views) {

            ObjectNode schemaNode =
                    schemaMap.get(v.schema);

            if (schemaNode == null) {

                schemaNode =
                        mapper.createObjectNode();

                schemaNode.put("id", id--);
                // Read before the new schema goes into the map, which gives a 1-based order by
                // first appearance.
                schemaNode.put("order", schemaMap.size() + 1);
                schemaNode.put("resourceId", -1);
                // A missing or empty schema is written as the literal string "null" rather than
                // left out.
                if(v.schema!=null && !v.schema.equals(""))
                    schemaNode.put("name", v.schema);
                else
                    schemaNode.put("name","null");
                schemaNode.put("type", "Schema");

                schemaNode.put("imported", false);
                schemaNode.put("fullImport", false);
                schemaNode.put("published", false);

                schemaNode.putArray("attributes");
                schemaNode.putArray("children");

                dbChildren.add(schemaNode);

                schemaMap.put(v.schema, schemaNode);
            }

            // Read back from the node so that a reused schema keeps its earlier views and the new
            // view is appended.
            ArrayNode schemaChildren =
                    (ArrayNode) schemaNode.get("children");

            ObjectNode viewNode =
                    mapper.createObjectNode();

            viewNode.put("id", id--);
            // The view's position within its schema, starting at 1 for the schema's first view.
            viewNode.put("order", schemaChildren.size() + 1);
            viewNode.put("resourceId", -1);
            // Unlike the schema name, a view name the parser did not find gets no placeholder.
            viewNode.put("name", v.viewName);
            viewNode.put("type", "View");

            viewNode.put("imported", false);
            viewNode.put("fullImport", false);
            viewNode.put("published", false);

            ArrayNode colArray =
                    mapper.createArrayNode();

            // Column order restarts at 1 for each view, but ids keep counting down.
            int order = 1;

            for (ColumnMeta c : v.columns) {

                ObjectNode column =
                        mapper.createObjectNode();

                column.put("id", id--);
                column.put("order", order++);
                column.put("resourceId", -1);
                column.put("name", c.name);
                column.put("type", "Column");

                column.put("imported", false);
                column.put("fullImport", false);
                column.put("published", false);

                column.putArray("children");
                column.putArray("attributes");

                colArray.add(column);
            }

            // Attaches the filled column array as the view's children; attributes is added after
            // it, so it follows children in the output.
            viewNode.set("children", colArray);
            viewNode.putArray("attributes");

            schemaChildren.add(viewNode);
        }

        // Added after the loop, which places attributes after children in the database node.
        database.putArray("attributes");

        // Serializes the whole tree once, and any serialization exception propagates to the
        // controller.
        return mapper
                .writerWithDefaultPrettyPrinter()
                .writeValueAsString(root);
    }
}
