package pku.as.application.container.stateful;

import java.io.IOException;
import java.io.InputStream;

import javax.ejb.Handle;
import javax.ejb.HomeHandle;

import pku.as.application.container.BaseEJBContext;
import pku.as.application.container.Container;
import pku.as.application.container.EjbContextFactory;
import pku.as.communication.PkuObjectInputStream;

/**
 * Restores the fields which reference a session context and user transaction when deserializing a session bean.
 */

public class SessionObjectInputStream extends PkuObjectInputStream {

	// set it in constructor.
	Container m_con;

	public SessionObjectInputStream(Container con, InputStream in) throws IOException {
		super(in);
		enableResolveObject(true);
		m_con = con;
	}

	/**
	 * Reverses SessionObjectOutputStream: handles become live references and markers become this
	 * container's context objects.
	 */
	protected Object resolveObject(Object obj) throws IOException {
		// Handles are resolved back to their EJB objects and homes.
		if (obj instanceof Handle)
			return ((Handle) obj).getEJBObject();
		else if (obj instanceof HomeHandle)
			return ((HomeHandle) obj).getEJBHome();
		else if (obj instanceof FieldStoreType) { // various field which is a
													// session context or user
													// transaction
			byte type = ((FieldStoreType) obj).type;
			// Marker 1 stands for a SessionContext and 2 for a UserTransaction, the codes written
			// by the output stream; other codes pass the marker through.
			if (type == BaseEJBContext.STORE_TYPE_CONTEXT)
				return EjbContextFactory.getEjbContext(m_con.getBDI().getEjbType(), m_con)
						.getEJBContext();
			else if (type == BaseEJBContext.STORE_TYPE_TRANSACTION)
				return EjbContextFactory.getEjbContext(m_con.getBDI().getEjbType(), m_con)
						.getEJBContext().getUserTransaction();
		}
		return obj;
	}

}
