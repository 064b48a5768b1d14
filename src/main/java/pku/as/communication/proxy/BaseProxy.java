package pku.as.communication.proxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

import pku.as.communication.PkuObjectInputStream;
import pku.as.communication.iiop.giop.InputCDRStream;
import pku.as.communication.iiop.giop.OutputCDRStream;

/**
 * Base of stubs and skeletons. Objects travel in CDR as an octet sequence
 * (ulong length, then the bytes) holding their Java serialization; null is sent
 * as a NullObject.
 */
public abstract class BaseProxy implements Serializable
{
  /**
   * The object that handles the call (the stub or the skeleton itself).
   */
  protected abstract Object getInstance();

  public void serializingObjectToCDR(Object p_obj, OutputCDRStream p_cdr)
      throws IOException
  {
    if (p_obj == null)
      p_obj = new NullObject();
    ByteArrayOutputStream t_baos = new ByteArrayOutputStream();
    ObjectOutputStream t_oos = new ObjectOutputStream(t_baos);
    t_oos.writeObject(p_obj);
    t_oos.close();
    byte[] t_bytes = t_baos.toByteArray();
    p_cdr.write_ulong(t_bytes.length);
    p_cdr.write_octet_array(t_bytes, 0, t_bytes.length);
  }

  /**
   * Reads an object written by serializingObjectToCDR, resolving classes with the
   * context class loader.
   */
  public Object deserializingObjectFromCDR(InputCDRStream p_cdr)
      throws RemoteException
  {
    try
    {
      int t_size = p_cdr.read_length();
      byte[] t_bytes = new byte[t_size];
      p_cdr.read_octet_array(t_bytes, 0, t_size);
      ObjectInputStream t_ois = new PkuObjectInputStream(new ByteArrayInputStream(t_bytes));
      Object t_obj = t_ois.readObject();
      t_ois.close();
      if (t_obj instanceof NullObject)
        return null;
      return t_obj;
    }
    catch (Exception e)
    {
      throw new RemoteException("deserializingObjectFromCDR() error : " + e.toString());
    }
  }
}
