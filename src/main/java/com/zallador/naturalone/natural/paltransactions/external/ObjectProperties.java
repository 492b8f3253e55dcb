/*
 * An immutable-by-construction bag of object attributes that is passed to requests, built step by
 * step through the nested Builder. The Builder takes the name and type up front and every other
 * value through chained setters, and build copies the collected fields into a new
 * ObjectProperties. Fields that are never set keep Java defaults: 0 for ints, false for booleans,
 * null for references. Only name, type and timestamp are exposed here through the IFileProperties
 * getters.
 */
package com.zallador.naturalone.natural.paltransactions.external;

import com.zallador.naturalone.natural.pal.external.IFileProperties;
import com.zallador.naturalone.natural.pal.external.PalDate;
import com.zallador.naturalone.natural.paltransactions.internal.PalTimeStamp;

import java.util.EnumSet;

/**
 * The properties of an object sent with a request: its name and type and, as the request needs
 * them, long name, kind, programming mode, dates, users, sizes, code page and options. Made with
 * {@link Builder}.
 */
public class ObjectProperties implements IFileProperties {

	/**
	 * Name and type are final because the Builder requires them. The other fields are filled once,
	 * by the constructor.
	 */
	private final String name;
	private final int type;
	private String longName;
	private int natKind;
	private boolean isStructured;
	private String baseLibrary;
	private PalTimeStamp timeStamp;
	private String user;
	private PalDate sourceDate;
	private String codePage;
	private int sourceSize;
	private String gpUser;
	private int gpSize;
	private PalDate gpDate;
	private EnumSet<EFileOptions> options;
	private int lineNumberIncrement;
	private boolean isLinkedDDm;
	private String internalLabelFirst;
	private int databaseId;
	private int fileNumber;

	/**
	 * Private, so instances come only from Builder.build. It copies every field at the time of the
	 * call; later calls on the same Builder do not change an object that has already been built.
	 */
	private ObjectProperties(Builder builder) {
		this.name = builder.name;
		this.type = builder.type;
		this.longName = builder.longName;
		this.natKind = builder.natKind;
		this.isStructured = builder.isStructured;
		this.baseLibrary = builder.baseLibrary;
		this.timeStamp = builder.timeStamp;
		this.user = builder.user;
		this.sourceDate = builder.sourceDate;
		this.codePage = builder.codePage;
		this.sourceSize = builder.sourceSize;
		this.gpUser = builder.gpUser;
		this.gpSize = builder.gpSize;
		this.gpDate = builder.gpDate;
		// The EnumSet is stored by reference, not copied. Changing the set passed to options after
		// build also changes what this object holds.
		this.options = builder.options;
		this.lineNumberIncrement = builder.lineNumberIncrement;
		this.isLinkedDDm = builder.isLinkedDDm;
		this.internalLabelFirst = builder.internalLabelFirst;
		this.databaseId = builder.databaseId;
		this.fileNumber = builder.fileNumber;
	}

	/**
	 * Name, type and timestamp are the parts the IFileProperties interface requires, and they are
	 * returned exactly as they were given to the Builder.
	 */
	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public PalTimeStamp getTimeStamp() {
		return timeStamp;
	}

	/**
	 * Builds {@link ObjectProperties}: name and type are required, the rest is set as needed.
	 */
	public static class Builder {

		private final String name;
		private final int type;
		private String longName;
		private int natKind;
		private boolean isStructured;
		private String baseLibrary;
		private PalTimeStamp timeStamp;
		private String user;
		private PalDate sourceDate;
		private String codePage;
		private int sourceSize;
		private String gpUser;
		private int gpSize;
		private PalDate gpDate;
		private EnumSet<EFileOptions> options;
		private int lineNumberIncrement;
		private boolean isLinkedDDm;
		private String internalLabelFirst;
		private int databaseId;
		private int fileNumber;

		/**
		 * Name and type are fixed here. For example, new Builder(name,
		 * type).longName(l).codePage(c).build() yields an object with those four values,
		 * sourceSize 0, options null and isStructured false.
		 */
		public Builder(String name, int type) {
			this.name = name;
			this.type = type;
		}

		/**
		 * Each setter stores its value and returns the same Builder, so calls can be chained in
		 * any order. A second call on the same field overwrites the first.
		 */
		public Builder longName(String longName) {
			this.longName = longName;
			return this;
		}

		public Builder natKind(int natKind) {
			this.natKind = natKind;
			return this;
		}

		public Builder isStructured(boolean isStructured) {
			this.isStructured = isStructured;
			return this;
		}

		public Builder baseLibrary(String baseLibrary) {
			this.baseLibrary = baseLibrary;
			return this;
		}

		public Builder timeStamp(PalTimeStamp timeStamp) {
			this.timeStamp = timeStamp;
			return this;
		}

		public Builder user(String user) {
			this.user = user;
			return this;
		}

		public Builder sourceDate(PalDate sourceDate) {
			this.sourceDate = sourceDate;
			return this;
		}

		public Builder codePage(String codePage) {
			this.codePage = codePage;
			return this;
		}

		public Builder sourceSize(int sourceSize) {
			this.sourceSize = sourceSize;
			return this;
		}

		public Builder gpUser(String gpUser) {
			this.gpUser = gpUser;
			return this;
		}

		public Builder gpSize(int gpSize) {
			this.gpSize = gpSize;
			return this;
		}

		public Builder gpDate(PalDate gpDate) {
			this.gpDate = gpDate;
			return this;
		}

		public Builder options(EnumSet<EFileOptions> options) {
			this.options = options;
			return this;
		}

		public Builder lineNumberIncrement(int lineNumberIncrement) {
			this.lineNumberIncrement = lineNumberIncrement;
			return this;
		}

		public Builder isLinkedDDm(boolean isLinkedDDm) {
			this.isLinkedDDm = isLinkedDDm;
			return this;
		}

		public Builder internalLabelFirst(String internalLabelFirst) {
			this.internalLabelFirst = internalLabelFirst;
			return this;
		}

		public Builder databaseId(int databaseId) {
			this.databaseId = databaseId;
			return this;
		}

		public Builder fileNumber(int fileNumber) {
			this.fileNumber = fileNumber;
			return this;
		}

		/**
		 * Each call returns a new object, so one Builder can produce several. Those objects still
		 * share the same options set, if one was given.
		 */
		public ObjectProperties build() {
			return new ObjectProperties(this);
		}
	}
}
