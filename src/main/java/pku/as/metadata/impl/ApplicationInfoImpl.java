/*
 * Turns an enterprise application's deployment descriptors into metadata objects kept for the
 * whole application. buildApplication reads application.xml and records the ejb and web module
 * names in inherited lists. buildPkuas and buildEjbJar store each module's parsed descriptors in
 * maps keyed by module name, and buildProtocol fills the protocol list. buildComponents and
 * buildWebComponents then walk those lists to create per-bean and per-web-module metadata, so they
 * need the earlier calls done first. The query methods read the maps and the component list, and
 * assertEqual checks that the ejb module counts agree.
 */
package pku.as.metadata.impl;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import pku.as.metadata.ApplicationInfo;
import pku.as.metadata.BeanDeploymentInfo;
import pku.as.metadata.DeploymentException;
import pku.as.metadata.ProtocolParser;
import pku.as.metadata.ResourceEnvRefMetaData;
import pku.as.metadata.ResourceRefMetaData;
import pku.as.metadata.WebMetaData;
import pku.as.metadata.marshal.application.Application;
import pku.as.metadata.marshal.application.Module;
import pku.as.metadata.marshal.ejbjar.EjbJar;
import pku.as.metadata.marshal.ejbjar.EnterpriseBeansItem;
import pku.as.metadata.marshal.ejbjar.Entity;
import pku.as.metadata.marshal.ejbjar.MessageDriven;
import pku.as.metadata.marshal.ejbjar.Session;
import pku.as.metadata.marshal.pkuas.Ejb;
import pku.as.metadata.marshal.pkuas.Mapping;
import pku.as.metadata.marshal.pkuas.Pkuas;
import pku.as.metadata.marshal.pkuweb.PkuasWeb;
import pku.as.metadata.marshal.pkuweb.ResourceEnvRef;
import pku.as.metadata.marshal.pkuweb.ResourceRef;
import pku.as.metadata.marshal.protocol.Protocol;
import pku.as.metadata.marshal.protocol.Protocols;

/**
 * Description:
 * Parses the values in application.xml, ejb-jar.xml, pkuas-ejb.xml,
 * protocol.xml and pkuas-web.xml files and keeps them for the application.
 */
public class ApplicationInfoImpl extends ApplicationInfo {
  /**
   * This instance attribute contains the root element of application.xml
   */
  private Application application = null;

  /**
   * Contains the root element of all the pkuas-ejb.xml which is used for this application.
   * Key: module name, Value : pkuas-ejb.xml
   */
  private HashMap pkuasMap = null;

  /**
   * Contains the root element of all the ejb-jar.xml which is used for this application.
   * Key: module name, Value : ejb-jar.xml
   */
  private HashMap ejbJarMap = null;

  /**
   * Web jar map of this application.
   */
  private HashMap webJarMap = null;

  /**
   * constructor. creates the empty descriptor maps
   */
  public ApplicationInfoImpl(String appPath) {
    // The maps start empty rather than null, so the lookups and counts below work before any
    // descriptor is built.
    super(appPath);
    pkuasMap = new HashMap();
    ejbJarMap = new HashMap();
    webJarMap = new HashMap();
  }




  /**
   * Retrieves the vendor-specific security realm by examining the pkuas-ejb.xml files
   * If the pkuas does not define realm, null is returned.
   * @return String
   */
  public String getRealm() {
    // Returns the realm name of the first pkuas-ejb.xml that declares one; HashMap iteration order
    // is unspecified, so if several modules name different realms, which one wins is not fixed.
    for (Iterator it = pkuasMap.values().iterator(); it.hasNext(); ) {
      Pkuas pkuas = (Pkuas) it.next();
      if (pkuas.getSecurityRealm() != null && pkuas.getSecurityRealm().getRealmName() != null) {
        return pkuas.getSecurityRealm().getRealmName().getContent();
      }
    }
    return null;
  }

  /**
   * Maps each user name of the security realms to the set of its roles.
   * @return HashMap
   */
  public HashMap getRealmMapping() {
    // Mappings from every module are merged, and a user's roles accumulate in one set, so mappings
    // (u1, admin), (u1, user) and (u1, admin) give {u1=[admin, user]}.
    HashMap map = new HashMap();

    for (Iterator it = this.getPkuasMap().values().iterator(); it.hasNext(); ) {
      Pkuas pkuas = (Pkuas) it.next();
      if (pkuas.getSecurityRealm() != null) {
        for (int i = 0; i < pkuas.getSecurityRealm().getMappingCount(); i++) {
          Mapping mapping = pkuas.getSecurityRealm().getMapping(i);
          String userName = mapping.getUserName().getContent();
          if (map.get(userName) == null) {
            HashSet set = new HashSet();
            set.add(mapping.getRole().getContent());
            map.put(userName, set);
          }
          else {
            HashSet set = (HashSet) map.get(userName);
            set.add(mapping.getRole().getContent());
          }
        }
      }
    }

    return map;
  }

