/*
 * Encodes a load-balance policy as a CDR encapsulation, writing the scalar fields in a fixed order
 * and then the weight table as a counted sequence of name/long pairs.
 */
package pku.as.communication.iiop.iiop;

import java.util.Enumeration;
import java.util.Hashtable;

import pku.as.communication.iiop.giop.OutputCDRStream;

/**
 * Data of a TAG_LOADBALANCE_POLICY component: an encapsulation of the proxy name,
 * the view id, the policy update id, the policy, the level and the weights
 * (name -> integer weight).
 */
public final class LoadBalancePolicyComp {
    private String m_proxyName;

    private long m_viewId;

    private short m_policyUpdateId;

    private short m_policy;

    private short m_level;

    /**
     * Keys map to Number weights; null is allowed and is written as an empty sequence.
     */
    private Hashtable m_weights;

    public LoadBalancePolicyComp(String p_proxyName, long p_viewId,
            short p_policyUpdateId, short p_policy, short p_level,
            Hashtable p_weights) {
        m_proxyName = p_proxyName;
        m_viewId = p_viewId;
        m_policyUpdateId = p_policyUpdateId;
        m_policy = p_policy;
        m_level = p_level;
        m_weights = p_weights;
    }

    public byte[] toBytes() {
        OutputCDRStream t_cdr = new OutputCDRStream(false);
        // Byte-order octet 0 opens the encapsulation and marks its contents big-endian.
        t_cdr.write_octet((byte) 0);
        t_cdr.write_string(m_proxyName);
        t_cdr.write_longlong(m_viewId);
        t_cdr.write_short(m_policyUpdateId);
        t_cdr.write_short(m_policy);
        t_cdr.write_short(m_level);
        // A null table writes count 0, so a reader cannot tell it from an empty one.
        if (m_weights == null) {
            t_cdr.write_ulong(0);
        } else {
            t_cdr.write_ulong(m_weights.size());
            // Hashtable enumeration order is not fixed, so the pairs may come out in any order;
            // each key is written through toString, each value is cast to Number (anything else
            // throws ClassCastException), and a weight wider than int is cut down by intValue.
            for (Enumeration e = m_weights.keys(); e.hasMoreElements();) {
                Object t_key = e.nextElement();
                t_cdr.write_string(t_key.toString());
                t_cdr.write_long(((Number) m_weights.get(t_key)).intValue());
            }
        }
        return t_cdr.toBytes();
    }
}
