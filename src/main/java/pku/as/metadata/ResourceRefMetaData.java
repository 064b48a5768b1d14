package pku.as.metadata;

/**
 * A resource-ref of a bean or web module: the name the component looks up (refName), the JNDI
 * name of the resource it maps to (name), the resource type and the principal to connect as.
 */
public class ResourceRefMetaData {
  /**
   * refName is also the key under which the builders store this object in their maps.
   */
  private String refName = null;
  private String name = null;
  private String type = null;
  /**
   * References the bean builders read only from ejb-jar.xml get a ref name and a type, but no JNDI
   * name or principal.
   */
  private String principalName = null;
  private String principalPassword = null;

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
   * @return the JNDI name of the resource, the same as getName
   */
  public String getResourceName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getPrincipalName() {
    return principalName;
  }

  public void setPrincipal_name(String principalName) {
    this.principalName = principalName;
  }

  public String getPrincipalPassword() {
    return principalPassword;
  }

  public void setPrincipal_password(String principalPassword) {
    this.principalPassword = principalPassword;
  }
}
