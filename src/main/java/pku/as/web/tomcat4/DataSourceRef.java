/*
 * Carries what is needed to resolve a pooled datasource through JNDI: the pool's JNDI name, a
 * default user and password, and the inherited comp/env name. HostWrapper.postInstall builds one
 * with DataSourceFactory as its factory and rebinds it at that name. DataSourceFactory then reads
 * these public fields.
 */
package pku.as.web.tomcat4;

/** 
 * A ResourceRef stands for datasource.
 */
public class DataSourceRef extends ResourceRef {

	/**
	 * All three stay null unless one of the longer constructors sets them.
	 */
	public String m_jndiName = null;
	public String m_defaultUser = null;
	public String m_defaultPass = null;

	public DataSourceRef(final String resourceClass, final String description, final String scope, final String auth) {
		super(resourceClass, description, scope, auth);
	}
	
	public DataSourceRef(final String resourceClass, final String description, final String scope, final String auth, final String factory, final String factoryLocation) {
		super(resourceClass,description,scope,auth,factory,factoryLocation);
	}
	
	/**
	 * Both longer constructors also set the inherited m_resourceRefName from name.
	 */
	public DataSourceRef(final String resourceClass, final String description, final String scope, final String auth, final String name, final String jndi, final String user, final String pass) {
	    this(resourceClass,description,scope,auth);
	    m_resourceRefName = name;
	    m_jndiName = jndi;
	    m_defaultUser = user;
	    m_defaultPass = pass;
	}
	
	public DataSourceRef(final String resourceClass, final String description, final String scope, final String auth, final String factory, final String factoryLocation, final String name, final String jndi, final String user, final String pass) {
	    this(resourceClass,description,scope,auth,factory,factoryLocation);
	    m_resourceRefName = name;
	    m_jndiName = jndi;
	    m_defaultUser = user;
	    m_defaultPass = pass;
	}
	
	/**
	 * Lists the four values one per line, each followed by a newline; a null value appears as
	 * "null".
	 */
	public String toString() {
	    final StringBuffer sb = new StringBuffer();
	    sb.append(m_resourceRefName);
	    sb.append("\n");
	    sb.append(m_jndiName);
	    sb.append("\n");
	    sb.append(m_defaultUser);
	    sb.append("\n");
	    sb.append(m_defaultPass);
	    sb.append("\n");
	    return sb.toString();
	}
}
