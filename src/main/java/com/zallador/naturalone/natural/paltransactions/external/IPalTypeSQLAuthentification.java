/*
 * Holds the texts of an SQL logon prompt (title, text and two prompts) and the user id and
 * password entered, each with a length. Every getter has a matching setter, so an implementation
 * is a plain value holder that is filled in and then read back.
 */
package com.zallador.naturalone.natural.paltransactions.external;

/**
 * The SQL logon the server asks for: the texts to show and the user id and password typed.
 */
public interface IPalTypeSQLAuthentification {

	String getTitle();

	String getText();

	String getPrompt1();

	String getPrompt2();

	String getUid();

	String getPwd();

	int getLengthUid();

	int getLengthPwd();

	void setTitle(String title);

	void setText(String text);

	void setPrompt1(String prompt1);

	void setPrompt2(String prompt2);

	void setUid(String uid);

	void setPwd(String pwd);

	void setLengthUid(int lengthUid);

	void setLengthPwd(int lengthPwd);
}
