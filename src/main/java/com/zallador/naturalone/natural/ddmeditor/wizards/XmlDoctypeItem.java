/*
 * Plain mutable bean describing one doctype entry of a server lookup; all four strings start empty
 * rather than null, so callers can show or compare them before every setter has run.
 */
package com.zallador.naturalone.natural.ddmeditor.wizards;

/**
 * One XML doctype found on the server: its internal object id, schema, collection and doctype.
 */
public class XmlDoctypeItem {

	private String inoid = "";
	private String schema = "";
	private String collection = "";
	private String doctype = "";

	public String getInoid() {
		return inoid;
	}

	public void setInoid(String inoid) {
		this.inoid = inoid;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getCollection() {
		return collection;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public String getDoctype() {
		return doctype;
	}

	public void setDoctype(String doctype) {
		this.doctype = doctype;
	}
}
