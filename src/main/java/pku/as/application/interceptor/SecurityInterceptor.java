package pku.as.application.interceptor;

import java.lang.reflect.Method;
import java.security.Principal;
import java.util.Set;

import pku.as.application.container.Container;
import pku.as.communication.cspiMsg;
import pku.as.logger.Log;
import pku.as.security.SecurityContext;
import pku.as.security.SubjectSecurityManager;

/**
 * An interceptor for dealing with security.
 */
public class SecurityInterceptor extends DefaultInterceptor
{
	private static final long serialVersionUID = -4814864770240134930L;

	/**
	 * the methods excluded from being called.
	 */
	private Set m_excludedList;
	
	protected SubjectSecurityManager securityManager;
    protected Principal runAsRole;

	public SecurityInterceptor()
	{
		
	}

	/**
	 * Overrides the <code>init()</code> to get the
	 * excluded list and security policy for an instance of this bean.
	 */
	public void init(Container ct)throws Exception
	{
		super.init(ct);
		//get security domain and
		securityManager = ct.getSecurityManager();
		// The logger name carries the security domain, or "null" when there is no security
		// manager.
		if (securityManager == null)
			m_logger =new Log("SecurityInterceptor#null");
		else
			m_logger =new Log("SecurityInterceptor#"+securityManager.getSecurityDomain());

        String s_name = ct.getBDI().getRunasRoleName();
        if(s_name!=null && securityManager!=null)
        {
              // The run-as principal is resolved once at init; a role name with no mapped
              // principal makes init fail.
              runAsRole = securityManager.getRunasPrincipal(s_name);
              if (runAsRole == null)
              {
                throw new SecurityException(
                "security-identity is run-as("+s_name+"), but no principal is mapped to this role");
              }
        }
		m_excludedList=ct.getBDI().getExcludeList();	
	}

	/**
	 * A security context is setup and the
	 * checks for security are done (authentication,
	 * authorization) in this operation for every invocation.
	 */
	public void beforeInvoke(Object objectId , cspiMsg mi)throws Exception
	{
	    //mi.m_intravm 为true的，表示vm内部调用，也认为是无指定的安全上下文
	   	if (mi.m_isLocal || mi.m_intravm)
			SecurityContext.push();
		checkSecurityAssociation(mi);
        // Run-as is pushed only after all checks pass, so a failed check leaves no run-as entry to
        // pop.
        if (runAsRole != null)
        {
            SecurityContext.pushRunAsRole(runAsRole);
        }
	}

	public void afterInvoke(Object objectId , cspiMsg mi)throws Exception{
		// The pops mirror the pushes in beforeInvoke and use the same conditions.
		if (mi.m_isLocal || mi.m_intravm )
		    SecurityContext.pop();
        if (runAsRole != null)
        {
            SecurityContext.popRunAsRole();
        }
	}

	public void handleException(Object objectId , cspiMsg mi , Exception ex)throws Exception{
		//operations need balance
		if (mi.m_isLocal || mi.m_intravm )
	    	SecurityContext.pop();
        // A SecurityException comes from the checks that run before the run-as push, so there is
        // nothing to pop.
        if(!(ex instanceof SecurityException) && runAsRole != null)
        {
            SecurityContext.popRunAsRole();
        }
	}

	/**
	 * authentication and authorization.
	 * (1) to obtain the identity and credential from the message.
	 * (2) to check the authentication of this caller.
	 * (3) to check the authorizaton of this method to this caller.
	 */
	private void checkSecurityAssociation(cspiMsg mi) throws Exception {
        Principal principal = mi.getPrincipal();
        Object credential = mi.getCredential();
        Method method = mi.getMethod();
		// Without a security manager there is no authentication, exclusion or role check; the
		// caller's principal is taken as given.
		if (securityManager == null)
		{
		    //not use realms
			SecurityContext.setPrincipal(principal);
			SecurityContext.setCredential(credential);
			return;
		}
		try 
		{
			securityManager.authenticateByToken(principal,credential);
			SecurityContext.setPrincipal(principal);
			SecurityContext.setCredential(credential);
		}
		catch (Exception e)
		{
            String msg="Authentication exception"+
		    ", domain="+securityManager.getSecurityDomain()+
		    ",principal="+principal+
		    ",info="+ e.toString();
		    m_logger.info(msg);
			// Any authentication failure becomes a SecurityException that carries the domain, the
			// principal and the cause's text.
			throw new SecurityException(msg);
		}

                
		// Excluded?
		if (isExcluded(method))
		{
			String method_s=method.getName();
			String msg="Method authorization failure, method="+method_s+", is excluded";
			m_logger.info(msg);
			throw new SecurityException(msg);
		}
		
		//get required roles
		java.util.Set methodRoles=
			m_container.getMethodPermissions( method);
		// A method with no permission entry is open to any authenticated caller; an empty set
		// still goes to isRoleValidate.
		if (methodRoles==null){
			return;
		}
		
		if (!securityManager.isRoleValidate(principal,methodRoles))
		{
			//log contains principal and method
			//throw SecurityException if there is no suitable principal
			String method_s=method.getName();
			String msg="Method authorization failure, principal="+principal+
				", method="+method_s+", requiredRoles="+methodRoles;
			m_logger.info(msg);
			throw new SecurityException(msg);
		}

		return;
	}

	private boolean isExcluded(Method m){
		if (m_excludedList==null){
			return false;
		}
		// Matches on Method equality, which compares declaring class, name, parameter types and
		// return type.
		return m_excludedList.contains(m);
	}
}
