/*
 * Builds objects from an element name and a map of attribute strings. addClass registers classes
 * under the name in their ExternalName annotation. unmarshall creates the registered class through
 * its no-argument constructor, then walks that class and each superclass, setting every field
 * whose attribute name, as given by Marshaller.getAttributeName, has a value in the map. The
 * result and fields members are overwritten by each unmarshall call.
 */
package com.zallador.naturalone.natural.profiler.model.serialization;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class UnMarshaller {
	
	public UnMarshaller() {
		// Field initializers run before the constructor body, so wrappers is already a map here
		// even though it is declared further down.
		wrappers.put(int.class, Integer.class);
		wrappers.put(long.class, Long.class);
		wrappers.put(boolean.class, Boolean.class);
		wrappers.put(char.class, Character.class);
		wrappers.put(float.class, Float.class);
		wrappers.put(double.class, Double.class);
		wrappers.put(short.class, Short.class);
		wrappers.put(byte.class, Byte.class);
	}	
	
	Map<String,Class<?>> annotationName2Class = new HashMap<String,Class<?>>();

	private Object result;

	private Map<String, String> fields;
	
	/*
	 * register classes with their @ExternalName annotation as a key
	 * (if that annotation is not present, an IllegalArgumentException is thrown)
	 */
	public void addClass(Class<?> annotatedClass){


		ExternalName annotation = annotatedClass.getAnnotation(ExternalName.class);
		if (annotation != null){
			// Registering a second class under the same name replaces the first.
			annotationName2Class.put(annotation.name(), annotatedClass);
		}
		else {
			throw new IllegalArgumentException("The class "+annotatedClass.getName()+" must be annotated with @ExternalName");
		}
	}
	
	/*
	 * maps primitive types to their wrapper classes
	 */
	private Map<Class<?>, Class<?>> wrappers = new HashMap<Class<?>, Class<?>>();
	
	
	public Object unmarshall(String elementName, Map<String, String> fields){

		this.fields = fields;

		Class<?> myClass = annotationName2Class.get(elementName);

		if (myClass == null){
			throw new IllegalArgumentException("can't find class for entity "+elementName);
		}

		try {
			// Needs an accessible no-argument constructor; any failure is wrapped in a
			// RuntimeException.
			result = myClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		initializeFields(myClass);
		
		
		return result;
	}

	
	protected void initializeFields(Class<?> myClass) {
		if (myClass == null){
			// no superclass
			return;
		}
		for (Field field : myClass.getDeclaredFields()){
			initializeField(field);
		}
		// Recurses through the superclasses; Object's superclass is null, which ends the walk.
		initializeFields(myClass.getSuperclass());
	}
	


	
	protected void initializeField(Field field) {

		// An empty name marks a field that has no attribute, so it is left untouched.
		String attributeName = Marshaller.getAttributeName(field);
		// no value for fields that are of complex type - they are handled separately
		if (attributeName.isEmpty())return;
		// we only look for these fields
		String attributeValue = fields.get(attributeName);
		// The fallback keys are read only when the main key is missing: time uses elapsedtime,
		// cputime uses cpudelta and count uses hits.
		if (attributeValue == null){
			if (attributeName.equals("time")){
				attributeValue = fields.get("elapsedtime");
			}
			else if (attributeName.equals("cputime")){
				attributeValue = fields.get("cpudelta");
			}
			else if (attributeName.equals("count")){
				attributeValue = fields.get("hits");
			}
		}
		if (attributeValue != null){
			setFieldValue(field,attributeValue);
		}		
	}

	protected void setFieldValue(Field field, String stringValue) {
		field.setAccessible(true);
		try {
			Class<?> memberType = field.getType();
			Object value;
			if (memberType == String.class){
				value = stringValue;
			}
			else if(memberType == Character.class || memberType == Character.TYPE){
				// An empty value makes charAt throw, and that is wrapped in a RuntimeException
				// below.
				value = stringValue.charAt(0);
			}
			else {
				if (memberType.isPrimitive()){
					
					memberType = wrappers.get(memberType);
				}
				Method valueOf = memberType.getMethod("valueOf", String.class);
				// valueOf is static, so the target object is ignored; e.g. an int field with "42"
				// uses Integer.valueOf("42"), and Field.set unboxes the result.
				value = valueOf.invoke(result, stringValue);
				// for primitive types the boxed variant does the conversion (works for numbers and bool)
			}
			field.set(result, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} 
	}


}
