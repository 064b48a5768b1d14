package pku.as.metadata;

/**
 * Interceptors of a bean's call chain, built in this order: the security interceptor, then the
 * container- or bean-managed transaction interceptor.
 */
public interface InterceptorType {
}
