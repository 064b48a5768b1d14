/*
 * Resolves JNDI names through the naming context Catalina binds to the current thread or class
 * loader, as one link in a chain of ContextPlugin lookups. Names are reduced to Catalina form
 * first, and when nothing is bound or the lookup throws, the original name goes to the next
 * plugin.
 */
package pku.as.web.tomcat4;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.naming.ContextBindings;

import pku.as.naming.ContextPlugin;

public class WebContextPlugin extends ContextPlugin
{
    private static final String NAME_CATALINA_PREFIX = "java:";
    //----------------------------------------------------------------------
    private String resolveCatalinaName(String name)
    {
        // Example: "app#java:comp/env/jdbc" loses everything through the first '#', giving
        // "java:comp/env/jdbc", then the five-character prefix, giving "comp/env/jdbc".
        String resolved = new String(name);
        int pos = resolved.indexOf("#");
        if (pos != -1)
            resolved = resolved.substring(pos + 1);
        pos = resolved.indexOf(NAME_CATALINA_PREFIX);
        if (pos != -1)
            return resolved.substring(NAME_CATALINA_PREFIX.length());
        else
            return resolved;
    }
    //----------------------------------------------------------------------
    public Object lookup(String name)
	throws NamingException
    {
	Object resource = null;
        try
        {
            // Once a binding exists, the result is returned even when null, so the next plugin is
            // asked only when nothing is bound or an exception is swallowed below.
            if (ContextBindings.isThreadBound() ||
                ContextBindings.isClassLoaderBound())
            {
                String catalinaName = resolveCatalinaName(name);
                Context namingContext = ContextBindings.isThreadBound() ?
                    ContextBindings.getThread() : ContextBindings.getClassLoader();
                if (namingContext != null)
                    resource = namingContext.lookup(catalinaName);
                if ((resource != null) && 
                    (!(resource instanceof org.apache.naming.ResourceRef)))
                    resource = namingContext.lookup(catalinaName);
                return resource;
            }
        }
        catch(Exception ex) { }
        // Not resolvable through Catalina: delegate to the next plugin
        return getNext().lookup(name);
    }
    //----------------------------------------------------------------------
}
