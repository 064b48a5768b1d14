package pku.as.management.j2ee;

/**
 * The attributes are those of the transaction service.
 */
public interface JTAResourceMBean extends J2EEResourceMBean {
	/**
	 * Both attributes read and write the transaction service directly.
	 */
	public int getTAPort();

	public void setTAPort(int port);

	public int getDefaultTimeout();

	public void setDefaultTimeout(int timeout);
}
