/*
 * Abstract per-EJB deployment record: it identifies a bean by module and EJB name, holds its bean
 * class plus the home, remote, local home and local interfaces with their method arrays, and keeps
 * maps for method mapping, permissions, transaction attributes, environment entries, security
 * roles, EJB references and resource references. Subclasses supply the bean type, JNDI names,
 * class loader, per-method transaction type and permissions, and an init step that can fail with
 * DeploymentException. The maps, the exclude set and the interceptor list are created at
 * construction and stay non-null unless a setter passes null, while the Class and Method fields
 * stay null until set.
 */
package pku.as.metadata;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public abstract class BeanDeploymentInfo{

  protected String moduleName;
  protected String ejbName;
  protected Class homeInterface;
  protected Class remoteInterface;
  protected Class localHomeInterface;
  protected Class localInterface;
  protected Class beanClass;

  /**
   * Setters store the caller's array reference and getters return that same array, so later
   * changes made through either side are visible to both.
   */
  protected Method[] homeMethods;
  protected Method[] remoteMethods;
  protected Method[] localHomeMethods;
  protected Method[] localMethods;

  protected HashMap methodMapping = new HashMap();

  protected HashMap methodPermissions = new HashMap();

  /**
   * getTransactionType looks entries up by a Method key and casts the value to Byte, so entries
   * stored under other key types are never found and non-Byte values throw ClassCastException on
   * lookup.
   */
  protected HashMap transactionAttributes = new HashMap();

  protected HashMap environmentMapping = new HashMap();

  /**
   * A HashSet, so adding the same element twice keeps a single entry.
   */
  protected Set excludeList = new HashSet();

  protected HashMap securityRoleMapping = new HashMap();

  protected String runasRoleName;

  protected HashMap ejbRefMapping = new HashMap();
  protected HashMap ejbLocalRefMapping = new HashMap();

  /**
   * getResourceRef casts values of this map to ResourceRefMetaData, and getResourceEnvRef does the
   * same with ResourceEnvRefMetaData for the next map, so entries of other types throw
   * ClassCastException on lookup.
   */
  protected HashMap resRefMapping = new HashMap();
  protected HashMap resEnvRefMapping = new HashMap();

  protected ArrayList interceptors = new ArrayList();

  public abstract ClassLoader getEJBClassLoader();

  public abstract byte getEjbType();

  public abstract String getJndiName();

  public abstract String getLocalJndiName();

  public abstract boolean isSession();

  public abstract boolean isEntity();

  public abstract boolean isMessageDriven();

  public abstract boolean isRemote();

  public abstract boolean isLocal();

  public abstract String getHomeName();

  public abstract String getRemoteName();

  public abstract String getLocalHomeName();

  public abstract String getLocalName();

  public abstract String getEjbClassName();

  public abstract Object getEjbRef(String ref);

  /**
   * Abstract lookup by method name, parameter types and a local flag, distinct from the concrete
   * getTransactionType below, which reads transactionAttributes directly with a Method key.
   */
  public abstract byte getMethodTransactionType(String methodName, Class[] params,
                                       boolean isLocal);

  public abstract Set getMethodPermissions(String methodName, Class[] params,
                                  boolean isLocal);

  public abstract void init() throws DeploymentException;

  /**
   * ejbName and moduleName together are the pair that ApplicationInfo.getComponent matches on, and
   * it calls equals on both, so both need to be set before the record is added to an application's
   * component list.
   */
  public String getEjbName() {
    return ejbName;
  }

  public void setEjbName(String ejbName) {
    this.ejbName = ejbName;
  }

  public String getModuleName() {
    return moduleName;
  }

  public void setModuleName(String moduleName) {
    this.moduleName = moduleName;
  }

  public Class getBeanClass() {
    return beanClass;
  }

  public void setBeanClass(Class beanClass) {
    this.beanClass = beanClass;
  }

  public HashMap getEjbLocalRefMapping() {
    return ejbLocalRefMapping;
  }

  public void setEjbLocalRefMapping(HashMap ejbLocalRefMapping) {
    this.ejbLocalRefMapping = ejbLocalRefMapping;
  }

  public HashMap getEjbRefMapping() {
    return ejbRefMapping;
  }

  public void setEjbRefMapping(HashMap ejbRefMapping) {
    this.ejbRefMapping = ejbRefMapping;
  }

  public HashMap getEnvironmentMapping() {
    return environmentMapping;
  }

  public void setEnvironmentMapping(HashMap environmentMapping) {
    this.environmentMapping = environmentMapping;
  }

  public Set getExcludeList() {
    return excludeList;
  }

  public void setExcludeList(Set excludeList) {
    this.excludeList = excludeList;
  }

  public Class getHomeInterface() {
    return homeInterface;
  }

  public void setHomeInterface(Class homeInterface) {
    this.homeInterface = homeInterface;
  }

  public Method[] getHomeMethods() {
    return homeMethods;
  }

  public void setHomeMethods(Method[] homeMethods) {
    this.homeMethods = homeMethods;
  }

  public java.util.ArrayList getInterceptors() {
    return interceptors;
  }

  public void setInterceptors(java.util.ArrayList interceptors) {
    this.interceptors = interceptors;
  }

  public Class getLocalHomeInterface() {
    return localHomeInterface;
  }

  public void setLocalHomeInterface(Class localHomeInterface) {
    this.localHomeInterface = localHomeInterface;
  }

  public Method[] getLocalHomeMethods() {
    return localHomeMethods;
  }

  public void setLocalHomeMethods(Method[] localHomeMethods) {
    this.localHomeMethods = localHomeMethods;
  }

  public Class getLocalInterface() {
    return localInterface;
  }

  public void setLocalInterface(Class localInterface) {
    this.localInterface = localInterface;
  }

  public Method[] getLocalMethods() {
    return localMethods;
  }

  public void setLocalMethods(Method[] localMethods) {
    this.localMethods = localMethods;
  }

  public HashMap getMethodMapping() {
    return methodMapping;
  }

  public void setMethodMapping(HashMap methodMapping) {
    this.methodMapping = methodMapping;
  }

  public HashMap getMethodPermissions() {
    return methodPermissions;
  }

  public void setMethodPermissions(HashMap methodPermissions) {
    this.methodPermissions = methodPermissions;
  }

  public Class getRemoteInterface() {
    return remoteInterface;
  }

  public void setRemoteInterface(Class remoteInterface) {
    this.remoteInterface = remoteInterface;
  }

  public Method[] getRemoteMethods() {
    return remoteMethods;
  }

  public void setRemoteMethods(Method[] remoteMethods) {
    this.remoteMethods = remoteMethods;
  }

  public HashMap getResEnvRefMapping() {
    return resEnvRefMapping;
  }

  public void setResEnvRefMapping(HashMap resEnvRefMapping) {
    this.resEnvRefMapping = resEnvRefMapping;
  }

  public HashMap getResRefMapping() {
    return resRefMapping;
  }

  public void setResRefMapping(HashMap resRefMapping) {
    this.resRefMapping = resRefMapping;
  }

  public String getRunasRoleName() {
    return runasRoleName;
  }

  public void setRunasRoleName(String runasRoleName) {
    this.runasRoleName = runasRoleName;
  }

  public HashMap getSecurityRoleMapping() {
    return securityRoleMapping;
  }

  public void setSecurityRoleMapping(HashMap securityRoleMapping) {
    this.securityRoleMapping = securityRoleMapping;
  }

  public HashMap getTransactionAttributes() {
    return transactionAttributes;
  }

  public void setTransactionAttributes(HashMap transactionAttributes) {
    this.transactionAttributes = transactionAttributes;
  }

  /**
   * Returns null when ref has no entry, and the same holds for getResourceEnvRef.
   */
  public ResourceRefMetaData getResourceRef(String ref) {
    return (ResourceRefMetaData) resRefMapping.get(ref);
  }

  public ResourceEnvRefMetaData getResourceEnvRef(String ref) {
    return (ResourceEnvRefMetaData) resEnvRefMapping.get(ref);
  }

  // Returns -1 when no transaction attribute is mapped for the method
  public byte getTransactionType(Method m) {

    // Method.equals compares declaring class, name, parameter types and return type, so a Method
    // taken from an interface does not match an entry stored for the same method taken from the
    // bean class.
    Byte transactionType = (Byte) transactionAttributes.get(m);

    if (transactionType != null) {
      return transactionType.byteValue();
    }

    return -1;
  }
}
