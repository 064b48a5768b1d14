/*
 * Holds one service context entry, an integer id with opaque bytes, and moves it to and from CDR
 * streams as a ulong id followed by a length-prefixed octet sequence.
 */
package pku.as.communication.iiop.iop;

import pku.as.communication.iiop.giop.InputCDRStream;
import pku.as.communication.iiop.giop.OutputCDRStream;

public final class ServiceContext {
    /**
     * <p>
     * Attributes
     * </p>
     */
    public int context_id;

    public byte[] context_data;

    public ServiceContext() {
    }
    
    /**
     * Copies the given array, so later changes by the caller do not reach this entry; null stays
     * null.
     */
    public ServiceContext(int p_context_id, byte[] p_context_data) {
        context_id = p_context_id;
        if (p_context_data != null) {
			context_data = new byte[p_context_data.length];
			System.arraycopy(p_context_data, 0, context_data, 0,
					p_context_data.length);
		} else
			context_data = null;
    }
    
    /**
     * Gets its own byte copy through the copying constructor.
     */
    public ServiceContext duplicate()
    {
        return new ServiceContext(this.context_id, this.context_data);
    }
    
    public void readFromCDR(InputCDRStream p_cdr) {
        context_id = p_cdr.read_ulong();

        int t_size = p_cdr.read_length();
        context_data = new byte[t_size];
        p_cdr.read_octet_array(context_data, 0, t_size);
    }
    
    public void writeToCDR(OutputCDRStream p_cdr) {
        p_cdr.write_ulong(context_id);
        // A null payload goes out as length zero, so reading it back yields an empty array, not
        // null.
        if(context_data == null){
        	p_cdr.write_ulong(0);
        }else{
	        p_cdr.write_ulong(context_data.length);
	        p_cdr.write_octet_array(context_data, 0, context_data.length);
        }
    }
}
