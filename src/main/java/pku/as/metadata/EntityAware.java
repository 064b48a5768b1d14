package pku.as.metadata;

/**
 * Entity bean settings.
 */
public interface EntityAware {

  /**
   * Class of the entity's primary key.
   */
  public Class getPrimaryKeyClass();

  /**
   * True if the entity bean accepts reentrant calls.
   */
  public boolean isReentrant();

}
