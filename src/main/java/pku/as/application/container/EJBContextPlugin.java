/*
 * Resolves names that a bean looks up in its environment against its deployment info, and hands
 * any name it does not resolve to the next context plugin in the chain. A name first loses any
 * text up to a '#' and the comp/env prefix. It is then checked in order against resource
 * references, resource environment references, environment entries and EJB references.
 */
package pku.as.application.container;

import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.NamingException;

import pku.as.datasvc.PoolDataSource;
import pku.as.metadata.BeanDeploymentInfo;
import pku.as.metadata.ResourceEnvRefMetaData;
import pku.as.metadata.ResourceRefMetaData;
import pku.as.naming.ContextPlugin;

public class EJBContextPlugin extends ContextPlugin
{
	private static final String NAME_PREFIX = "java:comp/env/";

	private BeanDeploymentInfo m_bdi;

	/**
	 * The prefix is cut by its length from the front of the name, so a#java:comp/env/jdbc/db
	 * becomes jdbc/db.
	 */
	private String resolveName(String p_name)
	{
		// remove the acceptor#
		int pos = p_name.indexOf("#");
		if (pos != -1)
			p_name = p_name.substring(pos + 1);
		// remove the comp/env
		pos = p_name.indexOf(NAME_PREFIX);
		if (pos != -1)
			p_name = p_name.substring(NAME_PREFIX.length());

		return p_name;
	}

	public EJBContextPlugin(BeanDeploymentInfo bdi)
	{
		super();
		m_bdi = bdi;
	}

	public Object lookup(String p_name) throws NamingException
	{

		// p_name is java:comp/xxx/.../yyy
		String name = resolveName(p_name);

		Object t_obj = null;

		t_obj = m_bdi.getResourceRef(name);
		if (t_obj != null)
		{
			ResourceRefMetaData tt_obj = (ResourceRefMetaData) t_obj;
			if (tt_obj
				.getType()
				.equals("javax.sql.DataSource"))
			{
				// it is indeed a resource reference
				PoolDataSource t_ds = (PoolDataSource) getNext().lookup(tt_obj.getResourceName());
				t_ds.setUser(tt_obj.getPrincipalName());
				t_ds.setPassword(tt_obj.getPrincipalPassword());
				return t_ds;
			}
			else if (
				tt_obj.getType().equals(
					"javax.jms.TopicConnectionFactory"))
			{
				return (TopicConnectionFactory) getNext().lookup(tt_obj.getResourceName());

			}
			else if (
				tt_obj.getType().equals(
					"javax.jms.QueueConnectionFactory"))
			{
				return (QueueConnectionFactory) getNext().lookup(tt_obj.getResourceName());

			}
			// A resource reference of any other type resolves to null and does not fall through to
			// the later checks.
			return null;
		}

		Object t_ref = m_bdi.getResourceEnvRef(name);
		if (t_ref != null)
		{
			ResourceEnvRefMetaData t2_obj = (ResourceEnvRefMetaData) t_ref;
			if (t2_obj
				.getType()
				.equals("javax.jms.Queue"))
			{
				return (Queue)getNext().lookup(t2_obj.getResourceEnvName());
			}
			else if (
				t2_obj.getType().equals(
					"javax.jms.Topic"))
			{
				return (Topic)getNext().lookup(t2_obj.getResourceEnvName());
			}
			else
				return null;
		}

		t_obj = m_bdi.getEnvironmentMapping().get(name);
		if (t_obj != null)
			return t_obj;
		// look into ejb-ref
		t_obj = m_bdi.getEjbRef(name);
		// An EJB reference maps to another name, which the next plugin looks up; any other name
		// passes there unchanged, with its prefixes still on it.
		if (t_obj != null)
		{
			name = (String) t_obj;
			return getNext().lookup(name);
		}
		else
			return getNext().lookup(p_name);
	}
}
