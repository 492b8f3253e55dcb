/*
 * Defines the clipboard and drag-and-drop data type of the Natural navigator as a single
 * registered type that carries a string encoded as UTF-8 bytes. It is a singleton, so both
 * directions use the same registered type id.
 */
package com.zallador.naturalone.natural.navigator.handlers.misc;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Clipboard and drag type of the Natural navigator: a command string, "Cut" when the resources
 * on the clipboard are to be moved by the paste.
 */
public class NNVTransfer extends ByteArrayTransfer {

    private static final String TYPE_NAME = "natural-navigator-transfer-format"; //$NON-NLS-1$
    /**
     * Registered once when the class loads; SWT returns the id the platform uses for this name.
     */
    private static final int TYPE_ID = registerType(TYPE_NAME);
    private static final NNVTransfer INSTANCE = new NNVTransfer();

    private NNVTransfer() {
    }

    public static NNVTransfer getInstance() {
        return INSTANCE;
    }

    @Override
    protected int[] getTypeIds() {
        return new int[] { TYPE_ID };
    }

    @Override
    protected String[] getTypeNames() {
        return new String[] { TYPE_NAME };
    }

    @Override
    protected void javaToNative(Object object, TransferData transferData) {
        // Objects other than strings are not written at all, so the transfer data stays empty for
        // them.
        if (object instanceof String) {
            super.javaToNative(((String) object).getBytes(StandardCharsets.UTF_8), transferData);
        }
    }

    @Override
    protected Object nativeToJava(TransferData transferData) {
        byte[] bytes = (byte[]) super.nativeToJava(transferData);
        // No data gives null; otherwise the bytes are decoded with the same UTF-8 used when
        // writing.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
