/*
 * Names the kinds of token a storage can hold, each with a readable description.
 * SecureTokenStorage puts the constant name, not the description, into its identifiers.
 */
package com.zallador.natural.oidc;

/**
 * 
 * This is a enum class holding all supported OIDC token types. 
 *
 */
public enum OIDCTokenType {
	ACCESS ("Access Token"),
	ID ("ID Token"),
	REFRESH ("Refresh Token"),
	;

	private final String description;
	
	private OIDCTokenType(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
}
