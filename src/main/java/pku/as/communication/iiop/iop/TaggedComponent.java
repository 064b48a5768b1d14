/*
 * Holds one tagged component, an integer tag with opaque bytes, and reads or writes it on CDR
 * streams as a ulong tag then a length-prefixed octet sequence; reading replaces both fields.
 */
package pku.as.communication.iiop.iop;

import pku.as.communication.iiop.giop.InputCDRStream;
import pku.as.communication.iiop.giop.OutputCDRStream;

public final class TaggedComponent {
    /**
     * Attributes
     */
    
	public static final int TAG_LOADBALANCE_POLICY = 50;
	public static final int TAG_ALTERNATE_IIOP_ADDRESS = 3;
	
    public int tag;

    public byte[] component_data;

    
    public void readFromCDR(InputCDRStream p_cdr) {
        tag = p_cdr.read_ulong();

        int t_size = p_cdr.read_length();
        component_data = new byte[t_size];
        p_cdr.read_octet_array(component_data, 0, t_size);
    }

    public void writeToCDR(OutputCDRStream p_cdr) {
        p_cdr.write_ulong(tag);
        p_cdr.write_ulong(component_data.length);
        p_cdr.write_octet_array(component_data, 0, component_data.length);
    }
    
    public TaggedComponent() {
	}

    /**
     * Keeps the caller's array itself without copying, so later changes to that array show in this
     * component.
     */
    public TaggedComponent(int tag, byte[] component_data){
		this.tag=tag;
		this.component_data=component_data;
    	
    }
}
