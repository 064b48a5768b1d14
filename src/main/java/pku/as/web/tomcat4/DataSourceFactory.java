package pku.as.web.tomcat4;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

import pku.as.datasvc.PoolDataSource;

/**
 * Replaces a DataSourceRef with the PoolDataSource bound at its m_jndiName, set to the ref's
 * default user and password. Any other object, or a null lookup result, is returned unchanged.
 */
public class DataSourceFactory implements ObjectFactory {
    public Object getObjectInstance(final Object obj, final Name name, final Context nameContext, final Hashtable environment) throws Exception {
        if (obj instanceof DataSourceRef) {
            final DataSourceRef ref = (DataSourceRef)obj;
            // A failed lookup throws a NamingException out of this method instead of falling back
            // to obj.
            final PoolDataSource t_ds = (PoolDataSource)new InitialContext().lookup(ref.m_jndiName);
            if (t_ds != null) {
                t_ds.setUser(ref.m_defaultUser);
                t_ds.setPassword(ref.m_defaultPass);
                return t_ds;
            }
        }
        return obj;
    }
}
