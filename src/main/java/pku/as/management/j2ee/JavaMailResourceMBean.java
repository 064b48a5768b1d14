package pku.as.management.j2ee;

/**
 * The attributes are those of the mail service; the password can only be written.
 */
public interface JavaMailResourceMBean extends J2EEResourceMBean {
	public String getJNDIName();

	public void setJNDIName(String jndiName);

	public String getUser();

	public void setUser(String user);

	/**
	 * Write-only: no matching getter is declared.
	 */
	public void setPassword(String password);
}
