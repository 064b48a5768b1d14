package pku.as.kernel.mbean;

/**
 * Management interface of a Deployer element of services.xml,
 * registered as Deployer:name=...
 */
public interface DeployerMBean extends ManageableBean
{
}
