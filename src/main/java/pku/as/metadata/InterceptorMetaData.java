package pku.as.metadata;

/**
 * One interceptor of a bean's call chain: the name of the interceptor class the container
 * instantiates, and a description.
 */
public class InterceptorMetaData {
  /**
   * Null until setClassPath is called. It names the interceptor class, not a file path.
   */
  private String classPath = null;
  private String description = null;

  public String getClassPath() {
    return classPath;
  }

  public void setClassPath(String classPath) {
    this.classPath = classPath;
  }

  /**
   * Stored only. This class has no getter for it.
   */
  public void setDescription(String description) {
    this.description = description;
  }
}
