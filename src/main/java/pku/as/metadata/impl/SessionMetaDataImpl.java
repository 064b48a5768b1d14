/*
 * Answers the session-bean questions of the bean metadata by reading the session element of the
 * bound ejb-jar tree held in the inherited ejb field. The name getters return the text of an
 * optional child element, or null when the descriptor omits that element. getEjbType and
 * isBeanManagedTx turn the descriptor's string values into the type code and flag the container
 * uses. Each protected getter copies one repeatable child list into a new HashSet on every call.
 */
package pku.as.metadata.impl;

import java.util.HashSet;
import java.util.Set;

import pku.as.metadata.SessionAware;
import pku.as.metadata.marshal.ejbjar.SecurityIdentity;

/**
 * Bean metadata for session beans
 */
class SessionMetaDataImpl extends BaseBeanMetaData
    implements SessionAware {

  /**
   * Creates metadata for a particular session bean.
   * @param info Application metadata of owning application
   * @param moduleName EJB-JAR module of owning application
   * @param ejbName name of the session bean
   */
  SessionMetaDataImpl(ApplicationInfoImpl info,
                      String moduleName, String ejbName) {
    // Everything is passed to the base constructor; this class adds no state of its own.
    super(info, moduleName, ejbName);
  }

  // Public --------------------------------------------------------
  public String getEjbClassName() {
    // The ejb-class element is optional in the bound tree, so its absence gives null rather than a
    // NullPointerException from getContent; the four name getters below follow the same pattern.
    if(ejb.getSession().getEjbClass() == null){
      return null;
    }
    return ejb.getSession().getEjbClass().getContent();
  }

  public String getHomeName() {
    if(ejb.getSession().getHome() == null){
      return null;
    }
    return ejb.getSession().getHome().getContent();
  }

  public String getLocalHomeName() {
    if(ejb.getSession().getLocalHome() == null){
      return null;
    }
    return ejb.getSession().getLocalHome().getContent();
  }

  public String getLocalName() {
    if(ejb.getSession().getLocal() == null){
      return null;
    }
    return ejb.getSession().getLocal().getContent();
  }

  public String getRemoteName() {
    if(ejb.getSession().getRemote() == null){
      return null;
    }
    return ejb.getSession().getRemote().getContent();
  }

  /**
   * @return 1 for a stateful session bean, 0 for a stateless one
   */
  public byte getEjbType() {
    // The match is exact and case-sensitive: "Stateful" gives 1, while "Stateless" or any other
    // text, such as "stateful", gives 0, the stateless code in EjbTypes.
    if(ejb.getSession().getSessionType().getContent().equals("Stateful")){
      return 1;
    }
    return 0;
  }

  public boolean isBeanManagedTx() {
    // A missing transaction type counts as container-managed.
    if(ejb.getSession().getTransactionType() != null
       && ejb.getSession().getTransactionType().getContent().equals("Bean")){
      return true;
    }
    return false;
  }

  // Protected --------------------------------------------------------

  protected SecurityIdentity getSecurityIdentity() {
    return ejb.getSession().getSecurityIdentity();
  }

  protected Set getEjbRefs() {
    Set set = new HashSet();
    // A new set is built on each call, so changes to it never reach the descriptor tree, and the
    // set does not keep the descriptor's order.
    for(int i=0; i<ejb.getSession().getEjbRefCount(); i++){
      set.add(ejb.getSession().getEjbRef(i));
    }
    return set;
  }

  protected Set getEjbLocalRefs() {
    Set set = new HashSet();
    for(int i=0; i<ejb.getSession().getEjbLocalRefCount(); i++){
      set.add(ejb.getSession().getEjbLocalRef(i));
    }
    return set;
  }

  protected Set getSecurityRoleRefs() {
    Set set = new HashSet();
    for(int i=0; i<ejb.getSession().getSecurityRoleRefCount(); i++){
      set.add(ejb.getSession().getSecurityRoleRef(i));
    }
    return set;
  }

  protected Set getEnvEntrys() {
    Set set = new HashSet();
    for(int i=0; i<ejb.getSession().getEnvEntryCount(); i++){
      set.add(ejb.getSession().getEnvEntry(i));
    }
    return set;
  }

  protected Set getResourceRefs() {
    Set set = new HashSet();
    for(int i=0; i<ejb.getSession().getResourceRefCount(); i++){
      set.add(ejb.getSession().getResourceRef(i));
    }
    return set;
  }

  protected Set getResourceEnvRefs() {
    Set set = new HashSet();
    for(int i=0; i<ejb.getSession().getResourceEnvRefCount(); i++){
      set.add(ejb.getSession().getResourceEnvRef(i));
    }
    return set;
  }

}
