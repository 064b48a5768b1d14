/*
 * Server side of the naming's remote lookup: unmarshalMethod decodes a request into a call of
 * lookup with one String argument, and marshalReturnValue writes the object found back to the
 * client. The only method it accepts is the wire name "lookup__java_lang_String"; anything else
 * raises a SkeletonException.
 */
package pku.as.naming.remote;

import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.giop.InputCDRStream;
import pku.as.communication.iiop.giop.OutputCDRStream;
import pku.as.communication.proxy.BaseSkeleton;
import pku.as.communication.proxy.SkeletonException;

public class SmartSPISkeleton extends BaseSkeleton {
	protected Object getInstance() {
		return this;
	}

	public void unmarshalMethod(cspiMsg p_cspiMsg)
	throws SkeletonException, Exception {
		// The method name has to be read before the branch below can match it.
		unmarshalMethodWithoutParams(p_cspiMsg);

		if (p_cspiMsg.m_methodName.compareTo("lookup__java_lang_String") == 0) {
			// The wire name is kept as the alias because m_methodName becomes plain "lookup" on
			// the next line, and marshalReturnValue matches on the alias.
			p_cspiMsg.m_methodAlias = "lookup__java_lang_String";
			p_cspiMsg.m_methodName = "lookup";
			p_cspiMsg.m_paramTypes = new Class[] { String.class };
			// The name arrives as a wide string, the same way SmartSPIStub.marshalParameters
			// writes it.
			p_cspiMsg.m_args = new Object[] { ((InputCDRStream)p_cspiMsg.m_inEncapsulation).read_wstring() };
			p_cspiMsg.m_returnType = Object.class;
			return;
		}
		throw new SkeletonException(new StringBuffer().append("unmarshalMethod() unsupported such method -> ").append(p_cspiMsg.m_methodName).toString());
	}

	public void marshalReturnValue(cspiMsg p_cspiMsg, OutputCDRStream p_cdr)
	throws SkeletonException, Exception {
		if (p_cspiMsg.m_methodAlias.compareTo("lookup__java_lang_String") == 0) {
			// The looked-up object goes back serialized, and the stub reads it with
			// deserializingObjectFromCDR.
			serializingObjectToCDR(p_cspiMsg.m_returnValue, p_cdr);
			return;
		}
		throw new SkeletonException(new StringBuffer().append("marshalReturnValue() unsupport such method -> ").append(p_cspiMsg.m_methodName).toString());
	}
}
