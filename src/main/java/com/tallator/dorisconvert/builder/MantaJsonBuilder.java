/*
 * Turns the parsed views into one pretty-printed JSON tree with a single canvas and a single
 * physical layer holding one custom database resource. That resource holds one fixed database
 * node, whose children are schema nodes; each schema holds view nodes, and each view holds column
 * nodes. A schema node is created the first time its name is seen and is then reused through a
 * map, so views that share a schema end up under one node. Every generated schema, view and column
 * takes a distinct negative id from one shared counter.
 */
package com.tallator.dorisconvert.builder;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tallator.dorisconvert.model.ColumnMeta;
import com.tallator.dorisconvert.model.ViewMeta;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MantaJsonBuilder {
    public static String build(String connectionName, List<ViewMeta> views) throws Exception {
        // Generated ids start at -10 and count down, which keeps them apart from the fixed -1 ids
        // of the layer, resource and database. For one schema with a view of two columns, the ids
        // are -10, -11, -12 and -13.
        int id = -10;

        ObjectMapper mapper = new ObjectMapper();

        // Root object
        ObjectNode root = mapper.createObjectNode();
        // The root header fields are constants; only the name varies, and it comes from the
        // request's connection name.
        root.put("id", 17);
        root.put("name", connectionName);
        root.put("authorId", 1);
        root.put("authorName", "sampleuser");
        root.put("published", false);

        // Data section
        ObjectNode data = root.putObject("data");
        data.put("version", "v1");
        data.put("published", false);

        // Canvas layouts
        ArrayNode canvasLayouts = data.putArray("canvasLayouts");
        ObjectNode canvas = canvasLayouts.addObject();
        canvas.put("id", 1);
        canvas.put("name", "Canvas 1");
        canvas.putArray("annotationLayouts");
        canvas.putArray("nodeLayouts");
        canvas.putArray("edgeLayouts");

        // Layers
        ArrayNode layers = data.putArray("layers");
        ObjectNode layer = layers.addObject();
        layer.put("id", -1);
        layer.put("order", 1);
        layer.put("name", "Physical");
        layer.put("type", "Physical");

        ArrayNode resources = layer.putArray("resources");
        ObjectNode resource = resources.addObject();
        resource.put("id", -1);
        resource.put("order", 1);
        resource.put("name", "Doris DB");
        resource.put("type", "Custom Database");
        resource.putArray("subResources");
        resource.putArray("edges");

        // Build DB node
        ArrayNode nodes = resource.putArray("nodes");
        ObjectNode database = nodes.addObject();
        database.put("id", -1);
        database.put("order", 1);
        database.put("resourceId", -1);
        database.put("name", "ods");
        database.put("type", "Database");

        ArrayNode dbChildren = database.putArray("children");

        // Maps each schema name to its node. A HashMap accepts a null key, so views whose schema
        // was not found share one schema node.
        Map<String, ObjectNode> schemaMap = new HashMap<>();

        // Build hierarchy
        for (ViewMeta view : views) {

            ObjectNode schemaNode = schemaMap.get(view.schema);

            if (schemaNode == null) {
                schemaNode = mapper.createObjectNode();
                schemaNode.put("id", id--);
                // Order is 1-based and is read before the new entry goes into the map, so the
                // first schema gets 1 and the second gets 2.
                schemaNode.put("order", schemaMap.size() + 1);
                schemaNode.put("resourceId", -1);
                schemaNode.put("name", view.schema);
                schemaNode.put("type", "Schema");
                schemaNode.putArray("attributes");
                schemaNode.putArray("children");

                dbChildren.add(schemaNode);
                schemaMap.put(view.schema, schemaNode);
            }

            // The children array is read back from the node for both new and reused schemas, so
            // each view is appended after any views already there.
            ArrayNode schemaChildren =
                    (ArrayNode) schemaNode.get("children");

            ObjectNode viewNode = mapper.createObjectNode();
            viewNode.put("id", id--);
            // A view's order is its 1-based position inside its schema; for example, the third
            // view of a schema gets 3.
            viewNode.put("order", schemaChildren.size() + 1);
            viewNode.put("resourceId", -1);
            viewNode.put("name", view.viewName);
            viewNode.put("type", "View");

            ArrayNode colArray = mapper.createArrayNode();

            // Column order restarts at 1 for each view, while the id counter keeps running across
            // all views.
            int order = 1;
            for (ColumnMeta col : view.columns) {
                ObjectNode column = mapper.createObjectNode();
                column.put("id", id--);
                column.put("order", order++);
                column.put("resourceId", -1);
                column.put("name", col.name);
                column.put("type", "Column");
                column.putArray("children");
                column.putArray("attributes");

                colArray.add(column);
            }

            viewNode.set("children", colArray);
            viewNode.putArray("attributes");

            schemaChildren.add(viewNode);
        }

        // Added after the loop, so in the output attributes follows children in the database node.
        database.putArray("attributes");

        // Return pretty JSON
        return mapper
                .writerWithDefaultPrettyPrinter()
                .writeValueAsString(root);
    }
}
