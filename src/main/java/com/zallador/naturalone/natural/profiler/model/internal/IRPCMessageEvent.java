package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for RPC message event.
 */
public interface IRPCMessageEvent extends IRPCRequestEvent {
    /**
     * Property key for transport protocol.
     */
    public static final String PROP_TRANSPORT_PROTOCOL = "TRANSPORT_PROTOCOL";
    /**
     * Property key for RPC function.
     */
    public static final String PROP_RPC_FUNCTION = "RPC_FUNCTION";
    /**
     * Property key for client user ID type.
     */
    public static final String PROP_CLIENT_USER_ID_TYPE = "CLIENT_USER_ID_TYPE";
    /**
     * Property key for message length.
     */
    public static final String PROP_MESSAGE_LENGTH = "MESSAGE_LENGTH";
    /**
     * Property key for return code.
     */
    public static final String PROP_RETURN_CODE = "RETURN_CODE";
    /**
     * Property key for external conversation ID.
     */
    public static final String PROP_EXTERNAL_CONVERSATION_ID = "EXTERNAL_CONVERSATION_ID";
    /**
     * Property key for client user ID.
     */
    public static final String PROP_CLIENT_USER_ID = "CLIENT_USER_ID";

    /**
     * Sets transport protocol.
     * @param transport protocol
     * @return this
     */
    public IRPCMessageEvent setTransportProtocol(ETransportProtocol transportProtocol);

    /**
     * @return transport protocol
     */
    public ETransportProtocol getTransportProtocol();

    /**
     * Sets RPC function.
     * @param RPC function
     * @return this
     */
    public IRPCMessageEvent setRpcFunction(ERPCFunction rpcFunction);

    /**
     * @return RPC function
     */
    public ERPCFunction getRpcFunction();

    /**
     * Sets client user ID type.
     * @param client user ID type
     * @return this
     */
    public IRPCMessageEvent setClientUserIDType(EClientUserIDType clientUserIdType);

    /**
     * @return client user ID type
     */
    public EClientUserIDType getClientUserIDType();

    /**
     * Sets message length.
     * @param message length
     * @return this
     */
    public IRPCMessageEvent setMessageLength(int messageLength);

    /**
     * @return message length
     */
    public int getMessageLength();

    /**
     * Sets return code.
     * @param return code
     * @return this
     */
    public IRPCMessageEvent setReturnCode(String returnCode);

    /**
     * @return return code
     */
    public String getReturnCode();

    /**
     * Sets external conversation ID.
     * @param external conversation ID
     * @return this
     */
    public IRPCMessageEvent setExternalConversationID(String externalConversationId);

    /**
     * @return external conversation ID
     */
    public String getExternalConversationID();

    /**
     * Sets client user ID.
     * @param client user ID
     * @return this
     */
    public IRPCMessageEvent setClientUserID(String clientUserId);

    /**
     * @return client user ID
     */
    public String getClientUserID();
}
