package pku.as.kernel.mbean;

/**
 * Management interface of an Application element of services.xml,
 * registered as Application:name=...
 */
public interface ApplicationMBean extends ManageableBean
{
}
