package pku.as.kernel.loading;

/**
 * Management interface of the service class loader, registered by Main
 * as Kernel:name=ServiceClassLoader.
 */
public interface ServiceClassLoaderMBean
{
}
