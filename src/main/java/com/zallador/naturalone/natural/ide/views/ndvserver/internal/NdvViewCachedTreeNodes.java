/*
 * Keeps one process-wide cache of expanded tree nodes, each stored as a parent with its list of
 * children and grouped by server connection. Lookups first find the group whose connection equals
 * the element's connection, then search that group's nodes. Matching uses equals throughout.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;

import java.util.ArrayList;
import java.util.List;

public class NdvViewCachedTreeNodes {

    /**
     * Holds the children list passed in by reference, so clear() empties the caller's list as
     * well.
     */
    private class ExpandedNode {

        private INdvBase parent;
        private List<INdvBase> children;

        public INdvBase getParent() {
            return parent;
        }

        public List<INdvBase> getChildren() {
            return children;
        }

        ExpandedNode(INdvBase parent, List<INdvBase> children) {
            this.parent = parent;
            this.children = children;
        }

    }

    /**
     * Groups the expanded nodes that belong to one connection.
     */
    private class EnvironmentMembers {

        private INdvConnection connection;
        private ArrayList<ExpandedNode> nodes = new ArrayList<ExpandedNode>();

        EnvironmentMembers(INdvConnection connection, ExpandedNode element) {
            setConnection(connection);
            addExpandedNode(element);
        }

        public INdvConnection getConnection() {
            return connection;
        }

        public void setConnection(INdvConnection connection) {
            this.connection = connection;
        }

        public void addExpandedNode(ExpandedNode node) {
            nodes.add(node);
        }

        public ArrayList<ExpandedNode> getNodeList() {
            return nodes;
        }

    }

    private static final NdvViewCachedTreeNodes INSTANCE = new NdvViewCachedTreeNodes();
    private final ArrayList<EnvironmentMembers> cachedTreeNodes = new ArrayList<EnvironmentMembers>();
    /**
     * Set by setUse and reset by clear; nothing else in this class reads it.
     */
    private boolean use = false;

    private NdvViewCachedTreeNodes() {
    }

    public static NdvViewCachedTreeNodes getInstance() {
        return INSTANCE;
    }

    public void setUse() {
        use = true;
    }

    public boolean isUsed() {
        return use;
    }

    public void addExpandedNode(INdvBase element, List<INdvBase> objects) {
        ExpandedNode node = new ExpandedNode(element, objects);
        boolean connectionFound = false;
        // Adds the node to the first group with an equal connection and opens a new group only
        // when none matches. A parent added twice is stored twice, and getChildren returns the
        // first entry.
        for (EnvironmentMembers current : cachedTreeNodes) {
            if (current.getConnection().equals(element.getNaturalServer().getNdvConnection())) {
                current.addExpandedNode(node);
                connectionFound = true;
                break;
            }
        }
        if (!connectionFound) {
            cachedTreeNodes.add(new EnvironmentMembers(element.getNaturalServer().getNdvConnection(), node));
        }
    }

    public List<INdvBase> getChildren(INdvBase parent) {
        for (EnvironmentMembers current : cachedTreeNodes) {
            // This lookup takes the connection from getNaturalServer1, whereas the other methods
            // use getNaturalServer.
            if (current.getConnection().equals(parent.getNaturalServer1().getNdvConnection())) {
                for (ExpandedNode node : current.getNodeList()) {
                    if (node.getParent().equals(parent)) {
                        return node.getChildren();
                    }
                }
            }
        }
        // When nothing matches, returns a new empty list rather than null.
        return new ArrayList<INdvBase>();
    }

    public INdvBase getMasterFromCache(INdvBase element) {
        INdvBase copy = null;
        for (EnvironmentMembers current : cachedTreeNodes) {
            if (current.getConnection().equals(element.getNaturalServer().getNdvConnection())) {
                for (ExpandedNode node : current.getNodeList()) {
                    // Returns the cached child that equals the element, not the element passed in,
                    // or null when no cached node contains it.
                    int index = node.getChildren().indexOf(element);
                    if (index != -1) {
                        copy = node.getChildren().get(index);
                        return copy;
                    }
                }
            }
        }
        return copy;
    }

    public void clear() {
        for (EnvironmentMembers current : cachedTreeNodes) {
            for (ExpandedNode node : current.getNodeList()) {
                node.getChildren().clear();
            }
            // Connection groups stay in the cache; only their node lists and children lists are
            // emptied.
            current.getNodeList().clear();
        }
        use = false;
    }
}
