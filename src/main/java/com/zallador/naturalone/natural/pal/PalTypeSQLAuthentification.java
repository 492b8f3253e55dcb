/*
 * Holds the text of a login prompt, that is a title, a text and two prompt labels, and the user id
 * and password entered with their lengths. Every field has a setter, so one instance can be
 * filled, handed on and read back.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.paltransactions.external.IPalTypeSQLAuthentification;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeSQLAuthentification}: its fields are what the server sends and receives.
 */
public class PalTypeSQLAuthentification implements IPalTypeSQLAuthentification, Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String text;
	private String prompt1;
	private String prompt2;
	private String uid;
	private String pwd;
	/**
	 * The length fields are separate values: setUid and setPwd do not update them, so a caller
	 * that changes uid or pwd sets the lengths too, and nothing here checks that they match.
	 */
	private int lengthUid;
	private int lengthPwd;

	public PalTypeSQLAuthentification() {
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public String getPrompt1() {
		return prompt1;
	}

	@Override
	public String getPrompt2() {
		return prompt2;
	}

	@Override
	public String getUid() {
		return uid;
	}

	@Override
	public String getPwd() {
		return pwd;
	}

	@Override
	public int getLengthUid() {
		return lengthUid;
	}

	@Override
	public int getLengthPwd() {
		return lengthPwd;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void setPrompt1(String prompt1) {
		this.prompt1 = prompt1;
	}

	@Override
	public void setPrompt2(String prompt2) {
		this.prompt2 = prompt2;
	}

	@Override
	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	@Override
	public void setLengthUid(int lengthUid) {
		this.lengthUid = lengthUid;
	}

	@Override
	public void setLengthPwd(int lengthPwd) {
		this.lengthPwd = lengthPwd;
	}
}
