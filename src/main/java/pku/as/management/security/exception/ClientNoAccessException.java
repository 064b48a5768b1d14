/*
 * Checked exception whose message names the role, method and MBean that was refused.
 */
package pku.as.management.security.exception;

public class ClientNoAccessException extends Exception {
	public ClientNoAccessException(String p_objName,String p_method,String p_role) {
		super("role: "+ p_role + " can't access method: " + p_method + " of mbean: "+ p_objName);
	}
}
