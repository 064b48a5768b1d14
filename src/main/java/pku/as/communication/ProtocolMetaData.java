/*
 * Holds one protocol's id and description, and defines the string ids that select protocols, proxy
 * generator engines and the clustered IIOP variant. ServiceProviderFactory registers providers
 * under four of the protocol ids.
 */
package pku.as.communication;

public class ProtocolMetaData
{
    /*
     *protocol
     */
    public static final String IIOP_ID = "iiop";
    public static final String IIOP_SSL_ID = "iiop_ssl";
    public static final String LOCAL_ID = "local";
    public static final String SOAP_ID = "soap";
    public static final String INTRAVM_ID = "intravm";
    public static final String JRMP_ID = "jrmp";
    /*
     *
     *Generator engine
     */
    public static final String REMOTE_EJB = "remote_ejb";
    public static final String REMOTE_IDL = "remote_idl";
    public static final String REMOTE_INTERFACE = "remote_interface";
    public static final String LOCAL_EJB = "local_ejb";
    /*
     *cluster
     */
    public static final String IIOP_CLUSTER_ID = "iiop_cluster";
    /**
     * the id of Protocol
     */
    String id;
    /**
     * the description of Protocol
     */
    String description;

    public ProtocolMetaData()
    {
    }

    public ProtocolMetaData(String _id, String _description)
    {
        // new String(null) throws NullPointerException, so ids must be non-null; this constructor
        // stores the description as passed, while setDescription copies it and so also rejects
        // null.
        id = new String(_id);
        description = _description;
    }

    public void setId(String _id)
    {
        id = new String(_id);
    }

    public String getId()
    {
        return id;
    }

    public void setDescription(String _description)
    {
        description = new String(_description);
    }

    public String getDescription()
    {
        return description;
    }
};
