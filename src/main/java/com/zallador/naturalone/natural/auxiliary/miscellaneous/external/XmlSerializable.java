/*
 * Builds XML text pieces for subclasses to join: a declaration line, start tags that leave their
 * content on the same line, end tags that close the line, and attributes with escaped values.
 * Element and attribute names are written as given; only attribute values pass through escape.
 */
package com.zallador.naturalone.natural.auxiliary.miscellaneous.external;

/**
 * Base of the classes that write their data as XML text: the header, start and end tags of
 * entities and attributes with their values escaped.
 */
public class XmlSerializable {

    /** Line separator written after each complete entity. */
    protected static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$

    /** Number of spaces written before an entity. */
    protected int indent;

    /**
     * @return the XML declaration followed by a line separator.
     */
    protected StringBuffer toXmlHeader() {
        // A StringBuffer is returned so the caller can keep appending to it.
        return new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(LINE_SEPARATOR); //$NON-NLS-1$
    }

    /**
     * @return the start tag of the entity; its content follows on the same line.
     */
    protected String toXmlEntityStart(String name) {
        return "<" + name + ">"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @return the end tag of the entity followed by a line separator.
     */
    protected String toXmlEntityEnd(String name) {
        return "</" + name + ">" + LINE_SEPARATOR; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @return the attribute with a leading space, e.g. <code> name="value"</code>.
     */
    protected String toXmlAttribut(String name, String value) {
        // The leading space lets several attributes be concatenated one after another.
        return " " + name + "=\"" + escape(value) + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Replaces &, <, > and " with entity references, so the value a<"b" becomes
     * a&lt;&quot;b&quot;. & is replaced too, so text such as &lt; in a value is not read back as
     * <. The value must not be null, since value.length() is called on it.
     */
    private static String escape(String value) {
        StringBuilder text = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
            case '&': text.append("&amp;"); break; //$NON-NLS-1$
            case '<': text.append("&lt;"); break; //$NON-NLS-1$
            case '>': text.append("&gt;"); break; //$NON-NLS-1$
            case '"': text.append("&quot;"); break; //$NON-NLS-1$
            default: text.append(c);
            }
        }
        return text.toString();
    }
}
