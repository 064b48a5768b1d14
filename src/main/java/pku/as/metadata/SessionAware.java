package pku.as.metadata;

/**
 * Session bean settings.
 */
public interface SessionAware {

  /**
   * True selects the bean-managed transaction interceptor instead of the container-managed one.
   */
  public boolean isBeanManagedTx();

}
