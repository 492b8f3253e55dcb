/*
 * Mutable holder for three dialog settings: a server name, an extra message and a pushAuthenticate
 * flag. They are set in the constructor and can be changed through setters with no validation.
 */
package com.zallador.natural.oidc;

public class OIDCAuthDialogSetup {
    private String  serverName;
    private String  additionalMessage;
    private boolean pushAuthenticate;

    /**
     * Stores all three values as given; null strings are accepted.
     */
    public OIDCAuthDialogSetup (final String serverName,
                                final String additionalMessage,
                                final boolean pushAuthenticate)
    {
        super();
        this.serverName = serverName;
        this.additionalMessage = additionalMessage;
        this.pushAuthenticate = pushAuthenticate;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getAdditionalMessage() {
        return additionalMessage;
    }

    public void setAdditionalMessage(String additionalMessage) {
        this.additionalMessage = additionalMessage;
    }

    public boolean isPushAuthenticate() {
        return pushAuthenticate;
    }

    public void setPushAuthenticate(boolean pushAuthenticate) {
        this.pushAuthenticate = pushAuthenticate;
    }
}