  /**
  * get the map from ejb-name to Jndi.
  * @return hashmap with ejb-name as key, jndi as value.
  */
  public HashMap getEjbName2Jndi() {
    HashMap map = new HashMap();

    // Beans lacking either name are skipped; if two beans share an ejb-name, the one met later in
    // the component list replaces the earlier entry.
    for (Iterator it = this.getComponentList().iterator(); it.hasNext(); ) {
      BeanDeploymentInfo bdi = (BeanDeploymentInfo) it.next();
      if (bdi.getEjbName() != null && bdi.getJndiName() != null) {
        map.put(bdi.getEjbName(), bdi.getJndiName());
      }
    }

    return map;
  }

  /**
   * get the map from ejb-name to LocalJndi.
   * @return hashmap with ejb-name as key, local jndi as value.
   */
  public HashMap getEjbName2LocalJndi() {
    HashMap map = new HashMap();

    // Same merge rule as getEjbName2Jndi, but using the local JNDI name.
    for (Iterator it = this.getComponentList().iterator(); it.hasNext(); ) {
      BeanDeploymentInfo bdi = (BeanDeploymentInfo) it.next();
      if (bdi.getEjbName() != null && bdi.getLocalJndiName() != null) {
        map.put(bdi.getEjbName(), bdi.getLocalJndiName());
      }
    }

    return map;
  }

  /**
   * Builds the application metadata objects
   * @param is InputStream
   */
  public void buildApplication(InputStream is) {
    try {
      // Any parse error, including a null root, ends up as a RuntimeException, so callers see one
      // unchecked failure type.
      application = Application.unmarshal(new InputStreamReader(is));
    } catch (Exception e) {
      throw new RuntimeException("Parsing application.xml failed. ", e);
    }

    // Ejb modules are recorded by their path content and web modules by their web-uri; these names
    // become the keys later used to find each module's descriptors.
    for (int i = 0; i < application.getModuleCount(); i++) {
      Module module = application.getModule(i);
      if (module.getModuleChoice().getEjb() != null) {
        ejbJarModule.add(module.getModuleChoice().getEjb().getContent());
      }
      else if (module.getModuleChoice().getWeb() != null) {
        webJarModule.add(module.getModuleChoice().getWeb().getWebUri().getContent());
      }
    }
  }

  /**
   * Builds protocols list from protocol.xml
   * @param is InputStream
   */
  public void buildProtocol(InputStream is) {
    Protocols prtls;
    try {
      prtls = Protocols.unmarshal(new InputStreamReader(is));
      // A missing or empty protocol list sets protocols to null rather than to an empty list, so
      // readers of protocols must test for null.
      if (prtls != null && prtls.getProtocolCount() > 0) {
        protocols = new ArrayList();
        for (int i = 0; i < prtls.getProtocolCount(); i++) {
          Protocol prot = prtls.getProtocol(i);
          ProtocolParser target = new ProtocolParser();
          target.setName(prot.getName().getContent());
          // The port must fit a signed short: "8080" gives 8080, but "40000" throws
          // NumberFormatException, which is wrapped into the RuntimeException below.
          target.setPort(Short.parseShort(prot.getPort().getContent()));
          protocols.add(target);
        }
      }
      else {
        protocols = null;
      }

    } catch (Exception e) {
      throw new RuntimeException("Parsing protocol.xml failed. ", e);
    }
  }

  /**
   * Builds the pkuas-ejb objects
   * @param moduleName String
   * @param is InputStream
   */
  public void buildPkuas(String moduleName, InputStream is) {
    try {
      Pkuas t_pkuas = Pkuas.unmarshal(new InputStreamReader(is));
      // A second call with the same module name replaces the earlier descriptor.
      pkuasMap.put(moduleName, t_pkuas);
    } catch (Exception e) {
      throw new RuntimeException("Parsing pkuas-ejb.xml failed. ", e);
    }
  }


