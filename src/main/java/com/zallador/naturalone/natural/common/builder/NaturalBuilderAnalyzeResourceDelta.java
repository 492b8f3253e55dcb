/*
 * Writes a readable dump of an Eclipse resource delta tree to a builder console for diagnosis. log
 * is the entry point: it routes the console to the builder's output and prints a header. logDelta
 * then walks the tree depth first, printing each node's resource, kind bits and flag bits, and
 * recurses into affected children with two more spaces of indent. The lazily created console field
 * is the only state, and every helper reaches it through getConsole.
 */
package com.zallador.naturalone.natural.common.builder;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderConsole;

import java.util.Arrays;

import org.eclipse.core.resources.IResourceDelta;

public class NaturalBuilderAnalyzeResourceDelta
{
    /**
     * Spaces added per tree level; the root is printed at this indent too, so depth d is indented
     * 2*(d+1) spaces, e.g. root 2, child 4, grandchild 6.
     */
    private static final int DEFAULT_INDENT = 2;
    private NaturalBuilderConsole              console;

    private void setNaturalBuilder(INaturalBuilder naturalBuilder)
    {

    }

    /**
     * Creates and initializes the named console on first use only, so repeated calls across the
     * recursion share one console.
     */
    private NaturalBuilderConsole getConsole()
    {
        if (console == null)
        {
            console = NaturalBuilderConsole.getConsole("Analyze Resource Delta");
            NaturalBuilder.initializeConsole(console);
        }
        return(console);
    }

    /**
     * Builds a string of indent spaces, e.g. 4 gives four blanks; a negative value would make the
     * array allocation throw.
     */
    private String getIndent(int indent)
    {
        char[] fill = new char[indent];
        Arrays.fill(fill, ' ');
        return(new String(fill));
    }

    /**
     * Each node gets a timestamp, its resource, kind and flag lines and a blank line before its
     * children are visited, so the output reads as a preorder tree.
     */
    private void logDelta(IResourceDelta delta, int indent)
    {
        getConsole().showDataTime();

        logResource(delta, indent);
        logKind(delta, indent);
        logFlags(delta, indent);
        getConsole().newLine();

        for (IResourceDelta childDelta : delta.getAffectedChildren())
        {
            logDelta(childDelta, indent + DEFAULT_INDENT);
        }
    }

    private void logResource(IResourceDelta delta, int indent)
    {
        getConsole().messageOut(getIndent(indent) + delta.getResource().toString());
    }

    private void logKind(IResourceDelta delta, int indent)
    {
        int kind = delta.getKind();
        StringBuilder message = new StringBuilder();

        // Kind bits are tested independently so a combined value lists every set name, each
        // prefixed with a bar separator.
        if ((kind & IResourceDelta.ADDED) == IResourceDelta.ADDED)
        {
            message.append("| ADDED ");
        }
        if ((kind & IResourceDelta.REMOVED) == IResourceDelta.REMOVED)
        {
            message.append("| REMOVED ");
        }
        if ((kind & IResourceDelta.CHANGED) == IResourceDelta.CHANGED)
        {
            message.append("| CHANGED ");
        }
        if ((kind & IResourceDelta.ADDED_PHANTOM) == IResourceDelta.ADDED_PHANTOM)
        {
            message.append("| ADDED_PHANTOM ");
        }
        if ((kind & IResourceDelta.REMOVED_PHANTOM) == IResourceDelta.REMOVED_PHANTOM)
        {
            message.append("| REMOVED_PHANTOM ");
        }

        // substring(2) drops the leading bar and space, e.g. "| ADDED | CHANGED " becomes "ADDED |
        // CHANGED "; with no match only "Kind: " is written.
        getConsole().messageOut(getIndent(indent) + "Kind: " + (message.length() > 0 ? message.substring(2) : ""));
    }

    private void logFlags(IResourceDelta delta, int indent)
    {
        int flags = delta.getFlags();
        StringBuilder message = new StringBuilder();
        // Holds the move or copy path; when several such bits are set the last matching check
        // wins, so MOVED_FROM overrides MOVED_TO.
        String path = "";

        if ((flags & IResourceDelta.CONTENT) == IResourceDelta.CONTENT)
        {
            message.append("| CONTENT ");
        }
        if ((flags & IResourceDelta.DERIVED_CHANGED) == IResourceDelta.DERIVED_CHANGED)
        {
            message.append("| DERIVED_CHANGED ");
        }
        if ((flags & IResourceDelta.ENCODING) == IResourceDelta.ENCODING)
        {
            message.append("| ENCODING ");
        }
        if ((flags & IResourceDelta.DESCRIPTION) == IResourceDelta.DESCRIPTION)
        {
            message.append("| DESCRIPTION ");
        }
        if ((flags & IResourceDelta.OPEN) == IResourceDelta.OPEN)
        {
            message.append("| OPEN ");
        }
        if ((flags & IResourceDelta.TYPE) == IResourceDelta.TYPE)
        {
            message.append("| TYPE ");
        }
        if ((flags & IResourceDelta.SYNC) == IResourceDelta.SYNC)
        {
            message.append("| SYNC ");
        }
        if ((flags & IResourceDelta.MARKERS) == IResourceDelta.MARKERS)
        {
            message.append("| MARKERS ");
        }
        if ((flags & IResourceDelta.REPLACED) == IResourceDelta.REPLACED)
        {
            message.append("| REPLACED ");
        }
        if ((flags & IResourceDelta.LOCAL_CHANGED) == IResourceDelta.LOCAL_CHANGED)
        {
            message.append("| LOCAL_CHANGED ");
        }
        if ((flags & IResourceDelta.DERIVED_CHANGED) == IResourceDelta.DERIVED_CHANGED)
        {
            message.append("| DERIVED_CHANGED ");
        }
        if ((flags & IResourceDelta.MOVED_TO) == IResourceDelta.MOVED_TO)
        {
            message.append("| MOVED_TO ");
            path = delta.getMovedToPath().toString();
        }
        if ((flags & IResourceDelta.MOVED_FROM) == IResourceDelta.MOVED_FROM)
        {
            message.append("| MOVED_FROM ");
            path = delta.getMovedFromPath().toString();
        }
        if ((flags & IResourceDelta.COPIED_FROM) == IResourceDelta.COPIED_FROM)
        {
            message.append("| COPIED_FROM ");
            path = delta.getMovedFromPath().toString();
        }

        // With no named flag set the raw integer is printed instead, e.g. flags 0 gives "Flags: 0
        // " followed by an empty path.
        getConsole().messageOut(
                getIndent(indent) + "Flags: "
                        + (message.length() > 0 ? message.substring(2) : "" + flags) + " " + path);
    }

    public NaturalBuilderAnalyzeResourceDelta(INaturalBuilder naturalBuilder)
    {
        setNaturalBuilder(naturalBuilder);
        this.console = null;
    }

    /**
     * A null delta is ignored without touching the console.
     */
    public void log(IResourceDelta delta)
    {
        if (delta == null) { return; }
        try
        {
            // The console output target is re-read from the builder on every call before anything
            // is written.
            getConsole().setConsoleOut(NaturalBuilder.getConsoleOutput());
            getConsole().showConsole();
            getConsole().infoOutLn("Start logging resource delta: " + delta.toString());
            logDelta(delta, DEFAULT_INDENT);
        }
        finally
        {
            // Runs in finally so the Done marker and trailing blank line appear even if walking
            // the delta throws.
            getConsole().infoOutLn("Done.");
            getConsole().newLine();
        }
    }
}
