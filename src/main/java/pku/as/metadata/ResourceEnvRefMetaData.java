package pku.as.metadata;

/**
 * A resource-env-ref of a bean or web module: the name the component looks up (refName), the JNDI
 * name of the administered object it maps to (name) and its type (javax.jms.Queue, ...).
 */
public class ResourceEnvRefMetaData {
  private String refName = null;
  /**
   * Stays null for entries the bean builders take from ejb-jar.xml alone, so getName and
   * getResourceEnvName can return null.
   */
  private String name = null;
  private String type = null;

  public String getRefName() {
    return refName;
  }

  public void setRefName(String refName) {
    this.refName = refName;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return the JNDI name of the administered object, the same as getName
   */
  public String getResourceEnvName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
}
