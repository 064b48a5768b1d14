/*
 * Replaces bean references while a session bean is written. EJB objects and homes become their
 * handles, and a session context or user transaction becomes a FieldStoreType marker that
 * SessionObjectInputStream turns back into live objects on reading.
 */
package pku.as.application.container.stateful;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.SessionContext;
import javax.transaction.UserTransaction;

import pku.as.application.container.BaseEJBContext;

/**
 * Saves the fields which reference EJBObject/EJBHome/SessionContext/UserTransaction when serializing a session
 * bean.
 */

public class SessionObjectOutputStream extends ObjectOutputStream {
	public SessionObjectOutputStream(OutputStream out) throws IOException {
		super(out);
		// Without this call ObjectOutputStream never consults replaceObject.
		enableReplaceObject(true);
	}

	protected Object replaceObject(Object obj) throws IOException {
		// If an object implements several of these interfaces, the first matching branch wins.
		if (obj instanceof EJBObject) {
			return ((EJBObject) obj).getHandle();
		} else if (obj instanceof EJBHome) {
			return ((EJBHome) obj).getHomeHandle();
		} else if (obj instanceof SessionContext) {
			return new FieldStoreType(BaseEJBContext.STORE_TYPE_CONTEXT);
		} else if (obj instanceof UserTransaction) {
			return new FieldStoreType(BaseEJBContext.STORE_TYPE_TRANSACTION);
		} else
			return obj;
	}
}
