/*
 * Moves the exception id of a system-exception reply to and from CDR as a wstring, so both
 * directions must keep the same encoding.
 */
package pku.as.communication.iiop.giop;

/**
 * Body of a Reply whose status is SYSTEM_EXCEPTION.
 */
public final class SystemExceptionReplyBody {
	public String exception_id;

	public void writeToCDR(OutputCDRStream p_cdr) {
		p_cdr.write_wstring(exception_id);
	}

	public void readFromCDR(InputCDRStream p_cdr) {
		exception_id = p_cdr.read_wstring();
	}

	public String toString() {
		return "SystemExceptionReplyBody {exception_id = " + exception_id + "}";
	}
}
