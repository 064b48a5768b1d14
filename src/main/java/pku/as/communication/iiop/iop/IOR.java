/*
 * Represents an interoperable object reference as a repository type id plus tagged profiles, and
 * converts it to and from the "IOR:" hex string form through the CDR streams. string_to_ior
 * hex-decodes everything after the four-character prefix and lets InputCDRStream fill a blank IOR,
 * while ior_to_string and toBytes write only IIOP profiles back out. createIOR builds a
 * single-profile reference for a host and port, and create_IOR_12 and create_IOR_0 put
 * load-balancing components into the IIOP profile body. getIIOPProfile caches the decoded IIOP
 * profile in m_iiop_profile, which the builders and addressEquals read.
 */
package pku.as.communication.iiop.iop;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import pku.as.communication.iiop.giop.InputCDRStream;
import pku.as.communication.iiop.giop.OutputCDRStream;
import pku.as.communication.iiop.giop.Version;
import pku.as.communication.iiop.iiop.AlterIIOPAddressComp;
import pku.as.communication.iiop.iiop.LoadBalancePolicyComp;
import pku.as.communication.iiop.iiop.ProfileBody;

public class IOR implements Serializable{
    /**
     * Repository type id, written before the profiles in both encoded forms.
     */
    public String type_id;

    public TaggedProfile[] profiles;
    
    /**
     * Lazily filled cache of the decoded IIOP profile; create_IOR_0 changes the cached object in
     * place, so later reads see its new components.
     */
    public ProfileBody m_iiop_profile = null;
    /**
     * Decodes the first profile tagged TAG_INTERNET_IOP and caches it; when none exists the result
     * is null and the search runs again on the next call.
     */
    public ProfileBody getIIOPProfile()
    {
    	if(m_iiop_profile == null)
        {
    		for (int i=0;i<profiles.length;i++){
    			if (profiles[i].tag==IOP.TAG_INTERNET_IOP){
    				m_iiop_profile =  new ProfileBody(profiles[i].profile_data);
    				break;
    			
    			}
    		}
        }
    	return m_iiop_profile;
    }
    

    /**
     * Converts a hex string into bytes, two characters per byte.
     */
    public static byte[] stringToByteArray(String param) {
		// Two hex characters make one byte, so an odd trailing character is ignored; for example
		// "A5" gives 10 shifted left four to 0xA0, ORed with 5 to 0xA5.
		int byteArrLen = param.length() / 2;

		
		byte[] retArray = new byte[byteArrLen];
		byte bytei=0;
		byte bytej=0;
		for (int i = 0; i < byteArrLen; i++) {
			bytei=(byte)charToByte(param.charAt(i * 2));
			bytei=(byte)(bytei<<4);
			bytej =(byte)charToByte(param.charAt(i* 2 + 1));
			bytei=(byte)(bytei|bytej);
			retArray[i] = bytei;
		}
		return retArray;
	}

    /**
     * Returns the value of one hex digit in either case; any other character counts as 0 rather
     * than failing.
     */
    public static int charToByte(char c) {
		if ((c >= '0') && (c <= '9')) {
			return (c - '0');
		} else if ((c >= 'a') && (c <= 'f')) {
			return (c - 'a' + 10);
		} else if ((c >= 'A') && (c <= 'F')) {
			return (c - 'A' + 10);
		} else {
			return 0;
		}
	}

    public static IOR string_to_ior(String p_str) {
        // Skips the four-character "IOR:" prefix before hex-decoding the rest.
        byte[] t_buffer = stringToByteArray(p_str.substring(4));
        InputCDRStream t_cdr = new InputCDRStream(t_buffer, 1,false);

        IOR t_ior = new IOR();
        t_cdr.read_ior(t_ior);
        return t_ior;
    }


/**
 * Encodes the first IIOP profile without the leading boolean that ior_to_string writes and with
 * the tag as a single octet; returns null when no IIOP profile exists.
 */
public byte[] toBytes() {
	for (int i=0;i<profiles.length;i++){
		if(profiles[i].tag == IOP.TAG_INTERNET_IOP){
		    OutputCDRStream t_cdr = new OutputCDRStream(false);
		    t_cdr.write_string(type_id);
		    
		    t_cdr.write_ulong(1);//one profile
		    t_cdr.write_octet((byte)0);//tag== TAG_INTERNET_IOP
		    t_cdr.write_ulong(profiles[i].profile_data.length);
		    t_cdr.write_octet_array(profiles[i].profile_data, 0, profiles[i].profile_data.length);

		    return t_cdr.toBytes();
	    
	    }
	}
	return null;
}
        
