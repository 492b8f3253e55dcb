/*
 * Enum of conversation statuses carried by a client RPC event, each pairing a two-letter code with
 * a display label; unmatched codes or labels resolve to UNKNOWN.
 */
package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Status of a conversation, which can be combined into a
 * {@link IClientRPCEvent Client RPC Event}.
 * 
 *
 */
public enum EConversationStatus {

    UNKNOWN("", ""),

    OPEN_CONVERSATION("OC", "Open"),

    CLOSE_CONVERSATION_WITH_ET("CE", "Close (ET)"),

    CLOSE_CONVERSATION_WITH_BT("CB", "Close (BT)"),

    CONVERSATIONAL_CALL("CC", "Conversational call"),

    NON_CONVERSATIONAL_CALL("NC", "Non-conversational call");

    /**
     * Codes are strings here, not chars, because each status uses two letters.
     */
    private String code;

    private String label;

    private EConversationStatus(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public static EConversationStatus fromCode(String code) {
        for (EConversationStatus conversationStatus : EConversationStatus
                .values()) {
            // Comparison ignores case, so "oc" and "OC" both give OPEN_CONVERSATION; a null code
            // matches no constant and falls through to UNKNOWN.
            if (conversationStatus.getCode().equalsIgnoreCase(code)) {
                return conversationStatus;
            }
        }
        return UNKNOWN;
    }

    public static EConversationStatus fromLabel(String label) {
        for (EConversationStatus conversationStatus : EConversationStatus
                .values()) {
            // Label lookup follows the same rule: "close (et)" gives CLOSE_CONVERSATION_WITH_ET.
            if (conversationStatus.getLabel().equalsIgnoreCase(label)) {
                return conversationStatus;
            }
        }
        return UNKNOWN;
    }

    public String getCode() {
        return this.code;
    }

    public String getLabel() {
        return this.label;
    }

}