  /**
   * Builds the ejb-jar objects
   * @param moduleName String
   * @param is InputStream
   */
  public void buildEjbJar(String moduleName, InputStream is) {
    try {
      EjbJar t_ejbjar = EjbJar.unmarshal(new InputStreamReader(is));
      // As with buildPkuas, the module name is the key that later lookups and buildComponents use.
      ejbJarMap.put(moduleName, t_ejbjar);
    } catch (Exception e) {
      throw new RuntimeException("Parsing ejb-jar.xml failed. ", e);
    }
  }

  /**
   * Builds the component objects
   */
  public void buildComponents() {
    // Needs buildApplication and buildPkuas to have run for each ejb module; a module with no
    // pkuas entry yields null here and the inner loop throws NullPointerException.
    for (Iterator it = this.getEjbJarModule().iterator(); it.hasNext(); ) {
      String moduleName = (String) it.next();
      Pkuas t_pkuas = (Pkuas) pkuasMap.get(moduleName);
      for (int i = 0; i < t_pkuas.getEnterpriseBeans().getEjbCount(); i++) {
        Ejb ejb = t_pkuas.getEnterpriseBeans().getEjb(i);
        String ejbName = ejb.getEjbName().getContent();
        String ejbType = ejb.getEjbType().getContent();
        BeanDeploymentInfo bdi = null;
        // The type text is compared exactly, so "Session", "Entity" and "MessageDriven" choose the
        // three metadata classes.
        if (ejbType.equals("Session")) {
          bdi = new SessionMetaDataImpl(this, moduleName, ejbName);
        }
        else if (ejbType.equals("Entity")) {
          bdi = new EntityMetaDataImpl(this, moduleName, ejbName);
        }
        else if (ejbType.equals("MessageDriven")) {
          bdi = new MessageDrivenMetaDataImpl(this, moduleName, ejbName);
        }
        componentList.add(bdi);
      }
    }
  }

  /**
   * Builds the web component objects
   */
  public void buildWebComponents() {
    // Reads web modules from application.xml directly, so buildApplication must have run first.
    for (int i = 0; i < application.getModuleCount(); i++) {
      Module module = application.getModule(i);
      if (module.getModuleChoice().getWeb() != null) {
        WebMetaData wmd = new WebMetaData(this);
        wmd.setWebURI(module.getModuleChoice().getWeb().getWebUri().getContent());
        wmd.setContextRoot(module.getModuleChoice().getWeb().getContextRoot().getContent());
        String moduleName = module.getModuleChoice().getWeb().getWebUri().getContent();
        // For appPath /apps/a and web-uri shop.war, from is /apps/a/shop.war and to is
        // /apps/a/shop-web; the last four characters are dropped, so the uri must be at least four
        // characters long.
        String from = new StringBuffer().append(appPath).append(File.separator).append(moduleName).toString();
        /*remove .war and then add -web as the directory name */
        String to = new StringBuffer().append(from.substring(0, from.length() - 4)).append("-web").toString();

        //load pkuas-web.xml file
        File t_webLib = new File(to, "WEB-INF");
        File pkuaswebFile = new File(t_webLib, "pkuas-web.xml");
        // Without a pkuas-web.xml the module is still registered, just with no resource mappings.
        if (pkuaswebFile.exists()) {
          try {
            PkuasWeb pkuasweb = PkuasWeb.unmarshal(new FileReader(pkuaswebFile.getAbsolutePath()));
            int j = 0;
            for (; j < pkuasweb.getResourceRefCount(); j++) {
              ResourceRef resRef = pkuasweb.getResourceRef(j);
              ResourceRefMetaData metadata = new ResourceRefMetaData();
              metadata.setName(resRef.getResRefName().getContent());
              // The res-ref-name serves as both the name and the reference key under which the
              // mapping is stored.
              metadata.setRefName(resRef.getResRefName().getContent());
              metadata.setType(resRef.getResType().getContent());
              metadata.setPrincipal_name(resRef.getPrincipalName().getContent());
              metadata.setPrincipal_password(resRef.getPrincipalPassword().getContent());
              wmd.addResRefMapping(metadata.getRefName(), metadata);
            }

            for (j = 0; j < pkuasweb.getResourceEnvRefCount(); j++) {
              ResourceEnvRef resEnvRef = pkuasweb.getResourceEnvRef(j);
              ResourceEnvRefMetaData metadata = new ResourceEnvRefMetaData();
              // For environment references the bound name is the JNDI name, while the reference
              // name is the map key.
              metadata.setName(resEnvRef.getJndiName().getContent());
              metadata.setRefName(resEnvRef.getResourceEnvRefName().getContent());
              metadata.setType(resEnvRef.getResourceEnvRefType().getContent());
              wmd.addResEnvRefMapping(metadata.getRefName(), metadata);
            }

          } catch (Exception e) {
            // A parse failure is only printed; mappings added before the failure stay, and the
            // module is still registered below.
            e.printStackTrace();
          }
        }
        this.addWeb(wmd);
      }
    }
  }

