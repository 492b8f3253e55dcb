/*
 * Carries DDM field objects, such as the field lists used for paste, through the SWT clipboard as
 * Java-serialized bytes under one registered type name. javaToNative writes the object with an
 * ObjectOutputStream and hands the bytes to ByteArrayTransfer. nativeToJava reads the bytes back
 * and deserializes them, and every class named in the stream must pass isAcceptedClassName first.
 * One shared instance is reached through getInstance.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.handlers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Transfer class for DDM fields.
 *  
 */
public final class FieldTransfer extends ByteArrayTransfer {
    
    private static final String DDM_FIELD_TYPENAME = "DDMFieldObject"; //$NON-NLS-1$
    /**
     * registerType maps the type name to a platform id during class initialisation; getTypeIds and
     * getTypeNames return single-element arrays in matching order.
     */
    private static final int DDM_FIELD_TYPEID = registerType(DDM_FIELD_TYPENAME);
    
    /**
     * Classes whose names start with this prefix, including those in subpackages, are accepted
     * during deserialization.
     */
    private static final String DDM_MODEL_PACKAGE_PREFIX = "com.zallador.naturalone.natural.auxiliary.ddm."; //$NON-NLS-1$
    
    private static FieldTransfer _instance = new FieldTransfer();
    
    /**
     * Singleton approach.
     */
    private FieldTransfer() {
        //avoid instantiation
    }
    
    /**
     * Access to the instance.
     *  
     * @return Instance of the transfer object for drag-n-drop
     */
    public static FieldTransfer getInstance() {
        return _instance;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.ByteArrayTransfer#getTypeIds()
     */
    @Override
    protected int[] getTypeIds() {
        return new int[] { DDM_FIELD_TYPEID };
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.ByteArrayTransfer#getTypeNames()
     */
    @Override
    protected String[] getTypeNames() {
        return new String[] { DDM_FIELD_TYPENAME };
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.ByteArrayTransfer#javaToNative(java.lang.Object, org.eclipse.swt.dnd.TransferData)
     */
    @Override
    public void javaToNative(final Object object, final TransferData transferData) {
        if (isSupportedType(transferData)) {
            try {
                final ByteArrayOutputStream bsOut = new ByteArrayOutputStream();
                final ObjectOutputStream objectOut = new ObjectOutputStream(bsOut);
                // The object and everything it references must be Serializable; otherwise
                // writeObject throws and nothing is placed in transferData.
                objectOut.writeObject(object);
                super.javaToNative(bsOut.toByteArray(), transferData);
                bsOut.close();
                objectOut.close();
            } catch (Exception e) {
			// The assertion only fires when assertions are enabled; otherwise a failed conversion
			// passes silently.
			assert false;
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.ByteArrayTransfer#nativeToJava(org.eclipse.swt.dnd.TransferData)
     */
    @Override
    public Object nativeToJava(TransferData transferData) {
        Object result = null;
        
        if (isSupportedType(transferData)) {
            // The superclass returns null when there is no data in this format.
            final byte[] buffer = (byte[]) super.nativeToJava(transferData);
            if (buffer == null) {
                return null;
            }
            
            try {
                final ByteArrayInputStream in = new ByteArrayInputStream(buffer);
                // resolveClass runs for each class descriptor in the stream before that class is
                // loaded, so a rejected name stops reading early.
                final ObjectInputStream objIn = new ObjectInputStream(in) {
                    @Override
                    protected Class<?> resolveClass(final ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        if (!isAcceptedClassName(desc.getName())) {
                            // InvalidClassException is an IOException, so it is caught below and
                            // null is returned.
                            throw new InvalidClassException(desc.getName(),
                                    "Unexpected class in DDM field transfer"); //$NON-NLS-1$
                        }
                        return super.resolveClass(desc);
                    }
                };
                result = objIn.readObject();
                in.close();
                objIn.close();
            } catch (IOException e) {
        		// Any read or resolution failure leaves result null, so callers must check the
        		// type of what they get back.
        		assert false;
            } catch (ClassNotFoundException e) {
        		assert false;
            }
        }
        
        return result;
    }

    /**
     * Takes JVM class names: for example "[I" becomes "I" and is accepted as a primitive array,
     * "[Ljava.lang.String;" becomes "java.lang.String", and "java.util.ArrayList" is accepted
     * through its package.
     */
    private static boolean isAcceptedClassName(final String className) {
        String name = className;
        final boolean isArray = name.startsWith("["); //$NON-NLS-1$
        while (name.startsWith("[")) { //$NON-NLS-1$
            name = name.substring(1);
        }
        if (isArray) {
            // A single character left after the '[' prefixes are stripped is a primitive element
            // type.
            if (name.length() == 1) {
                return true;
            }
            if (name.startsWith("L") && name.endsWith(";")) { //$NON-NLS-1$ //$NON-NLS-2$
                name = name.substring(1, name.length() - 1);
            }
        }
        if (name.startsWith(DDM_MODEL_PACKAGE_PREFIX)) {
            return true;
        }
        final int dot = name.lastIndexOf('.');
        // A class in the default package gets an empty package and is rejected.
        final String pkg = dot < 0 ? "" : name.substring(0, dot); //$NON-NLS-1$
        // The package must match exactly, so subpackages such as java.util.concurrent are
        // rejected.
        return "java.lang".equals(pkg) || "java.util".equals(pkg) //$NON-NLS-1$ //$NON-NLS-2$
                || "java.math".equals(pkg); //$NON-NLS-1$
    }

}
