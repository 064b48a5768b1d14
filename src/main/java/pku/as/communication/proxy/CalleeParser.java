package pku.as.communication.proxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import pku.as.communication.PkuObjectInputStream;

/**
 * The object key of a call target: container name, interface name and object id
 * (null, Integer(-1) for homes, or a serializable primary key), in Java
 * serialization form. Keys are parsed with the context class loader, so a primary
 * key class of an application resolves when the caller has set the application's
 * loader.
 */
public class CalleeParser
{
  private String m_containerName;
  private String m_interfaceName;
  private Object m_objectId;
  private byte[] m_bytes;

  public CalleeParser(String p_containerName, String p_interfaceName, Object p_objectId)
      throws CalleeParserException
  {
    m_containerName = p_containerName;
    m_interfaceName = p_interfaceName;
    m_objectId = p_objectId;
    try
    {
      ByteArrayOutputStream t_baos = new ByteArrayOutputStream();
      ObjectOutputStream t_oos = new ObjectOutputStream(t_baos);
      // The three values are written in this order and read back in the same order by the byte
      // constructor, so change both together.
      t_oos.writeObject(p_containerName);
      t_oos.writeObject(p_interfaceName);
      // The object id goes through writeObject, so an id that is not serializable fails here as a
      // CalleeParserException.
      t_oos.writeObject(p_objectId);
      t_oos.close();
      m_bytes = t_baos.toByteArray();
    }
    catch (Exception e)
    {
      throw new CalleeParserException("cannot encode callee " + p_containerName + "/"
                                      + p_interfaceName + " : " + e.toString());
    }
  }

  public CalleeParser(byte[] p_bytes) throws CalleeParserException
  {
    try
    {
      ObjectInputStream t_ois = new PkuObjectInputStream(new ByteArrayInputStream(p_bytes));
      // A value of the wrong type fails the cast and is reported as a decode error too.
      m_containerName = (String) t_ois.readObject();
      m_interfaceName = (String) t_ois.readObject();
      m_objectId = t_ois.readObject();
      t_ois.close();
      m_bytes = p_bytes;
    }
    catch (Exception e)
    {
      throw new CalleeParserException("cannot decode callee : " + e.toString());
    }
  }

  public String getContainerName()
  {
    return m_containerName;
  }

  public String getInterfaceName()
  {
    return m_interfaceName;
  }

  public Object getObjectId()
  {
    return m_objectId;
  }

  /**
   * Returns the held array itself, not a copy.
   */
  public byte[] toBytes()
  {
    return m_bytes;
  }
}
