/*
 * Writes Properties in the store format, line by line through its own escaping. Unlike the
 * standard store it adds no timestamp comment line and writes entries in keys() order. The entries
 * are written inside a lock on the object, and load can read the result back.
 */
package com.zallador.naturalone.natural.auxiliary.structure.internal;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Properties that store their entries in the order keys() gives and without a date line, so a
 * file that is stored again without a change stays the same, which suits files that are kept in
 * version control. The format is that of Properties.store(OutputStream, String), so load reads it.
 */
public class PropertiesEx extends Properties {

    private static final long serialVersionUID = 4455325768131093171L;

    @Override
    public void store(OutputStream outputStream, String comments) throws IOException {
        // Every character that reaches the writer is printable ASCII after escaping, apart from
        // the comment text, so the charset matters only for that comment.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.ISO_8859_1));
        if (comments != null) {
            writer.write("#" + comments); //$NON-NLS-1$
            writer.newLine();
        }
        // Hashtable methods lock on the same object, so entries cannot change while they are
        // written.
        synchronized (this) {
            for (Enumeration<Object> keys = keys(); keys.hasMoreElements();) {
                Object key = keys.nextElement();
                writer.write(escape(key.toString(), true) + "=" + escape(String.valueOf(get(key)), false)); //$NON-NLS-1$
                writer.newLine();
            }
        }
        // Flushes but does not close, so the caller keeps ownership of the stream.
        writer.flush();
    }

    /**
     * Escapes a key or value as Properties.store does; characters beyond ASCII become Unicode
     * escapes.
     */
    private static String escape(String string, boolean isKey) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            switch (c) {
                case ' ':
                    // A space is escaped everywhere in a key, because an unescaped blank ends the
                    // key on load. In a value only a leading space is escaped, because load strips
                    // leading whitespace: " a b" becomes "\ a b".
                    result.append(i == 0 || isKey ? "\\ " : " "); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                case '\t':
                    result.append("\\t"); //$NON-NLS-1$
                    break;
                case '\n':
                    result.append("\\n"); //$NON-NLS-1$
                    break;
                case '\r':
                    result.append("\\r"); //$NON-NLS-1$
                    break;
                case '\f':
                    result.append("\\f"); //$NON-NLS-1$
                    break;
                case '\\':
                case '=':
                case ':':
                // Escaping "#" and "!" keeps a key that starts with them from being read as a
                // comment line.
                case '#':
                case '!':
                    result.append('\\').append(c);
                    break;
                default:
                    if (c < 0x20 || c > 0x7e) {
                        result.append(String.format("\\u%04X", (int) c)); //$NON-NLS-1$
                    } else {
                        result.append(c);
                    }
            }
        }
        return result.toString();
    }
}
