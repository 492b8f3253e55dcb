/*
 * Static helpers that turn an object into a byte array with Java serialization and back.
 * deserialize resolves classes first through this class's own loader and only then through the
 * stream's default. Serializing and then deserializing gives a deep copy of a serializable object
 * graph.
 */
package com.zallador.naturalone.natural.mapeditor.model.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * Java serialization of map model objects, used for clones and for clipboard transfers.
 */
public abstract class MapModelUtilities
{
    /**
     * The class cannot be instantiated; it offers static methods only.
     */
    private MapModelUtilities ()
    {
    }

    public static byte[] serialize (Object object) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream ();
        ObjectOutputStream out = new ObjectOutputStream (buffer);
        out.writeObject (object);
        // Closing flushes the stream's buffered block data, so toByteArray sees every byte.
        out.close ();
        return buffer.toByteArray ();
    }

    /**
     * Classes are resolved through the loader of the map model, so that the model classes are
     * found inside the plug-in as well.
     */
    public static Object deserialize (byte[] buffer) throws IOException, ClassNotFoundException
    {
        ObjectInputStream in = new ObjectInputStream (new ByteArrayInputStream (buffer))
        {
            @Override
            protected Class<?> resolveClass (ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                try
                {
                    // Passing false means the class is looked up without being initialized.
                    return Class.forName (desc.getName (), false, MapModelUtilities.class.getClassLoader ());
                }
                catch (ClassNotFoundException e)
                {
                    // The fallback uses the stream's default class resolution.
                    return super.resolveClass (desc);
                }
            }
        };
        try
        {
            return in.readObject ();
        }
        finally
        {
            // The stream is closed even when readObject throws.
            in.close ();
        }
    }
}
