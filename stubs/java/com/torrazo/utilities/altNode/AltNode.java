// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.utilities.altNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a PTF tree: a type, an optional name, assignments (key = "value") and child nodes.
 * toString() gives the node in PTF form.
 */
public class AltNode {
    private final String type;
    private final String name;
    private final Map<String, String> assignments = new LinkedHashMap<String, String>();
    private final List<AltNode> children = new ArrayList<AltNode>();

    public AltNode(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public AltNode(String type) {
        this(type, null);
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /** The value assigned to key, or null. */
    public String getAssignment(String key) {
        return assignments.get(key);
    }

    public List<AltNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        print(sb, "");
        return sb.toString();
    }

    private void print(StringBuilder sb, String indent) {
        sb.append(indent).append(type);
        if (name != null) {
            sb.append(' ').append(name);
        }
        sb.append('\n').append(indent).append("{\n");
        for (Map.Entry<String, String> e : assignments.entrySet()) {
            sb.append(indent).append("   ").append(e.getKey()).append(" = \"").append(e.getValue()).append("\";\n");
        }
        for (AltNode child : children) {
            child.print(sb, indent + "   ");
        }
        sb.append(indent).append("}\n");
    }

    /** Fills in a node. Assigning a key again replaces its value. */
    public static class Builder {
        private final AltNode node;

        public Builder(AltNode node) {
            this.node = node;
        }

        public Builder addAssignment(String key, String value) {
            node.assignments.put(key, value);
            return this;
        }

        public Builder addChild(AltNode child) {
            node.children.add(child);
            return this;
        }

        public AltNode getNode() {
            return node;
        }
    }
}
