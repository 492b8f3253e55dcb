package com.zallador.naturalone.natural.auxiliary.tools.struct;

/**
 * The enum with the two statement tokens.
 */
public enum EStructTokenTwoStatements {

	OPEN("OPEN"),
	SEND("SEND"),
	CREATE("CREATE"),
	DEFINE("DEFINE"),
	DISPLAY("DISPLAY"),
	WASTE("WASTE"),
	AT("AT"),
	CLOSE("CLOSE"),
	SET("SET"),
	ON("ON"),
	INSERT("INSERT");

	private String token;

	/**
	 * Constructor.
	 * 
	 * @param aToken
	 *            The token
	 */
	private EStructTokenTwoStatements(final String aToken) {
		token = aToken;
	}

	/**
	 * Find the token in the list.
	 * 
	 * @param searchToken
	 *            the token
	 * @return true if the token was found
	 */
	public static boolean findByToken(final String searchToken) {
		for (final EStructTokenTwoStatements loopToken : EStructTokenTwoStatements
				.values()) {
			// The match is exact and case-sensitive with no trimming, and a null searchToken
			// yields false rather than throwing.
			if (loopToken.token.equals(searchToken)) {
				return true;
			}
		}
		return false;
	}

}
