/*
 * Compares Natural nodes in the compare editor by reading both sides completely and checking them
 * byte for byte. The connection given at construction is passed to every input that can read
 * through it, so all server sides of one compare use one session. Other inputs are read through
 * their plain stream accessor. contentsEqual drives the comparison and relies on readContents for
 * each side; a side that cannot be read never counts as equal.
 */
package com.zallador.naturalone.natural.ide.editors.compare;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.runtime.CoreException;

/**
 * Differencer of the Natural compare: reads the contents of Natural nodes through the connection
 * of the compare, so all server sides of one compare share the connected session.
 */
public class NaturalCompareDifferencer extends Differencer
{
    /**
     * May be null; it is handed unchanged to every INaturalCompareStreamContentAccessor.
     */
    private final INaturalProjectConnection connection;

    /**
     * @param connection the connection the server contents are read with, or null to let each
     *        source download by itself
     */
    public NaturalCompareDifferencer(INaturalProjectConnection connection)
    {
        this.connection = connection;
    }

    /**
     * Two nodes are equal when their contents are equal byte by byte.
     */
    @Override
    protected boolean contentsEqual(Object input1, Object input2)
    {
        // The same object on both sides is equal without reading any contents.
        if (input1 == input2)
        {
            return true;
        }
        try
        {
            byte[] contents1 = readContents(input1);
            byte[] contents2 = readContents(input2);
            // A side with no stream (null from readContents) is never equal, even when the other
            // side is also null.
            return contents1 != null && contents2 != null && Arrays.equals(contents1, contents2);
        }
        catch (CoreException | IOException exception)
        {
            // A read failure is logged and the nodes count as different, so the compare still
            // finishes.
            NaturalLog.logError(exception);
            return false;
        }
    }

    /**
     * Returns the whole contents of the input, or null when the input is neither kind of accessor
     * or gives no stream.
     */
    private byte[] readContents(Object input) throws CoreException, IOException
    {
        InputStream stream = null;
        // The Natural accessor is checked first, so an input that is both kinds reads through the
        // compare's connection.
        if (input instanceof INaturalCompareStreamContentAccessor)
        {
            stream = ((INaturalCompareStreamContentAccessor) input).getContents(connection);
        }
        else if (input instanceof IStreamContentAccessor)
        {
            stream = ((IStreamContentAccessor) input).getContents();
        }
        if (stream == null)
        {
            return null;
        }
        // try-with-resources closes the stream after reading, whichever accessor opened it.
        try (InputStream in = stream)
        {
            return in.readAllBytes();
        }
    }
}
