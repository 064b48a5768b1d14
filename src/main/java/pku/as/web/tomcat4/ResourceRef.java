/*
 * Extends catalina's naming ResourceRef with a public comp/env name field, m_resourceRefName. Both
 * constructors only pass their arguments to the catalina constructors, so the field stays null.
 */
package pku.as.web.tomcat4;

/** 
 * A ResourceRef has a "given name"
 */
public class ResourceRef extends org.apache.naming.ResourceRef {

	public String m_resourceRefName = null;

	public ResourceRef(final String resourceClass, final String description, final String scope, final String auth) {
		super(resourceClass, description, scope, auth);
	}

	public ResourceRef(final String resourceClass, final String description, final String scope, final String auth, final String factory, final String factoryLocation) {
	    super(resourceClass,description,scope,auth,factory,factoryLocation);
	}
	
}