    public static String ior_to_string(IOR p_ior) {
    	// A null reference maps to a fixed constant string instead of being encoded.
    	if (null==p_ior)
    		return "IOR:00202020000000010020202000000000";
        OutputCDRStream t_cdr = new OutputCDRStream(false);
        // This leading false octet precedes the type id in the stringified form.
        t_cdr.write_boolean(false);
        t_cdr.write_string(p_ior.type_id);

        if(p_ior.profiles==null){
        	t_cdr.write_ulong(0);
        }
        else{
	        boolean t_hasIIOP = false;
			
			// Each IIOP profile is written as a count of one, its tag as a ulong, its length and
			// its bytes; other profile kinds are dropped, and with no IIOP profile a zero count is
			// written.
			for (int i=0;i<p_ior.profiles.length;i++){
				if (p_ior.profiles[i].tag==IOP.TAG_INTERNET_IOP){
					t_hasIIOP=true;
					
					t_cdr.write_ulong(1);//one profile
					t_cdr.write_ulong(IOP.TAG_INTERNET_IOP);//tag
					t_cdr.write_ulong(p_ior.profiles[i].profile_data.length);
					t_cdr.write_octet_array(p_ior.profiles[i].profile_data, 0, p_ior.profiles[i].profile_data.length);
				}

			}
			
			if(!t_hasIIOP){
				t_cdr.write_ulong(0);
			}
        }
		
        String t_s=t_cdr.bytesToString();
        return new String("IOR:"+t_s);
    }

    public static IOR createIOR(String p_host, short p_port,
						        String p_interfaceName, byte[] p_objKey) {
        IOR t_ior = new IOR();
        t_ior.type_id = new String(p_interfaceName);
		
		
		try { 
			// A null or "localhost" host becomes the pkuas.localhost system property unless that
			// is empty or itself "localhost", otherwise the local host address; other names are
			// resolved to a numeric address, and any lookup failure makes the method return null.
			if (p_host == null || p_host.compareTo("localhost") == 0) {
				String localhost = System.getProperty("pkuas.localhost");
				if (localhost != null && localhost.compareTo("") != 0
						&& localhost.compareTo("localhost") != 0)
					p_host = localhost;
				else
					p_host = InetAddress.getLocalHost().getHostAddress();

			} else {
				InetAddress ia = InetAddress.getByName(p_host);
				p_host = ia.getHostAddress();
			}

		} catch (Exception e) {
			return null;
		}
		
		
        // IIOP Profile
        ProfileBody t_iiop = new ProfileBody(new Version((byte)1, (byte)1),
                p_host, p_port, p_objKey, (TaggedComponent[])null);

        // The result has exactly one profile: an IIOP 1.1 body with no tagged components.
        t_ior.profiles = new TaggedProfile[1];
        t_ior.profiles[0] = new TaggedProfile(IOP.TAG_INTERNET_IOP,
        									  t_iiop.toBytes());

        return t_ior;
    }

