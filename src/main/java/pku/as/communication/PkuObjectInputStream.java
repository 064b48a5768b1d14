package pku.as.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

public class PkuObjectInputStream
        extends ObjectInputStream
{
    /**
     * Captured on the thread that constructs the stream, so reads done later on other threads
     * still resolve with this loader.
     */
    ClassLoader mCL = Thread.currentThread().getContextClassLoader();

    public PkuObjectInputStream(InputStream in)
            throws IOException, StreamCorruptedException
    {
        super(in);
    }
    protected Class resolveClass(ObjectStreamClass desc)
            throws IOException, ClassNotFoundException
    {
        // resolve against the context class loader captured at construction;
        // primitive names and a missing loader fall back to the default resolution
        if (mCL == null)
            return super.resolveClass(desc);
        try
        {
            // false leaves static initialisation of the class until its first use.
            return Class.forName(desc.getName(), false, mCL);
        }
        catch (ClassNotFoundException e)
        {
            return super.resolveClass(desc);
        }
    }
} //PkuObjectInputStream
