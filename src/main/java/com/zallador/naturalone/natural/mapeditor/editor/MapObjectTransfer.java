/*
 * Serializes Java objects to bytes for SWT clipboard and drag-and-drop transfers through
 * MapModelUtilities, and turns the bytes back into objects on the receiving side. Subclasses still
 * supply the native type names and ids that ByteArrayTransfer asks for. Failures are logged rather
 * than thrown.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelUtilities;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Abstract base class for custom data transfers that use (Java)
 * {@link java.io.Serializable serialization} to transfer data.
 * 
 */
public abstract class MapObjectTransfer extends ByteArrayTransfer
{
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.dnd.Transfer#javaToNative(java.lang.Object , org.eclipse.swt.dnd.TransferData)
     */
    @Override
    public void javaToNative(Object object, TransferData transferData)
    {
        // Unsupported formats are ignored silently, leaving the transfer data untouched.
        if (isSupportedType(transferData))
        {
            try
            {
                // Any serialization or native conversion failure is logged and not rethrown, so a
                // failed copy or drag transfers nothing.
                byte[] buffer = MapModelUtilities.serialize(object);
                super.javaToNative(buffer, transferData);
            }
            catch (Exception e)
            {
                MapEditorLog.logException(e);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.dnd.Transfer#nativeToJava(org.eclipse.swt.dnd.TransferData)
     */
    @Override
    public Object nativeToJava(TransferData transferData)
    {
        // Stays null for unsupported formats, missing native data or failed deserialization, so
        // callers get null in every failure case.
        Object result = null;

        if (isSupportedType(transferData))
        {
            byte[] buffer = (byte[]) super.nativeToJava(transferData);
            if (buffer == null)
            {
                return null;
            }

            try
            {
                result = MapModelUtilities.deserialize(buffer);
            }
            catch (Exception e)
            {
                MapEditorLog.logException(e);
            }
        }

        return result;
    }

}