    public static IOR create_IOR_12(ArrayList iors,String proxyName,
									long viewId,
									short policyUpdateId,
									short loadbalancepolicy,
									short level,
									Hashtable weights
									){
    	
    	// Returns null for a null or empty list; otherwise the first IOR supplies the type id,
    	// host, port and object key.
    	if(iors==null ||iors.size()==0 )
    		return null;
    	
        IOR t_ior = new IOR();
        IOR ior0=(IOR)iors.get(0);
        t_ior.type_id = ior0.type_id;
    	
    	// Slot 0 holds the load-balance policy and slots 1 to n hold one alternate address per
    	// listed IOR, so three IORs give four components.
    	TaggedComponent[] taggedComponents=new TaggedComponent[iors.size()+1];

		LoadBalancePolicyComp policyComp = new LoadBalancePolicyComp(proxyName,
				viewId, policyUpdateId, loadbalancepolicy, level,
				weights);

		taggedComponents[0]=new TaggedComponent(TaggedComponent.TAG_LOADBALANCE_POLICY,policyComp.toBytes());	
    		
		Iterator iter=iors.iterator();

		int i=0;
		while(iter.hasNext()){
			IOR  ior=(IOR)iter.next();
			ProfileBody p_iiop=ior.getIIOPProfile();
			AlterIIOPAddressComp alterComp=new AlterIIOPAddressComp(p_iiop.host,p_iiop.port);
			// Pre-increment places the first alternate address at index 1, after the policy.
			taggedComponents[++i]=new TaggedComponent(TaggedComponent.TAG_ALTERNATE_IIOP_ADDRESS,alterComp.toBytes());
		}
		
		
		// The loop's getIIOPProfile call has already filled ior0's cache, so the field is read
		// directly.
		ProfileBody p_iiop=ior0.m_iiop_profile;
		ProfileBody t_iiop = new ProfileBody(new Version((byte)1, (byte)1),
				p_iiop.host, p_iiop.port,p_iiop.object_key,taggedComponents);

        t_ior.profiles = new TaggedProfile[1];
        t_ior.profiles[0] = new TaggedProfile(IOP.TAG_INTERNET_IOP,
										  t_iiop.toBytes());
		return t_ior;
    }
    
    /**
     * Replaces the IIOP profile's components with a single load-balance policy carrying a null
     * proxy name, policy -1, level 0 and empty weights, then re-encodes it into profiles slot 0.
     */
    public static void create_IOR_0(IOR ior, long viewid, short policyId){
    	LoadBalancePolicyComp policyComp = new LoadBalancePolicyComp(null,
				viewid, policyId, (short)-1, (short)0, new Hashtable());
    	
    	TaggedComponent[] taggedComponents=new TaggedComponent[1];
    	taggedComponents[0]=new TaggedComponent(TaggedComponent.TAG_LOADBALANCE_POLICY,policyComp.toBytes());
    	
    	ProfileBody t_iiop = ior.getIIOPProfile();
    	t_iiop.components=taggedComponents;
    	ior.profiles[0]=new TaggedProfile(IOP.TAG_INTERNET_IOP,t_iiop.toBytes()) ;
    }
    
    /**
     * Compares the host strings and ports of the two IIOP profiles as given, without resolving
     * names.
     */
    public boolean addressEquals(IOR ior){
    	if(getIIOPProfile().host.equals(ior.getIIOPProfile().host)
    			&& getIIOPProfile().port==ior.getIIOPProfile().port)
    			return true;
    	return false;
    }
    
    public IOR() {
	}

    public IOR(String type_id, TaggedProfile[] profiles){
		this.type_id = type_id;
		this.profiles = profiles;
	}
	
	/**
	 * Serializes the reference as its stringified form preceded by the string's length.
	 */
	private void writeObject(java.io.ObjectOutputStream out)throws IOException{
		 String t_str = IOR.ior_to_string(this);
		 out.writeInt(t_str.length());
		 out.write(t_str.getBytes());
	 } 
	
	/**
	 * Reads the length-prefixed string back, parses it with string_to_ior and copies its fields
	 * into this object.
	 */
	private void readObject(java.io.ObjectInputStream in) throws IOException{
		 int t_size = in.readInt();
		 byte[] t_bytes = new byte[t_size];
		 in.readFully(t_bytes);
         IOR t_ior= IOR.string_to_ior(new String(t_bytes));
         this.type_id=t_ior.type_id;
         this.profiles=t_ior.profiles;
         this.m_iiop_profile = t_ior.m_iiop_profile;
	 }
}