  public void addWeb(WebMetaData wmd) {
    webCompList.add(wmd);
  }

  public boolean hasEjbJar() {
    // True once at least one pkuas-ejb.xml has been built.
    return !(pkuasMap == null || pkuasMap.isEmpty());
  }

  public boolean hasWebJar() {
    return !(webJarMap == null || webJarMap.isEmpty());
  }

  public Pkuas getPkuas(String key) {
    return (Pkuas) pkuasMap.get(key);
  }

  public EjbJar getEjbJar(String key) {
    return (EjbJar) ejbJarMap.get(key);
  }

  public int getEjbJarCount() throws DeploymentException {
    // Fails first if the descriptor counts disagree, so the count returned is one that all three
    // sources share.
    assertEqual();
    return pkuasMap.size();
  }

  public int getWebJarCount() {
    return webJarMap.size();
  }

  public void assertEqual() throws DeploymentException {
    // Counts the ejb modules of application.xml against the two ejb descriptor
    // maps.
    if (ejbJarModule.size()==pkuasMap.size() && pkuasMap.size()==ejbJarMap.size()) {
        return;
    }
    else
      throw new DeploymentException("EJB Component mismatch: the application has different amount of ejb-jar.xml with that of pkuas-ejb.xml");
  }

  public Application getApplication() {
   return application;
 }

 public void setApplication(Application application) {
  this.application = application;
 }

 public HashMap getEjbJarMap() {
  return ejbJarMap;
 }

 public void setEjbJarMap(HashMap ejbJarMap) {
  this.ejbJarMap = ejbJarMap;
 }

 public HashMap getPkuasMap() {
   return pkuasMap;
 }

 public void setPkuasMap(HashMap pkuasMap) {
  this.pkuasMap = pkuasMap;
 }

  public HashMap getWebJarMap() {
    return webJarMap;
  }

  public void setWebJarMap(HashMap webJarMap) {
    this.webJarMap = webJarMap;
  }

  /**
   * in ejb-jar.xml
   * @param module String
   * @param ejbName String
   * @return EnterpriseBeansItem
   */
  public EnterpriseBeansItem getEnterpriseBean(String module, String ejbName) {
    // The module must have an ejb-jar.xml entry, or ejbJar is null and the loop throws.
    EjbJar ejbJar = this.getEjbJar(module);
    for (int i = 0; i < ejbJar.getEnterpriseBeans().getEnterpriseBeansItemCount(); i++) {
      EnterpriseBeansItem item = ejbJar.getEnterpriseBeans().getEnterpriseBeansItem(i);
      // Each item holds one of three bean kinds, and the name is read from whichever is present;
      // the first item whose ejb-name matches is returned, or null if none does.
      if (item.getChoiceValue() instanceof Session) {
        if (item.getSession().getEjbName().getContent().equals(ejbName)) {
          return item;
        }
      }
      else if (item.getChoiceValue() instanceof Entity) {
        if (item.getEntity().getEjbName().getContent().equals(ejbName)) {
          return item;
        }
      }
      else if (item.getChoiceValue() instanceof MessageDriven) {
        if (item.getMessageDriven().getEjbName().getContent().equals(ejbName)) {
          return item;
        }
      }
    }

    return null;
  }

  /**
   * in pkuas-ejb.xml
   * @param module String
   * @param ejbName String
   * @return Ejb
   */
  public Ejb getPkuasEjb(String module, String ejbName) {
    // Scans pkuas-ejb.xml of the given module and returns the first ejb whose name matches, or
    // null; the module must have been built.
    Pkuas pkuas = this.getPkuas(module);
    for (int i = 0; i < pkuas.getEnterpriseBeans().getEjbCount(); i++) {
      Ejb ejb = pkuas.getEnterpriseBeans().getEjb(i);
      if (ejb.getEjbName().getContent().equals(ejbName)) {
        return ejb;
      }
    }
    return null;
  }
}
