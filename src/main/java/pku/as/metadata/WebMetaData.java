package pku.as.metadata;

import java.util.HashMap;
import java.util.Map;

/**
 * Metadata of one web module of an application: its war name (web-uri), context root and the
 * resource references of its pkuas-web.xml, keyed by reference name.
 */
public class WebMetaData {
  private ApplicationInfo appInfo = null;
  private String webURI = null;
  private String contextRoot = null;
  /**
   * Both maps are keyed by reference name, so a later entry with the same name replaces the
   * earlier one.
   */
  private HashMap resRefMapping = new HashMap();
  private HashMap resEnvRefMapping = new HashMap();

  public WebMetaData(ApplicationInfo appInfo) {
    this.appInfo = appInfo;
  }

  public ApplicationInfo getAppInfo() {
    return appInfo;
  }

  public String getWebURI() {
    return webURI;
  }

  public void setWebURI(String webURI) {
    this.webURI = webURI;
  }

  public String getContextRoot() {
    return contextRoot;
  }

  public void setContextRoot(String contextRoot) {
    this.contextRoot = contextRoot;
  }

  public void addResRefMapping(String refName, ResourceRefMetaData ref) {
    resRefMapping.put(refName, ref);
  }

  public void addResEnvRefMapping(String refName, ResourceEnvRefMetaData ref) {
    resEnvRefMapping.put(refName, ref);
  }

  /**
   * Returns the map itself, not a copy, so changes a caller makes are seen by this module.
   */
  public Map getResRefMapping() {
    return resRefMapping;
  }
}
