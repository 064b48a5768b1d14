/*
 * Abstract holder of one deployed application's metadata: its path, a name taken from that path,
 * lists of components and modules, and a map of class loaders keyed by string. Subclasses fill it
 * in through the abstract build methods, which take input streams and module names, and they
 * supply the realm, realm mapping and EJB-name-to-JNDI maps. Components added through addComponent
 * are found again by getComponent, which matches on module name and EJB name.
 */
package pku.as.metadata;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class ApplicationInfo {
  protected String appPath = null;
  protected String appName = null;
  /**
   * protocols stays null until setProtocols is called; unlike the other lists, the constructor
   * does not create it.
   */
  protected List protocols = null;
  protected java.util.List componentList = null;
  protected java.util.List webCompList = null;
  protected java.util.List ejbJarModule = null;
  protected java.util.List webJarModule = null;

  protected HashMap ejbCLMap = null;

  public ApplicationInfo(String appPath) {
    setAppPath(appPath);
    // File.getName keeps only the last path element, e.g. "/apps/shop.ear" gives "shop.ear"; a
    // null appPath makes new File throw NullPointerException.
    setAppName(new File(appPath).getName());
    componentList = new ArrayList();
    webCompList = new ArrayList();
    ejbJarModule = new ArrayList();
    webJarModule = new ArrayList();
    ejbCLMap = new HashMap();
  }

  public String getAppName() {
    return appName;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public String getAppPath() {
    return appPath;
  }

  public void setAppPath(String appPath) {
    this.appPath = appPath;
  }

  public java.util.List getProtocols() {
    return protocols;
  }

  public void setProtocols(java.util.ArrayList protocols) {
    this.protocols = protocols;
  }

  public java.util.List getComponentList() {
    return componentList;
  }

  public void setComponentList(java.util.List componentList) {
    this.componentList = componentList;
  }

  public BeanDeploymentInfo getComponent(String module, String ejbName) {
    // Linear scan in insertion order, so when several entries share module and EJB name the first
    // one added wins; null is returned when none match, and an entry whose EJB or module name is
    // null makes the equals call throw NullPointerException.
    Iterator it = componentList.iterator();
    while(it.hasNext()) {
      BeanDeploymentInfo bdi = (BeanDeploymentInfo) it.next();
      if(bdi.getEjbName().equals(ejbName) && bdi.getModuleName().equals(module))
        return bdi;
    }

    return null;
  }

  public void addComponent(BeanDeploymentInfo bdi){
    componentList.add(bdi);
  }

  public java.util.List getEjbJarModule() {
    return ejbJarModule;
  }

  public void setEjbJarModule(java.util.List ejbJarModule) {
    this.ejbJarModule = ejbJarModule;
  }

  public java.util.List getWebCompList() {
    return webCompList;
  }

  public void setWebCompList(java.util.List webCompList) {
    this.webCompList = webCompList;
  }

  public java.util.List getWebJarModule() {
    return webJarModule;
  }

  public void setWebJarModule(java.util.List webJarModule) {
    this.webJarModule = webJarModule;
  }

  public HashMap getEjbCLMap() {
    return ejbCLMap;
  }

  public void setEjbCLMap(HashMap ejbCLMap) {
    this.ejbCLMap = ejbCLMap;
  }

  /**
   * HashMap.put replaces any loader already stored under the same key, and getEjbCL returns null
   * for a key never added.
   */
  public void addEjbCL(String key, ClassLoader cl){
    ejbCLMap.put(key, cl);
  }

  public ClassLoader getEjbCL(String key){
    return (ClassLoader)ejbCLMap.get(key);
  }

  public abstract String getRealm();
  public abstract HashMap getRealmMapping();
  public abstract HashMap getEjbName2Jndi();
  public abstract HashMap getEjbName2LocalJndi();

  public abstract void buildApplication(InputStream is);

  public abstract void buildProtocol(InputStream is);

  public abstract void buildPkuas(String moduleName, InputStream is);

  public abstract void buildEjbJar(String moduleName, InputStream is);

  public abstract void buildComponents();

  public abstract void buildWebComponents();
}
