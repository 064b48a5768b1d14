/*
 * Answers entity-bean questions by reading the bean's entity element from ejb-jar.xml through the
 * inherited ejb field. Optional elements return null when absent. The persistence type selects a
 * numeric ejb type that isCMP and isBMP test. init runs the base setup and then loads the primary
 * key class through the loader in ecl, so getPrimaryKeyClass returns null until init has run.
 */
package pku.as.metadata.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import pku.as.metadata.DeploymentException;
import pku.as.metadata.EntityAware;
import pku.as.metadata.marshal.ejbjar.SecurityIdentity;

/**
 * Bean metadata for entities
 */
class EntityMetaDataImpl extends BaseBeanMetaData
    implements EntityAware {
  /**
   * Java class primary key
   */
  private Class pkClass = null;

  /**
   * Creates metadata for a particular entity.
   * @param info Application metadata of owning application
   * @param moduleName EJB-JAR module of owning application
   * @param ejbName name of the entity
   */
  EntityMetaDataImpl(ApplicationInfoImpl info,
                     String moduleName, String ejbName) {
    super(info, moduleName, ejbName);
  }

  // Public --------------------------------------------------------
  public String getEjbClassName() {
    // Each name getter returns null when the element is absent rather than failing.
    if(ejb.getEntity().getEjbClass() == null){
      return null;
    }
    return ejb.getEntity().getEjbClass().getContent();
  }

  public String getHomeName() {
    if(ejb.getEntity().getHome() == null){
      return null;
    }
    return ejb.getEntity().getHome().getContent();
  }

  public String getLocalHomeName() {
    if(ejb.getEntity().getLocalHome() == null){
      return null;
    }
    return ejb.getEntity().getLocalHome().getContent();
  }

  public String getLocalName() {
    if(ejb.getEntity().getLocal() == null){
      return null;
    }
    return ejb.getEntity().getLocal().getContent();
  }

  public String getRemoteName() {
    if(ejb.getEntity().getRemote() == null){
      return null;
    }
    return ejb.getEntity().getRemote().getContent();
  }

  /**
   * @return 3 for container-managed persistence, 2 otherwise
   */
  public byte getEjbType() {
    // The match is exact and case-sensitive: "Container" gives 3, and any other value, such as
    // "Bean" or "container", gives 2.
    if(ejb.getEntity().getPersistenceType().getContent().equals("Container")){
      return 3;
    }
    return 2;
  }

  public boolean isCMP() {
    // Both checks rely on getEjbType, so exactly one of isCMP and isBMP is true.
    if(getEjbType() == 3 ){
      return true;
    }
    return false;
  }

  public boolean isBMP() {
    if(getEjbType() == 2){
      return true;
    }
    return false;
  }

  public boolean isReentrant() {
    // Only the exact text "True" counts; "true" or "False" both give false.
    if(ejb.getEntity().getReentrant().getContent().equals("True")){
      return true;
    }
    return false;
  }

  public String getPKClassName() {
    return ejb.getEntity().getPrimKeyClass().getContent();
  }

  public Class getPrimaryKeyClass() {
    // Set only by init through loadPKClass.
    return pkClass;
  }

  public Iterator getCMPFields() {
    // Copies the fields into a new list on each call, so removal through the iterator does not
    // touch the descriptor.
    ArrayList list = new ArrayList();
    for(int i=0; i< ejb.getEntity().getCmpFieldCount(); i++){
      list.add(ejb.getEntity().getCmpField(i));
    }
    return list.iterator();
  }

  public String getPrimKeyField() {
    if(ejb.getEntity().getPrimkeyField() == null){
      return null;
    }
    return ejb.getEntity().getPrimkeyField().getContent();
  }

  // Protected --------------------------------------------------------

  protected SecurityIdentity getSecurityIdentity() {
    return ejb.getEntity().getSecurityIdentity();
  }

  protected Set getEjbRefs() {
    // Each reference getter builds a fresh set on every call, so entries equal to one another
    // collapse into one.
    Set set = new HashSet();
    for(int i=0; i<ejb.getEntity().getEjbRefCount(); i++){
      set.add(ejb.getEntity().getEjbRef(i));
    }
    return set;
  }

  protected Set getEjbLocalRefs() {
    Set set = new HashSet();
    for(int i=0; i<ejb.getEntity().getEjbLocalRefCount(); i++){
      set.add(ejb.getEntity().getEjbLocalRef(i));
    }
    return set;
  }

  protected Set getSecurityRoleRefs() {
    Set set = new HashSet();
    for(int i=0; i<ejb.getEntity().getSecurityRoleRefCount(); i++){
      set.add(ejb.getEntity().getSecurityRoleRef(i));
    }
    return set;
  }

  protected Set getEnvEntrys() {
    Set set = new HashSet();
    for(int i=0; i<ejb.getEntity().getEnvEntryCount(); i++){
      set.add(ejb.getEntity().getEnvEntry(i));
    }
    return set;
  }

  protected Set getResourceRefs() {
    Set set = new HashSet();
    for(int i=0; i<ejb.getEntity().getResourceRefCount(); i++){
      set.add(ejb.getEntity().getResourceRef(i));
    }
    return set;
  }

  protected Set getResourceEnvRefs() {
    Set set = new HashSet();
    for(int i=0; i<ejb.getEntity().getResourceEnvRefCount(); i++){
      set.add(ejb.getEntity().getResourceEnvRef(i));
    }
    return set;
  }

  public void init() throws DeploymentException {
    // The base setup runs first, and the key class is loaded after it through the loader held in
    // ecl.
    super.init();
    loadPKClass();
  }

  // Private Methods------
  private void loadPKClass() {
    try {
      if (getPKClassName() != null) {
        // Passing false loads the class without running its static initialisers.
        pkClass = Class.forName(getPKClassName(), false, ecl);
        //check if defined the equals method
        pkClass.getMethod("equals", Object.class);
        pkClass.getMethod("hashCode", null);
      }
    } catch (Exception e) {
      // Any failure while loading or checking the class is printed and then reported as one
      // RuntimeException, which stops init.
      e.printStackTrace();
      throw new RuntimeException("Init the PK Class Failed");
    }
  }

}
