package pku.as.message;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Snapshot of the message service's destinations: JNDI name -- destination.
 */
public class MsgServMetaData implements Serializable {
	/**
	 * Both tables start null, and this class never fills them.
	 */
	public Hashtable queues;
	public Hashtable topics;
}
