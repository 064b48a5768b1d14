/*
 * Writes one bean's `<entity>` element of an EJB deployment descriptor, taking every value from
 * the metadata held by the CMPGenerator it is given, and declares the bean with bean-managed
 * persistence and an ejb-class name ending in "_CMP". The constructor only stores the writer and
 * generator. generateEJBXML then emits the names, interfaces, persistence data, each reference
 * list, the security identity and the resource references in a fixed order. Indentation lives in
 * the shared IndentingWriter, so every pI in the method is matched by a pO, leaving the writer at
 * the level it had on entry. A configured JNDI name whose home class lookup throws
 * NullPointerException is reported as a DeploymentException.
 */
package pku.as.cmp;

import java.io.IOException;
import java.util.Iterator;

import pku.as.metadata.DeploymentException;

import sun.rmi.rmic.IndentingWriter;

public class BMPXMLGenerator {


    /**
     * The following are key members of the class
     */
    IndentingWriter writer = null; //The writer to write to the files
    /**
     * generateEJBXML reads all bean data through beanPF.myMetaData, so this generator and its
     * metadata must be set before that call.
     */
    CMPGenerator beanPF = null;    //The bean I am generating for in this object
    
    /**
     * Only keeps references; nothing is written until generateEJBXML runs, and null arguments are
     * accepted here without complaint.
     */
    public BMPXMLGenerator(IndentingWriter writer, CMPGenerator bpf)
    {
        try {
            this.writer=writer;
            beanPF=bpf;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes into whatever the writer is already producing, so the caller supplies the surrounding
     * elements; on a DeploymentException the output already written for this entity stays in the
     * writer.
     */
    public void generateEJBXML() throws IOException,DeploymentException
    {
                    // Two pI calls place `<entity>` two levels deeper than the caller's level and
                    // two more indent its children; the pO pairs at the end undo all four.
                    writer.pI();
                    writer.pI();
                    writer.pln("<entity>");
                    writer.pI();
                    writer.pI();
                    writer.p("<display-name>");
                    // The display-name element is always written and is left empty when the
                    // metadata has no display name.
                    if (beanPF.myMetaData.ejbDisplayName!=null)
                    {
                        writer.p(beanPF.myMetaData.ejbDisplayName);
                    }
                    writer.p("</display-name>");
                    writer.pln();
                    writer.p("<ejb-name>");
                    writer.p(beanPF.myMetaData.getEjbName());
                    writer.p("</ejb-name>");
                    writer.pln();
                    // The local-home and local pair is written only when a local JNDI name is
                    // configured.
                    if (beanPF.myMetaData.getLocalJNDIName()!=null)
                    {
                        writer.p("<local-home>");
                        // A NullPointerException while fetching the local home class is turned
                        // into a DeploymentException naming the local JNDI name, after
                        // `<local-home>` has already been written.
                        try {
                        writer.p(beanPF.myMetaData.getLocalHomeClass());
                        }
                        catch(NullPointerException ne) {
                            throw new DeploymentException("local_jndi_name: "+beanPF.myMetaData.getLocalJNDIName()
                                                          +" has not local home interface,pls check your pkuas.xml.");
                        }
                        writer.p("</local-home>");
                        writer.pln();
                        writer.p("<local>");
                        writer.p(beanPF.myMetaData.getLocalClass());
                        writer.p("</local>"); writer.pln();
                    }
                    // The home and remote pair follows the same rule, keyed on the remote JNDI
                    // name.
                    if (beanPF.myMetaData.getJNDIName()!=null)
                    {
                        writer.p("<home>");
                        try {
                            writer.p(beanPF.myMetaData.getHomeClass());
                        }
                        catch(NullPointerException ne) {
                            throw new DeploymentException("jndi_name: "+beanPF.myMetaData.getJNDIName()
                                                          +" has not home interface,pls check your pkuas.xml.");
                        }
                        writer.p("</home>"); writer.pln();
                        writer.p("<remote>");
                        writer.p(beanPF.myMetaData.getRemoteClass());
                        writer.p("</remote>"); writer.pln();
                    }
                    writer.p("<ejb-class>");
                    // The class name gets "_CMP" appended, e.g. "com.x.AccountBean" becomes
                    // "com.x.AccountBean_CMP".
                    writer.p(beanPF.myMetaData.getEjbClass()+"_CMP");
                    writer.p("</ejb-class>"); writer.pln();
                    writer.pln("<persistence-type>Bean</persistence-type>");
                   writer.pln();
                    writer.p("<prim-key-class>");
                    writer.p(beanPF.myMetaData.getPrimKeyClass());
                    writer.p("</prim-key-class>"); writer.pln();

                    // Reentrant is written only when the metadata holds a value, and it is copied
                    // as given.
                    String reentrant=beanPF.myMetaData.getReentrant();
                    if (reentrant!=null)
                        writer.pln("<reentrant>"+reentrant+"</reentrant>");
                    // Each entry of ejbRefs becomes an ejb-local-ref element; ejb-link is
                    // optional.
                    for(Iterator iterAllField=beanPF.myMetaData.ejbRefs.iterator();
                        iterAllField.hasNext(); ) {
                       CMPBeanMetaData.EJBRefStru ejbLocalRef=
                            (CMPBeanMetaData.EJBRefStru)iterAllField.next();
                        writer.pln("<ejb-local-ref>"); writer.pI();
                        writer.pI();
                        writer.pln("<ejb-ref-name>"
                                  + ejbLocalRef.ejbRefName
                                  + "</ejb-ref-name>");
                        writer.pln("<ejb-ref-type>"
                                  + ejbLocalRef.ejbRefType
                                  + "</ejb-ref-type>");
                        writer.pln("<local-home>"
                                  + ejbLocalRef.localHome
                                  + "</local-home>");
                        writer.pln("<local>" + ejbLocalRef.local +
                                   "</local>");
                        // The if covers only the ejb-link line, so the two pO calls after it run
                        // for every reference and keep the indentation balanced.
                        if (ejbLocalRef.ejbLink != null)
                            writer.pln("<ejb-link>" + ejbLocalRef.ejbLink +
                                   "</ejb-link>"); writer.pO(); writer.pO();
                        writer.pln("</ejb-local-ref>");
                    }
                    // Each entry of ejbRemoteRefs becomes an ejb-ref element with home and remote
                    // interfaces; ejb-link is optional.
                    for(Iterator iterAllField=beanPF.myMetaData.ejbRemoteRefs.iterator();
                        iterAllField.hasNext(); ) {
                        CMPBeanMetaData.EJBRemoteRefStru ejbRef=(CMPBeanMetaData.EJBRemoteRefStru)iterAllField.next();
                        writer.pln("<ejb-ref>"); writer.pI();
                        writer.pI();
                        writer.pln("<ejb-ref-name>"
                                  +ejbRef.ejbRefName+"</ejb-ref-name>");
                        writer.pln("<ejb-ref-type>"
                                  +ejbRef.ejbRefType+"</ejb-ref-type>");
                        writer.pln("<home>"+ejbRef.remoteHome+"</home>");
                        writer.pln("<remote>"+ejbRef.remote+"</remote>");
                        if (ejbRef.ejbLink != null)
                            writer.pln("<ejb-link>"+ejbRef.ejbLink+"</ejb-link>");
                        writer.pO(); writer.pO();
                        writer.pln("</ejb-ref>");
                    }
                    // Each env entry is written with its name and type; env-entry-value is left
                    // out when the value is null.
                    for(Iterator iterAllField=beanPF.myMetaData.ejbEnvEntries.iterator();
                        iterAllField.hasNext(); ) {
                        CMPBeanMetaData.EjbEnvEntryStru ejbEnvEntryStru=
                            (CMPBeanMetaData.EjbEnvEntryStru)iterAllField.next();
                        writer.pln("<env-entry>"); writer.pI();
                        writer.pI();
                        writer.pln("<env-entry-name>"
                                  +ejbEnvEntryStru.entryName+"</env-entry-name>");
                        writer.pln("<env-entry-type>"
                                  +ejbEnvEntryStru.entryType+"</env-entry-type>");
                        if (ejbEnvEntryStru.entryValue!=null)
                            writer.pln("<env-entry-value>"
                                      +ejbEnvEntryStru.entryValue+"</env-entry-value>");
                        writer.pO(); writer.pO();
                        writer.pln("</env-entry>");
                    }
                    // Each security role ref gets a role-name; role-link is optional.
                    for(Iterator iterAllField=beanPF.myMetaData.ejbSecurityRoleRefs.iterator();
                        iterAllField.hasNext(); ) {
                        CMPBeanMetaData.EjbSecurityRoleRefStru ejbSecurityRoleRefStru=
                            (CMPBeanMetaData.EjbSecurityRoleRefStru)iterAllField.next();
                        writer.pln("<security-role-ref>"); writer.pI();
                        writer.pI();
                        // As with ejb-link, the pO pair on this line runs whether or not role-link
                        // is written.
                        writer.pln("<role-name>"
                                  +ejbSecurityRoleRefStru.roleName+"</role-name>"); if (ejbSecurityRoleRefStru.roleLink!=null)
                            writer.pln("<role-link>" + ejbSecurityRoleRefStru.roleLink +
                                       "</role-link>"); writer.pO(); writer.pO();
                        writer.pln("</security-role-ref>");
                    }
                    //<security-identity>
                    if (beanPF.myMetaData.useCallerIdentity!=null &&
                        beanPF.myMetaData.useCallerIdentity.equals("Yes"))
                    {
                        // Only the exact, case-sensitive string "Yes" selects use-caller-identity.
                        writer.pln("<security-identity>"); writer.pI();
                        writer.pI();
                        writer.pln("<use-caller-identity/>"); writer.pO(); writer.pO();
                        writer.pln("</security-identity>");
                    }
                    // This check is independent of the one above, so a bean with both settings
                    // gets two security-identity elements.
                    if (beanPF.myMetaData.runAs!=null)
                    {
                        writer.pln("<security-identity>"); writer.pI();
                        writer.pI();
                        writer.pln("<run-as>"+ "<role-name>"+beanPF.myMetaData.runAs+"</role-name>"+
                                      "</run-as>"); writer.pO(); writer.pO();
                        writer.pln("</security-identity>");

                    }
                    //<resource-ref>
                    for(Iterator iterAllField=beanPF.myMetaData.ejbResRefs.iterator();
                        iterAllField.hasNext(); ) {
                        // Each resource ref is written with its name, type and auth;
                        // res-sharing-scope only when set, with the pO pair again outside the if.
                        CMPBeanMetaData.EJBResRefStru ejbResRefStru=
                            (CMPBeanMetaData.EJBResRefStru)iterAllField.next();
                        writer.pln("<resource-ref>"); writer.pI();
                        writer.pI();
                        writer.pln("<res-ref-name>"
                                  +ejbResRefStru.resRefName+"</res-ref-name>");
                        writer.pln("<res-type>"
                                  +ejbResRefStru.resRefType+"</res-type>");
                        writer.pln("<res-auth>"
                                  +ejbResRefStru.resAuth+"</res-auth>");
                        if (ejbResRefStru.resSharingScope!=null)
                            writer.pln("<res-sharing-scope>"
                                      +ejbResRefStru.resSharingScope+"</res-sharing-scope>"); writer.pO(); writer.pO();
                        writer.pln("</resource-ref>");
                    }
                    //<resource-env-ref>
                    for(Iterator iterAllField=beanPF.myMetaData.ejbResEnvRef.iterator();
                        iterAllField.hasNext(); ) {
                        // Each resource-env ref has just a name and a type.
                        CMPBeanMetaData.EjbResEnvRefStru ejbResEnvRefStru=
                            (CMPBeanMetaData.EjbResEnvRefStru)iterAllField.next();
                        writer.pln("<resource-env-ref>"); writer.pI();
                        writer.pI();
                        writer.pln("<resource-env-ref-name>"
                                  +ejbResEnvRefStru.resEnvRefName+"</resource-env-ref-name>");
                        writer.pln("<resource-env-ref-type>"
                                  +ejbResEnvRefStru.resEnvRefType+"</resource-env-ref-type>"); writer.pO();
                                   writer.pO();
                        writer.pln("</resource-env-ref>");
                    }
                    // This pO pair undoes the two pI calls made after `<entity>`; the final pair
                    // undoes the two made before it.
                    writer.pO(); writer.pO();
                    writer.pln("</entity>");
                    writer.pO(); writer.pO(); writer.pln();
    }


}
