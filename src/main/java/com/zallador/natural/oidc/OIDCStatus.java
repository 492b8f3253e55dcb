/*
 * Lists the stages OIDCProvider reports to its login callback, from STANDBY before any attempt
 * through code and token retrieval to AUTHENTICATED, ERROR or TIMEOUT, each with a display label.
 */
package com.zallador.natural.oidc;

/**
 * 
 * This is a enum class holding all important OIDC statuses. 
 *
 */
public enum OIDCStatus {
	STANDBY ("Standby"),
	NOT_AUTHENTICATED ("Not Authenticated"),
	WAITING_FOR_AUTH_CODE ("Waiting for Auth Code"),
	GETTING_TOKEN ("Getting Token"),
	AUTHENTICATED ("Authenticated"),
	ERROR ("Error"),
	TIMEOUT ("Timeout")
	;

	private final String statusMessage;
	
	private OIDCStatus(String statusMessage) {
		this.statusMessage = statusMessage;
	}	
	
	public String getStatusMessage() {
		return statusMessage;
	}	
}
