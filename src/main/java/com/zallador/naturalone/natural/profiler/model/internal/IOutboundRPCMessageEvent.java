package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for outbound RPC message event.
 */
public interface IOutboundRPCMessageEvent extends IRPCMessageEvent {
    /**
     * Property key for server node.
     */
    public static final String PROP_SERVER_NODE = "SERVER_NODE";
    /**
     * Property key for server name.
     */
    public static final String PROP_SERVER_NAME = "SERVER_NAME";

    /**
     * Sets server node.
     * @param server node
     * @return this
     */
    public IOutboundRPCMessageEvent setServerNode(String serverNode);

    /**
     * @return server node
     */
    public String getServerNode();

    /**
     * Sets server name.
     * @param server name
     * @return this
     */
    public IOutboundRPCMessageEvent setServerName(String serverName);

    /**
     * @return server name
     */
    public String getServerName();
}
