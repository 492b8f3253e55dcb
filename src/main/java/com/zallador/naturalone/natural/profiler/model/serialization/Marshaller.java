/*
 * Turns one object into a single XML element through reflection: the element name comes from the
 * class's ExternalName annotation, and the attributes come from every annotated field of the class
 * and of each superclass. The object being written is kept in a field between marshall and the
 * per-field reads, so one instance should not marshall two objects at the same time. Attributes
 * that match an active TIME or COUNT filter, and fields whose value is null or prints as empty,
 * are left out.
 */
package com.zallador.naturalone.natural.profiler.model.serialization;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * serializes objects annotated with {@link ExternalName} to XML
 */
public class Marshaller extends XmlSerializable {

	private Object object;

	/**
	 * May be null, which turns all filtering off.
	 */
	private Set<ESerializationFilter> filter;

	public Marshaller(Set<ESerializationFilter> filter) {
		this.filter = filter;
	}

	public Marshaller() {
		this(null);
	}

	private boolean isTimeField(String attributeName) {
		return attributeName.equals("time") || attributeName.equals("cputime") || attributeName.equals("adabascommandtime");
	}

	private boolean isCountField(String attributeName) {
		return attributeName.equals("count");
	}

	/**
	 * Throws a RuntimeException when the runtime class has no class-level ExternalName, and throws
	 * NullPointerException on a null object because getClass is called first.
	 */
	public String marshall(Object object) {
		this.object = object;
	    Class<? extends Object> objectClass = object.getClass();
	    return toXmlEntity(getEntityName(objectClass), getAttributes(objectClass)).toString();
	}
	
	/**
	 * Walks from the runtime class up to Object, whose superclass is null and ends the loop, so
	 * subclass fields come first and inherited fields follow.
	 */
	protected String getAttributes(Class<? extends Object> objectClass) {
		StringBuffer attributes = new StringBuffer();
		while (objectClass != null) {
			for (Field field : objectClass.getDeclaredFields()) {
				attributes.append(marshallField(field));
			}
			objectClass = objectClass.getSuperclass();
		}
		return attributes.toString();
	}
	
	private String marshallField(Field field) {
		String attributeName = getAttributeName(field);
		// Fields without ExternalName produce no attribute at all.
		if (attributeName.isEmpty()) return "";
		String stringValue = getAttributeValue(field);
		// The filter is checked against the external attribute name, not the Java field name; for
		// example, with TIME active, a field annotated with the name cputime is dropped whatever
		// its value.
		if (filter != null && ((filter.contains(ESerializationFilter.TIME) && isTimeField(attributeName)) || (filter.contains(ESerializationFilter.COUNT) && isCountField(attributeName)))) {
			return "";
		} 
		if (stringValue.isEmpty()) {
			return "";
		}
		return toXmlAttribut(attributeName, stringValue);
	}
	
	protected String getAttributeValue(Field field) {
		Object attributeValue = null;
		// Needed to read private fields; a failure in the reflective read is rethrown unchecked.
		field.setAccessible(true);
		try {
			attributeValue = field.get(object);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (attributeValue == null) {
			return "";
		} 
		return attributeValue.toString();
	}
	
	protected static String getAttributeName(Field field) {
		ExternalName annotation = field.getAnnotation(ExternalName.class);
		if (annotation == null) {
			return "";
		}
		return annotation.name();
	}
	
	protected String getEntityName(Class<? extends Object> objectClass) {
		ExternalName annotation = objectClass.getAnnotation(ExternalName.class);
		if (annotation == null) {
			throw new RuntimeException("Class " + objectClass.getSimpleName() + " is not annotated with @ExternalName");
		}
		return annotation.name();
	}

	public Object getObject() {
		return object;
	}


	public Set<ESerializationFilter> getFilter() {
		return filter;
	}
	
}
