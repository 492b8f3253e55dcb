/*
 * A serializable record of a last-message entry: program, library, message number, line, text,
 * level, system file, date, time, classes, object type and language, read through the
 * ILastMsgRecord getters. Only order can be changed through this class. The other fields keep
 * their defaults unless deserialization fills them in.
 */
package com.zallador.naturalone.natural.paltransactions.internal;

import com.zallador.naturalone.natural.paltransactions.external.ILastMsgRecord;

import java.io.Serializable;

/**
 * The record behind {@link ILastMsgRecord}: its fields are what the server sends and receives.
 */
public class LastMsgRecord implements ILastMsgRecord, Serializable {

	/**
	 * Fixed, so that records serialized earlier can still be read as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The only field with a setter, so a caller can renumber records, for example after sorting
	 * them.
	 */
	private int order;
	private String program;
	private String library;
	private int number;
	private int line;
	private String message;
	private int level;
	private int dbid;
	private int fnr;
	private String date;
	private String time;
	private String messageClass;
	private String errorClass;
	private String errorType;
	private String objectType;
	private int lang;

	/**
	 * Leaves every field at its default: 0 for ints and null for strings.
	 */
	public LastMsgRecord() {
	}

	@Override
	public int getOrder() {
		return order;
	}

	@Override
	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public String getProgram() {
		return program;
	}

	@Override
	public String getLibrary() {
		return library;
	}

	@Override
	public int getNumber() {
		return number;
	}

	@Override
	public int getLine() {
		return line;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public int getDbid() {
		return dbid;
	}

	@Override
	public int getFnr() {
		return fnr;
	}

	@Override
	public String getDate() {
		return date;
	}

	@Override
	public String getTime() {
		return time;
	}

	@Override
	public String getMessageClass() {
		return messageClass;
	}

	@Override
	public String getErrorClass() {
		return errorClass;
	}

	@Override
	public String getErrorType() {
		return errorType;
	}

	@Override
	public String getObjectType() {
		return objectType;
	}

	@Override
	public int getLang() {
		return lang;
	}
}
