/*
 * Converts an NdvViewFileDescription to bytes and back so NDV files or folders can be dragged and
 * dropped through SWT under a single native format name. The shared instance from getInstance is
 * used for both directions: javaToNative serializes the description with writeToStream and hands
 * the bytes to ByteArrayTransfer. nativeToJava takes those bytes and rebuilds a new description
 * with readFromStream, so the two stream methods must agree on the byte layout.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver;

import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewFileDescription;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Allows drop and drag for NDV files or folders.
 */
public class NdvViewTransfer extends ByteArrayTransfer
{
    /**
     * the singleton instance of this transfer
     */
    private static NdvViewTransfer _instance = new NdvViewTransfer();

    private final static String CF_NFN = "NFN_NDV_File_Format";
    /**
     * The ID is registered with the platform once, when the class loads, and both type lookups
     * below return this one name and ID pair.
     */
    private final static int CF_NFNID = registerType(CF_NFN);

    private NdvViewTransfer()
    {
	
    }

    /**
     * Returns the singleton instance.
     */
    public static NdvViewTransfer getInstance()
    {
	return _instance;
    }

    @Override
	protected int[] getTypeIds()
    {
	return new int[] { CF_NFNID };
    }

    @Override
	protected String[] getTypeNames()
    {
	return new String[] { CF_NFN };
    }

    @Override
	public void javaToNative(Object object, TransferData transferData)
    {
	// Any other object type is ignored, so no data is set for that transfer.
	if (object == null || (!(object instanceof NdvViewFileDescription)))
	{
	    return;
	}

	if (isSupportedType(transferData))
	{
	    NdvViewFileDescription fileDesc = (NdvViewFileDescription) object;

	    try
            {
        	ByteArrayOutputStream out = new ByteArrayOutputStream();
        	DataOutputStream writeOut = new DataOutputStream(out);
        	// If writing fails with an IOException, the catch below swallows it and
        	// super.javaToNative is never called, so the drag carries no data.
        	fileDesc.writeToStream(writeOut);
    		byte[] buffer = out.toByteArray();
        	writeOut.close();
        	super.javaToNative(buffer, transferData);
            }
    	    catch (IOException e)
            {
    		// empty
            }
	}

    }

    @Override
	public Object nativeToJava(TransferData transferData)
    {
	if (isSupportedType(transferData))
	{
	    byte[] buffer = (byte[]) super.nativeToJava(transferData);
	    // A null buffer means no data of this format was available, so there is nothing to
	    // rebuild.
	    if (buffer == null)
        return null;

	    NdvViewFileDescription fileDescription = new NdvViewFileDescription();
	    try
            {
        	ByteArrayInputStream in = new ByteArrayInputStream(buffer);
        	DataInputStream readIn = new DataInputStream(in);
        	fileDescription.readFromStream(readIn);
        	readIn.close();
        	return fileDescription;
            }
            catch (IOException ex)
            {
		// do nothing
            }
	}
	// Reached for an unsupported type or a failed read, so callers must handle a null result.
	return null;
    }

}
