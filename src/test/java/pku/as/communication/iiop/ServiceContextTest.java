/*
 * Checks that the service contexts carried on a GIOP 1.2 reply are unpacked into a cspiMsg. Each
 * context body is built with context(), set on a ReplyHeader, and passed to
 * ConnectorImpl.unmarshalServiceContexts, after which the message's principal and credential are
 * compared with the values that went in.
 */
package pku.as.communication.iiop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.junit.Test;

import pku.as.communication.CommContext;
import pku.as.communication.CommException;
import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.giop.ReplyHeader;
import pku.as.communication.iiop.giop.Version;
import pku.as.communication.iiop.iop.ServiceContext;
import pku.as.security.SimplePrincipal;
import pku.as.security.login.TokenGenerator;

/**
 * The service contexts of a reply, as ConnectorImpl reads them: the principal, credential and Xid
 * that calls carry come back; an object of any other class is refused.
 */
public class ServiceContextTest {

	static ServiceContext context(int id, Object value) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		}
		return new ServiceContext(id, bytes.toByteArray());
	}

	@Test
	public void onlyPrincipalCredentialAndXidAreRead() throws Exception {
		SimplePrincipal principal = new SimplePrincipal("ann");
		Object token = TokenGenerator.generateToken(principal);
		ReplyHeader reply = new ReplyHeader(new Version((byte) 1, (byte) 2));
		// The Xid under TRANSACTION_ID has no assertion of its own; this part passes as long as
		// reading it does not throw.
		reply.service_context = new ServiceContext[] { context(CommContext.PRINCIPAL_ID, principal),
				context(CommContext.CREDENTIAL_ID, token),
				context(CommContext.TRANSACTION_ID, new org.objectweb.jotm.XidImpl()) };
		cspiMsg msg = new cspiMsg();
		new ConnectorImpl().unmarshalServiceContexts(reply, msg);
		assertEquals(principal, msg.getPrincipal());
		assertEquals(token, msg.getCredential());

		reply.service_context = new ServiceContext[] { context(CommContext.CREDENTIAL_ID, new Date()) };
		try {
			new ConnectorImpl().unmarshalServiceContexts(reply, new cspiMsg());
			fail();
		} catch (CommException e) {
		}
	}
}
