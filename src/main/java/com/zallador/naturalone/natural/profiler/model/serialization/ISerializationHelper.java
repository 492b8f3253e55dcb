package com.zallador.naturalone.natural.profiler.model.serialization;

import java.io.IOException;

/**
 * The <code>ISerializationHelper</code> provides methods to construct an XML
 * file.
 * 
 */
public interface ISerializationHelper {
	/**
	 * Creates an XML file to write into.
	 * @throws IOException in case of an I/O error. 
	 */
	public void create() throws IOException;
	/**
	 * Append a string to the XML file.
	 * 
	 * @param string
	 *            the string to append.
	 * @throws IOException in case of an I/O error. 
	 */
	public void append(String string) throws IOException;
	/**
	 * Append a StringBuffer to the XML file.
	 * 
	 * @param stringBuffer
	 *            the StringBuffer to append.
	 * @throws IOException in case of an I/O error. 
	 */
	public void append(StringBuffer stringBuffer) throws IOException;
	/**
	 * Closes the XML file.
	 * @throws IOException in case of an I/O error. 
	 */
	public void close() throws IOException;

	/**
	 * Removes the XML file. Unlike the other methods, it declares no IOException.
	 */
	public void delete();
}
