/*
 * Adds a helper that builds one self-closing XML element line, indented and ended using the
 * inherited settings.
 */
package com.zallador.naturalone.natural.profiler.model.serialization;

public class XmlSerializable extends com.zallador.naturalone.natural.auxiliary.miscellaneous.external.XmlSerializable {
	protected StringBuffer toXmlEntity(String name, String attributes){
		StringBuffer xml = new StringBuffer();
		// With indent 4, the pattern %4s pads one space to four spaces.
		if (indent > 0) xml.append(String.format("%"+indent+"s"," "));
		xml.append("<").append(name);
		if (attributes != null) xml.append(attributes);
		xml.append("/>").append(LINE_SEPARATOR);
		return xml;
	}

}
