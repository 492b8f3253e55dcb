package com.zallador.naturalone.natural.mapeditor.parser.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;

/**
 * This class defines methods for tracing of map parsing information.
 * <p>
 * For the debug option specifics, please refer to the 
 * {@link com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin} 
 * flags.<br>
 * </p>
 * 
 * @see com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin
 */
public class MapParserTrace {

    /**
     * The maximum length of source, writable to trace.
     */
    private static final int MAX_TRACE_LEN = 100;
    
    
    /**
     * Holds only static helpers, so it cannot be instantiated.
     */
    private MapParserTrace () {
    }
    
    /**
     * Dumps the source of the specified <code>node</code> and its children
     * in a string.
     * 
     * @param node the node to dump.
     * @return the string.
     */
    public static String toSource (INaturalASTNode node) {
        String source = "";
        if (node != null) {
            // The source is trimmed before the length check, so surrounding whitespace does not
            // count toward the limit.
            String result = node.toSource (true).trim ();
            source = result != null ? result : "";
        }
        // Long dumps are cut to MAX_TRACE_LEN characters plus "...". For example, a 250 character
        // source becomes its first 100 characters and "...", 103 in total.
        int length = source.length ();
        if (length > MAX_TRACE_LEN) {
            source = source.substring (0, MAX_TRACE_LEN) + "...";
        }
        return source;
    }

    /**
     * Write the specified trace information.
     *
     * @param message the message.
     */
    public static void write (String message) {
        // Nothing is written unless the plugin's DEBUG_PARSE_MAP_SOURCE flag is set.
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            NaturalPluginTrace.write(
                    "com.zallador.naturalone.natural.mapeditor", message);
        }
    }

    /**
     * Write the specified trace information about the given AST node.
     *
     * @param format  format of the message
     * @param node    node to dump
     */
    public static void writeASTNode(String format, INaturalASTNode node) {
        // The flag is checked first, so the node is not dumped at all when tracing is off.
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {

            String result = MapParserTrace.toSource (node);
            // An empty dump from a null node or blank source writes nothing. The format is given
            // exactly one string argument, the node source.
            if (result.length () > 0) {
                String out = String.format(format, result);
                NaturalPluginTrace.write (
                        "com.zallador.naturalone.natural.mapeditor", out);
            }

        }
    }


}
