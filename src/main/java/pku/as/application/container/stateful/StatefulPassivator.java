package pku.as.application.container.stateful;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.ejb.EnterpriseBean;
import javax.ejb.SessionBean;

import pku.as.application.container.BaseEJBContext;
import pku.as.application.container.Container;
import pku.as.application.container.InstancePassivator;

/**
 * An instance passivator: serialize an stateful session object
 * to disk when it expires. 
 *
 */
public class StatefulPassivator implements InstancePassivator {
	File m_dir; // the last level of passivation store to store the passivated
	// session objects for this kind of EJBs
	String m_ejbName;
	Container m_con; // the EJB container

	/**
	 * <p>Constructor.</p>
	 * <p>
	 * @param con ejb container
	 * @param ejbName the name of the ejb
	 */
	public StatefulPassivator(Container con, String ejbName) {
		// remember the parameters.
		m_con = con;
		m_ejbName = ejbName;

		// allocate storage directory in running directory
		// pkuas.store:	store_directory
		//		/StatefulSession																	 : root directory for Stateful Session .ser files
		//			/ejbName1																		 : directories for ejbName1's Session .ser files
		//			/ejbName2                 : directories for ejbName2's Session .ser files
		//			/ejbName3                 : directories for ejbName3's Session .ser files
		//			 ......
		// create entries
		File storeDir = new File(System.getProperty("pkuas.store"));
		// The pkuas.store system property must be set, since new File(null) throws
		// NullPointerException. mkdir creates one level only, so each level is created in turn,
		// from the root down.
		if (!storeDir.exists()) { // allocate the store directory
			storeDir.mkdir();
		}

		File sessionDir = new File(storeDir, "StatefulSession");
		if (!sessionDir.exists()) {
			sessionDir.mkdir();
		}

		// Files go to <store>/StatefulSession/<ejbName>/<objectId>.ser. For example, object id 42
		// of an EJB named Cart becomes StatefulSession/Cart/42.ser.
		m_dir = new File(sessionDir, ejbName);
		if (!m_dir.exists()) {
			m_dir.mkdir();
		}

	}

	/**
	 * passivate a session
	 * <p>
	 * @param entry an entry to save the passivated session
	 */
    public void passivate(BaseEJBContext entry) throws Exception {
		// The file name comes from the object id's toString. The id must be non-null and must give
		// the same text when activate runs. A file that already has that name is overwritten.
		try {
			// passivate the session
			ObjectOutputStream out =
				new SessionObjectOutputStream(
					new FileOutputStream(
						new File(
							m_dir,
							entry.getObjectId().toString() + ".ser"))); //$NON-NLS-1$
	
			// write the session to disk
			out.writeObject(entry.getBean());
			out.close();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Activate a session from passivate store based on the given object id
	 * <p>
	 * @param id The object id of the passivated session
         * @return bean if it is restored successfully, exception otherwise
	 */
    public EnterpriseBean activate(
		Object id)
		throws Exception {
		// Reads the file written by passivate for the same id. The stream is given the container,
		// and the object read must be a SessionBean or a ClassCastException is thrown.
		try {
			// activate the session
			ObjectInputStream in =
				new SessionObjectInputStream(
					m_con,
					new FileInputStream(
						new File(
							m_dir,
							id.toString() + ".ser"))); //$NON-NLS-1$
	
			// read the session from disk
			SessionBean bean = (SessionBean) in.readObject();
	
			in.close();
	
			return bean;
		} catch (Exception e) {
			throw e;
		}
	}

}
