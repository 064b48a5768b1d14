package pku.as.communication.local;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A local reference: the container that serves it, the local interface name and
 * the callee bytes (a CalleeParser encoding). Two references are equal when their
 * callee bytes are.
 */
public class LocalReference implements Serializable
{
    /**
     * LocalUpper is not Serializable. Serializing a reference whose upper is not serializable
     * throws NotSerializableException.
     */
    private LocalUpper m_upper;
    private String m_interfaceName;
    private byte[] m_callee;

    public LocalReference(LocalUpper p_upper, String p_interfaceName, byte[] p_callee)
    {
        m_upper = p_upper;
        m_interfaceName = p_interfaceName;
        // The array is stored, not copied. Changing it afterwards changes equals and hashCode,
        // which breaks lookups in hashed collections.
        m_callee = p_callee;
    }

    public LocalUpper getUpper()
    {
        return m_upper;
    }

    public byte[] getCallee()
    {
        return m_callee;
    }

    public String getInterfaceName()
    {
        return m_interfaceName;
    }

    public boolean equals(Object p_obj)
    {
        if (!(p_obj instanceof LocalReference))
            return false;
        // Upper and interface name are ignored. Two references with null callees are equal.
        return Arrays.equals(m_callee, ((LocalReference) p_obj).m_callee);
    }

    public int hashCode()
    {
        return Arrays.hashCode(m_callee);
    }
}
