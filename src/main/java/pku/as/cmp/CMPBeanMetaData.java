/*
 * Gathers deployment metadata for one container-managed entity bean. DOM elements from
 * ejb-jar.xml, the server descriptor and database.xml fill its string fields and lists of small
 * inner records. Reflection over the bean's compiled classes under the application directory
 * supplies field, key, finder and create-method types. Call order matters: ejbName and ejbClass
 * come before any parsing, and CMP and CMR fields come before setTable fills their columns and
 * relation tables. Static maps keyed by the jar's simple name share relation mappings and database
 * type between beans, and static helpers scan every bean registered in CMPGenerator.
 */
package pku.as.cmp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pku.as.metadata.DeploymentException;

import sun.rmi.rmic.IndentingWriter;

/**
 * One instance per bean, tied to the CMPGenerator given to the constructor, whose ejbJarSimpleName
 * names the directory under appDirectory that the bean's class files are loaded from. The inner
 * record classes are non-static, so each record is bound to the instance that created it.
 */
public class CMPBeanMetaData
{
    /**
     * Shared by all beans: it becomes true once any CMP getter of any bean returns
     * java.lang.Object, and nothing in this class sets it back to false.
     */
    public static boolean haveBlobCMP = false;
    static ArrayList fkRelation = null;

    /**
     * One CMP field: name from the descriptor's field-name, type from the return type of the
     * matching public getter of the bean class, dbName from database.xml's db-field-name;
     * getCMPFields leaves out records whose hasInnerCmps is true.
     */
    class CmpStru
    {
        public boolean hasInnerCmps = false;
        public String name;
        public String type;
        public String dbName;
        public CmpStru()
        {
            hasInnerCmps = false;
        }
        public String toString()
        {
            return "NAME : "+name+", TYPE : "+type+", DBNAME : " + dbName;
        }
    }
    /**
     * One primary-key field: for a simple key the primkey-field name and the key class, for a
     * compound key a declared field of the key class with its type as a plain class name;
     * getKeyFieldDBName appends a role suffix to dbname.
     */
    class KeyStru
    {
        public String name;
        public String type;
        public String dbname; //--cmp field's db name

        public String toString()
        {
            return "NAME : "+name + " , TYPE : " + type+" , DBName : " + dbname;
        }
    }
    /**
     * One relationship field as seen from this bean: the source side is the role that names this
     * bean and declares the cmr-field, the target side is the other role of the same ejb-relation.
     * setCMRFields fills names, type, roles and multiplicities, findCMRStruTargetPart the target
     * part, and setTable the relation table, fkType and FKTable.
     */
    class CmrStru
    {
        public String sourceEJB_name;
        public String name;
        public String type; 
        public String sourceMultiple; //:One or Many
        public String targetMultiple; //:One or Many
        public boolean cascade = false;
        public String targetEJB_name;
        public String fkType; //FK or RT
        public String FKTable;
            //if foreign key, provide a table name
        public String targetEJBLocalRefName;
        /**
         * Set by setTable from relation-table-name; it stays null when no relation-table entry
         * matched, and getUniquePrefix then throws for this field.
         */
        public String relation_Table_name;
        public String sourceRole;
        public String targetRole;
        public String ejb_relation_name;
        /**
         * Only set for a relation of this bean with itself where both roles declare the same
         * cmr-field name: the role whose name sorts first keeps false, the other gets true, and
         * getKeyFieldDBName then builds the column suffix from the target role.
         */
        public boolean notNeedCmr = false;
        /**
         * True under the same condition as notNeedCmr, for both roles of that relation.
         */
        public boolean sameCmrName = false;
    
        public String toString()
        {
            return "name:" + name + "  ,type:" + type 
                + " ,sourceMultiple:" + sourceMultiple 
                + " ,targetMultiple:" + targetMultiple
                + " ,sourceRole:" + sourceRole
                + " ,targetRole:" + targetRole
                + " ,cascade-delete:" + cascade
                + " ,targetEJB_name:" + targetEJB_name
                + " ,targetEJBLocalRefName:" + targetEJBLocalRefName
                + " ,relation_Table_name:" 
                + " ,fkType: " + fkType
                + relation_Table_name;
        }
    }
    /**
     * One finder query: method name with spaces removed, parameter type names in descriptor order,
     * the EJB-QL text and the return type found on the local or remote home interface.
     */
    class FindStru
    {
        public String methodName;
        public ArrayList parameters;
        public String ejb_query;
        public String sql;
        public String returnType;
        public ArrayList paramOrder;
        public String toString()
        {
            
            return "methodName:" + methodName
                +" ,query:" + ejb_query 
                +" ,returnType:" + returnType 
                + " ,parameters:" + parameters.toString() ;
        }
    
    }

    /**
     * One ejbSelect query; returnType comes from the bean class method of that name, and
     * result_type_mapping is "Local" or "Remote", "Local" when the descriptor leaves it out.
     */
    class SelectStru
    {
        public String methodName;
        public ArrayList parameters;
        public String ejb_query;
        public String sql;
        public String returnType;
        public String resultBeanName;
        public String resultFieldDBName;
            // A field in the result table
        public String resultCmpFieldName;
            // A field name of the resultBean
        public String result_type_mapping;
        public ArrayList paramOrder;
        public String toString()
        {
            
            return "methodName:" + methodName
                +" ,query:" + ejb_query 
                +" ,returnType:" + returnType 
                + " ,parameters:" + parameters.toString() 
                + " ,resultBeanName:" + resultBeanName 
                + " ,resultFieldDBName:" + resultFieldDBName 
                + " result_type_mapping:" + result_type_mapping;
        }
    }
    /**
     * Entry of an ejb-local-ref element; of its children only ejb-link is read as optional.
     */
    class EJBRefStru 
    {
        public String ejbRefName;
        public String ejbRefType;
        public String localHome;
        public String local;
        public String ejbLink;
        
        public String toString()
        {
            return "ejbRefName:" + ejbRefName
                + " ,ejbRefType:" + ejbRefType 
                + " ,localHome:" + localHome 
                + " ,local:"  + local
                + " ,ejbLink:" + ejbLink;
        }
    }
    /**
     * Entry of an ejb-ref element, holding the remote home and remote interface names.
     */
    class EJBRemoteRefStru 
    {
        public String ejbRefName;
        public String ejbRefType;
        public String remoteHome;
        public String remote;
        public String ejbLink;
        
        public String toString()
        {
            return "ejbRefName:" + ejbRefName
                + " ,ejbRefType:" + ejbRefType 
                + " ,remoteHome:" + remoteHome 
                + " ,remote:"  + remote
                + " ,ejbLink:" + ejbLink;
        }
    
    }
    /**
     * Entry of a resource-ref element; resSharingScope stays null when no res-sharing-scope is
     * given.
     */
    class EJBResRefStru 
    {
        public String resRefName;
        public String resRefType;
        public String resAuth;
        public String resSharingScope;
        
        public String toString()
        {
            return "resRefName:" + resRefName
                + " ,resRefType:" + resRefType 
                + " ,resAuth:" + resAuth
                + " ,resSharingScope:"  + resSharingScope;
        }
    }
    /**
     * Entry of a security-role-ref element; roleLink comes from an optional child.
     */
    class EjbSecurityRoleRefStru 
    {
        public String roleName;
        public String roleLink;
        
        public String toString()
        {
            return "roleName:" + roleName
                + " ,roleLink:" + roleLink;
        }
    
    
    }
    /**
     * Entry of a resource-env-ref element with its name and type.
     */
    class EjbResEnvRefStru
    {
        public String resEnvRefName;
        public String resEnvRefType;
        public String toString()
        {
            return "resEnvRefName:" + resEnvRefName
                + " ,resEnvRefType:" + resEnvRefType;
        }
    }
    /**
     * Entry of an env-entry element; entryValue comes from an optional child.
     */
    class EjbEnvEntryStru
    {
        public String entryName;
        public String entryType;
        public String entryValue;
        public String toString()
        {
            return "entryName:" + entryName
                + " ,entryType:" + entryType
                + " ,entryValue:" + entryValue;
        }
    }
    String ejbName;
    String localJNDIName;
    String JNDIName;
    String localHomeClass;
    String localClass;
    String ejbClass;
    String ejbDisplayName;
    /**
     * Stored as the descriptor's text; setpersistence_type refuses null.
     */
    String persistence_type;
    String primkey_field; // this can exist or not
    String prim_key_class; // key type for CMP 1.1 or key field type for CMP2.0
    /**
     * Required by setAbstractSchemaName; getUniquePrefix also checks it against candidate
     * prefixes.
     */
    String abstractSchemaName;
    /**
     * Name of the bean class field whose type is javax.ejb.EntityContext; it keeps the
     * constructor's "init_ctx" when the class declares no such field.
     */
    String entityContext;
    /**
     * True when no primkey-field was given, meaning the key class itself carries the key fields.
     */
    boolean isCompoundKey;
    String reentrant;
    /**
     * The refname and reftype attributes of this bean's module in database.xml; setTable requires
     * both.
     */
    String data_res_ref_name;
    String data_res_type;
    /**
     * Package part of the class name given to setPackageName, without the class's own name.
     */
    String packageName;
    String homeClass;
    String remoteClass;
    String tableName;
    /**
     * Every CmpStru in descriptor order; getCMPFields returns a filtered copy, while log prints
     * this raw list.
     */
    Collection cmp_field;
    /**
     * Filled once by parseClassAndGetKEY_FieldType when setPrimKeyClass runs.
     */
    Collection key_field;
    /**
     * CmrStru records from setCMRFields, including both records of a relation of this bean with
     * itself.
     */
    Collection cmr_field;
    Collection findQuery;
    Collection selectQuery;
    /**
     * Distinct ejbCreate signatures, compared by name and parameter type names; postCreateMethods
     * keeps every ejbPostCreate found, without that check.
     */
    Collection createMethods; 
    Collection postCreateMethods; 
    /**
     * Records from ejb-local-ref elements; ejbRemoteRefs holds those from ejb-ref elements.
     */
    Collection ejbRefs;
    Collection ejbRemoteRefs;
    Collection ejbEnvEntries;
    Collection ejbSecurityRoleRefs;
    Collection ejbResRefs;
    Collection ejbResEnvRef;
    /**
     * Set when a local home or remote home class name is given; setFindOrSelectMethod loads those
     * interfaces only when the matching flag is set.
     */
    boolean hasLocal;
    boolean hasRemote;
    /**
     * Supplies ejbJarSimpleName, the directory under appDirectory where this bean's class files
     * lie.
     */
    CMPGenerator cmpg;
    /**
     * True after a key class of java.lang.Object was replaced by a generated key class.
     */
    boolean isAutoPK;

    /**
     * "Yes" when the security-identity contains use-caller-identity, otherwise null.
     */
    public String useCallerIdentity;
    /**
     * Role name taken from the first run-as element of the security-identity, otherwise null.
     */
    public String runAs;

    /**
     * Every string starts null, every list empty and both interface flags false, so a getter
     * called before its setter returns null rather than failing.
     */
    public CMPBeanMetaData(CMPGenerator cmpg)
    {
        this.cmpg = cmpg;
        this.ejbName = null;
        this.localJNDIName = null;
        this.JNDIName = null;
        this.localHomeClass = null;
        this.localClass = null;
        this.ejbClass = null;
        this.ejbDisplayName = null;
        this.persistence_type = null;
        this.primkey_field = null;
        this.prim_key_class = null;
        this.isCompoundKey = false;
        this.abstractSchemaName = null;
        this.reentrant = null;
        this.data_res_ref_name = null;
        this.data_res_type = null;
        this.packageName = null;
        this.homeClass = null;
        this.remoteClass = null;
        this.tableName = null;
        this.useCallerIdentity = null;
        this.runAs = null;
        this.cmp_field = new ArrayList();
        this.key_field = new ArrayList();
        this.entityContext = "init_ctx";
        this.cmr_field = new ArrayList();
        this.findQuery = new ArrayList();
        this.selectQuery = new ArrayList();
        postCreateMethods = new ArrayList();
        createMethods = new ArrayList();
        ejbRefs = new ArrayList();
        ejbRemoteRefs = new ArrayList();
        ejbEnvEntries = new ArrayList();
        ejbSecurityRoleRefs = new ArrayList();
        ejbResRefs = new ArrayList();
        ejbResEnvRef = new ArrayList();
        isAutoPK = false;
        hasLocal = false;
        hasRemote = false;
    }

    /**
     * Sets the name used in every error message and matched against ejb-name elements in all
     * descriptors; null is refused with DeploymentException, so this call comes first.
     */
    public void setEjbName(String t_String) throws DeploymentException
    {
        if (t_String != null)
            ejbName = t_String;
        else
            throw new DeploymentException("EJB name is null !");
    }

    /**
     * The bean class name is used to build every class-file path below, so a null is refused at
     * once.
     */
    public void setEjbClass(String t_String) throws DeploymentException
    {
        if (t_String != null)
            ejbClass = t_String;
        else
            throw new DeploymentException("error for : "+getEjbName()+" not set ejb class in ejb-jar.xml!");
    }

    /**
     * Null is refused; the value itself is kept as text and not checked here.
     */
    public void setpersistence_type(String t_String) throws DeploymentException
    {
        if (t_String != null)
            persistence_type = t_String;
        else
            throw new DeploymentException("error for : "+getEjbName()+" not set ejb persistence_type in ejb-jar.xml!");
    }

    /**
     * A null field name means a compound key: setprimkey_field(null) sets isCompoundKey true,
     * setprimkey_field("id") sets it false. This must run before setPrimKeyClass, which branches
     * on that flag.
     */
    public void setprimkey_field(String t_String)
    {
        primkey_field = t_String;
        if (t_String == null)
        {
            setIsCompoundKey(true);
        }
        else
            setIsCompoundKey(false);
    }

    /**
     * Stores the key class and at once fills key_field, so ejbClass, the compound-key flag and,
     * for compound keys, the CMP fields must already be set. A null class throws before any
     * parsing happens.
     */
    public void setPrimKeyClass(String t_String, String appDirectory) throws DeploymentException
    {
        if (t_String != null)
            prim_key_class = t_String;
        else
            throw new DeploymentException("error for : "+getEjbName()+" not set ejb prim-class in ejb-jar.xml!");
        // Runs after the assignment so the parser sees the new key class.
        parseClassAndGetKEY_FieldType(appDirectory);
    }

    public void setIsCompoundKey(boolean t_bool)
    {
        isCompoundKey = t_bool;
    }

    /**
     * Null is refused; the value feeds the collision checks of getUniquePrefix.
     */
    public void setAbstractSchemaName(String t_String) throws DeploymentException
    {
        if (t_String != null)
            abstractSchemaName = t_String;
        else
            throw new DeploymentException("no AbstractSchemaName is set in ejb-jar.xml of "+ejbName);
    }

    /**
     * Kept as the descriptor's text; only null is refused.
     */
    public void setReentrant(String t_String) throws DeploymentException
    {
        if (t_String != null)
            reentrant = t_String;
        else
            throw new DeploymentException("no reentrant is set in ejb-jar.xml of "+ejbName);
    }

    public void setEjbDisplayName(String t_String)
    {
        ejbDisplayName = t_String;
    }
    
    /**
     * Only a non-null name sets hasLocal; a later call with null clears the name but leaves the
     * flag true.
     */
    public void setLocalHomeClass(String t_String)
    {
        localHomeClass = t_String;
        if (localHomeClass != null)
            hasLocal = true;
    }
    
    /**
     * The local interface name does not touch hasLocal; only the local home name does.
     */
    public void setLocalClass(String t_String)
    {
        localClass = t_String;
    }

    /**
     * Only a non-null name sets hasRemote; a later null leaves the flag as it was.
     */
    public void setHomeClass(String t_String)
    {
        homeClass = t_String;
        if (homeClass != null)
            hasRemote = true;
    }
    
    public void setRemoteClass(String t_String)
    {
        remoteClass = t_String;
    }

    /**
     * Keeps the text before the last dot: "p.q.OrderBean" gives "p.q". A name without a dot makes
     * lastIndexOf return -1 and substring throw StringIndexOutOfBoundsException; null throws
     * NullPointerException.
     */
    public void setPackageName(String t_String)
    {
        int index = t_String.lastIndexOf(".");
        t_String = t_String.substring(0, index);
        packageName = t_String;
    }

    /**
     * An empty table name is refused as well as a null one.
     */
    public void setTableName(String t_String) throws DeploymentException
    {
        if (t_String != null && t_String.length() != 0)
            tableName = t_String;
        else
            throw new DeploymentException("no Table name is set in database.xml for "+ejbName);
    }

    public void setEntityEJBContext(String t_String)
    {
        entityContext = t_String;    
    }

    /**
     * Adds one CmrStru for each cmr-field-name in every relationship role whose ejb-name equals
     * this bean, reading the field type from the bean class getter and the other side through
     * findCMRStruTargetPart. It needs ejbName and ejbClass set, and setTable later updates these
     * records.
     */
    public void setCMRFields(Element root, String appDirectory) throws Exception
    {
        if (root == null) 
        {   
            throw new Exception("at the beginning of setcmr_field, root==null! then end! for "+ejbName);
        }
        //get elementary information of root
        Element relasNode = null;
        // getElementsByTagName searches all descendants, so the first relationships element
        // anywhere under root is taken.
        NodeList children = root.getElementsByTagName("relationships");
        for (int i=0;i<children.getLength();i++)
        {
            Node currChild = children.item(i);
            if( currChild.getNodeType() == Node.ELEMENT_NODE)
            {
                if (((Element)currChild).getTagName().equals("relationships")  )
                {
                    relasNode = (Element)currChild;
                    break;
                }
            }
        }
        // Without a relationships element cmr_field stays empty, and setTable then does not
        // require a relation-tables block.
        if (relasNode == null)
            return;

        children = relasNode.getElementsByTagName("ejb-relation");

        Element node = null;
        for (int h=0;h<children.getLength();h++)
        {
            Node relaChild = children.item(h);
            if( relaChild.getNodeType() == Node.ELEMENT_NODE)
            {
                if (((Element)relaChild).getTagName().equals("ejb-relation") )
                {
                    node = (Element)relaChild;
                    Element ele_ejb_relation_name = 
                        MetaData.getUniqueChild((Element)relaChild, "ejb-relation-name");
                    // Every relation must be named, because setTable matches relation-table
                    // entries against this name.
                    String ejb_relation_name = MetaData.getElementContent(ele_ejb_relation_name);
                    if (ejb_relation_name == null || ejb_relation_name.length() == 0)
                    {
                        throw new DeploymentException(
                                "ejb-jar.xml: no relation_name is set for "+
                                    getEjbName());
                    }

                    NodeList rolechildren = null;
                    
                    if (node == null)
                        throw new DeploymentException("Can't get the root of relationships! ");
                    // Roles are looked up inside this relation only, so rolechildren index 0 and 1
                    // are its two roles.
                    rolechildren = node.getElementsByTagName("ejb-relationship-role");

                    for (int i=0;i<rolechildren.getLength();i++)
                    {
                        Node currChild = rolechildren.item(i);
                        if( currChild.getNodeType() == Node.ELEMENT_NODE)
                        {
                            if (((Element)currChild).getTagName().equals("ejb-relationship-role")  )
                            {
                                Element relationNode = (Element)currChild;
                                Element ejb_relationship_role_name = 
                                    MetaData.getUniqueChild(relationNode, "ejb-relationship-role-name");
                                String t_ejb_relationship_role_name = 
                                    MetaData.getElementContent(ejb_relationship_role_name);
                                // Each role needs a name; findCMRStruTargetPart tells the two
                                // roles apart by it.
                                if (t_ejb_relationship_role_name == null 
                                        || t_ejb_relationship_role_name.length() == 0)
                                {
                                    throw new DeploymentException(
                                            "ejb-jar.xml: no relationship_role_name is set for "+
                                                getEjbName()+" 's relation "+ejb_relation_name);
                                }

                                NodeList nowChild = relationNode.getElementsByTagName("ejb-name");
                                for (int j = 0; j<nowChild.getLength(); j++)
                                {
                                    Node listNode = nowChild.item(j);
                                    if( listNode.getNodeType() == Node.ELEMENT_NODE)
                                    {
                                        if (((Element)listNode).getTagName().equals("ejb-name"))
                                        {
                                            // Reads the text of the first child; the search covers
                                            // all descendants, so the ejb-name inside
                                            // relationship-role-source is found.
                                            String name = new String(listNode.getFirstChild().getNodeValue());
                                            // Roles of other beans are skipped; in a relation of
                                            // this bean with itself both roles pass, giving two
                                            // records.
                                            if (name.equals(getEjbName())==true)
                                            {
                                                NodeList cmrChild = 
                                                    relationNode.getElementsByTagName("cmr-field-name");
                                                for (int k = 0; k<cmrChild.getLength(); k++)
                                                {
                                                    Node nameNode = cmrChild.item(k);
                                                    if( nameNode.getNodeType() == Node.ELEMENT_NODE)
                                                    {
                                                        if (((Element)nameNode).getTagName().equals("cmr-field-name"))
                                                        {
                                                            String cmrname = new String(nameNode.getFirstChild().getNodeValue());
                                                            if (cmrname == null || cmrname.length() == 0)
                                                            {
                                                                throw new DeploymentException(
                                                                        "ejb-jar.xml: no cmr name is set for "
                                                                            +getEjbName());
                                                            }
                                                    
                                                            // Capitalises the first letter to build the getter
                                                            // name: "lineItems" becomes "LineItems", and
                                                            // parseGetCmrFieldType then looks for getLineItems.
                                                            // The empty check above keeps substring(0,1) in
                                                            // range.
                                                            String tmp = cmrname.substring(0,1);
                                                            tmp = tmp.toUpperCase();
                                                            tmp += cmrname.substring(1);
                                                            String cmrtype =  parseGetCmrFieldType(tmp, appDirectory);
                                                            // A missing getter, or a null ejbClass, ends the
                                                            // deployment here.
                                                            if (cmrtype==null)
                                                                throw new DeploymentException("error for "+getEjbName()+" : the cmr-field type parsed is null! ------:"+cmrname);
                                                            
                                                            CmrStru cmrStructure = new CmrStru();
                                                            cmrStructure.ejb_relation_name = ejb_relation_name;
                                                            cmrStructure.name = cmrname;
                                                            cmrStructure.type = cmrtype;
                                                            cmrStructure.sourceRole = t_ejb_relationship_role_name;
                                                            
                                                             // This role's multiplicity becomes sourceMultiple;
                                                             // findSingleCmrByName and findCollectionCmrByName
                                                             // compare the target side against "One" and "Many".
                                                             Element selfMul = MetaData.getUniqueChild(relationNode, "multiplicity");

                                                            cmrStructure.sourceMultiple = MetaData.getElementContent(selfMul);
                                                            if (cmrStructure.sourceMultiple == null 
                                                                    || cmrStructure.sourceMultiple.length() == 0)
                                                            {
                                                                throw new DeploymentException(
                                                                        "ejb-jar.xml: no sourceMultiple is set for "
                                                                            +getEjbName()+" 's "+cmrStructure.name);
                                                            }

                                                            //2.find the other part
                                                            cmrStructure = findCMRStruTargetPart(t_ejb_relationship_role_name,
                                                                cmrStructure, relationNode, root);
                                                            //find out if the cmr names are same
                                                             
                                                             if (cmrStructure.targetEJB_name.equals(getEjbName())==true)
                                                             {
                                                                 // Both roles name this bean, so the other role is
                                                                 // the one at the other index, 0 or 1, and its
                                                                 // cmr-field is compared with this one.
                                                                 Node otherRole = null;
                                                                 if (i == 0)
                                                                 {
                                                                     otherRole = rolechildren.item(1);
                                                                 }
                                                                 else if (i==1)
                                                                 {
                                                                     otherRole = rolechildren.item(0);
                                                                 }
                                                                 Element ele = 
                                                                     MetaData.getOptionalChild((Element)otherRole, "cmr-field");
                                                                 if (ele != null)
                                                                 {
                                                                     Element ele_cmrfield = MetaData.getUniqueChild(ele, "cmr-field-name");
                                                                     String t_cmrfieldname = MetaData.getElementContent(ele_cmrfield);
                                                                     // Both roles use the same field name, and comparing
                                                                     // role names picks a side: with source "a-role" and
                                                                     // target "b-role" compareTo is negative and
                                                                     // notNeedCmr stays false, while the record built
                                                                     // from the other role gets true.
                                                                     if (t_cmrfieldname.equals(cmrStructure.name)==true)
                                                                     {
                                                                         cmrStructure.sameCmrName = true;
                                                                         if (cmrStructure.sourceRole.compareTo(cmrStructure.targetRole) < 0)
                                                                         {
                                                                             cmrStructure.notNeedCmr = false;
                                                                         }
                                                                         else
                                                                         {
                                                                             cmrStructure.notNeedCmr = true;
                                                                         }
                                                                     } 
                                                                 }
                                                             }
                                                            
                                                            // Records with notNeedCmr true are still stored;
                                                            // users of the list read the flag themselves.
                                                            cmr_field.add(cmrStructure);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
        
                }}
        }
    }
                
    
    /**
     * Appends a record for every resource-env-ref anywhere under root, reading both name and type
     * as unique children.
     */
    public void setEJBResEnvRefs(Element root ) throws Exception
    {
        if (root == null) 
        {   
            throw new DeploymentException("error: at the beginning of resource-env-ref, root==null!");
        }
        Element NodeValue = null;
        Vector elevec = new Vector();

        NodeList children = root.getElementsByTagName("resource-env-ref");
        EjbResEnvRefStru ejbResEnvRefStru= null;
        for( int i=0;i<children.getLength();i++)
        {
            Node currChild = children.item(i);
            if( currChild.getNodeType() == Node.ELEMENT_NODE)
            {
                if (((Element)currChild).getTagName().equals("resource-env-ref"))
                {
                    ejbResEnvRefStru = new EjbResEnvRefStru();
                    Element t_ele = MetaData.getUniqueChild((Element)currChild, "resource-env-ref-name");
                    ejbResEnvRefStru.resEnvRefName = MetaData.getElementContent(t_ele);
                    t_ele = MetaData.getUniqueChild((Element)currChild, "resource-env-ref-type");
                    ejbResEnvRefStru.resEnvRefType = MetaData.getElementContent(t_ele);

                    ejbResEnvRef.add(ejbResEnvRefStru);
                }
            }
        }

    }
                
    /**
     * Reads the single security-identity: any use-caller-identity element sets useCallerIdentity
     * to "Yes", and a run-as supplies runAs; both may be set. More than one security-identity
     * throws, none leaves both fields null.
     */
    public void setEJBSecurityIdentity (Element root ) throws Exception
    {
        if (root == null) 
        {   
            throw new DeploymentException("error: at the beginning of security-role-ref, root==null!");
        }
        Element NodeValue = null;
        Vector elevec = new Vector();

        NodeList children = root.getElementsByTagName("security-identity");
        if( children.getLength() > 1)
          throw new DeploymentException("more than 1 security-identity in ejb-jar.xml for "+getEjbName());

        for( int i=0;i<children.getLength();i++)
        {
            Node currChild = children.item(i);
            if( currChild.getNodeType() == Node.ELEMENT_NODE)
            {
                if (((Element)currChild).getTagName().equals("security-identity"))
                {
                    NodeList currNodeList = ((Element)currChild).getElementsByTagName("use-caller-identity");
                    // Only the presence of the element counts; its content is not read.
                    if( currNodeList.getLength() > 0)
                      useCallerIdentity = "Yes";
                    currNodeList = ((Element)currChild).getElementsByTagName("run-as");
                    for (int j = 0; j<currNodeList.getLength(); j++)
                    {
                        Node listNode = currNodeList.item(j);
                        if( listNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            if (((Element)listNode).getTagName().equals("run-as"))
                            {
                                NodeList currNodeList2 = ((Element)listNode).getElementsByTagName("role-name");
                                // The count covers all role-name descendants of the run-as, so
                                // zero or two of them both throw.
                                if( currNodeList2.getLength() != 1)
                                        throw new DeploymentException(
                                                "more than or less than 1 role-name in security-identity for "+
                                                    getEjbName());
                                Node roleNode = currNodeList2.item(0);
                                if( roleNode.getNodeType() == Node.ELEMENT_NODE)
                                {
                                    if (((Element)roleNode).getTagName().equals("role-name"))
                                    {
                                        String name = new String(roleNode.getFirstChild().getNodeValue());
                                        runAs = name;
                                        // Only the first run-as element is used.
                                        break;
                                     }
                                }
                            }
                        }
                    }
                 }
            }
        }

    }
                
    /**
     * Appends every security-role-ref with its required role-name and optional role-link.
     */
    public void setEJBSecurityRoleRefs (Element root ) throws Exception
    {
        if (root == null) 
        {   
            throw new Exception("for "+getEjbName()+" error: at the beginning of security-role-ref, root==null!");
        }
        NodeList children = root.getElementsByTagName("security-role-ref");
        EjbSecurityRoleRefStru ejbSecurityRoleRefStru= null;
        for( int i=0;i<children.getLength();i++)
        {
            Node currChild = children.item(i);
            if( currChild.getNodeType() == Node.ELEMENT_NODE)
            {
                if (((Element)currChild).getTagName().equals("security-role-ref"))
                {
                    ejbSecurityRoleRefStru = new EjbSecurityRoleRefStru();
                    Element t_ele = MetaData.getUniqueChild((Element)currChild, "role-name");
                    ejbSecurityRoleRefStru.roleName = MetaData.getElementContent(t_ele);
                    t_ele = MetaData.getOptionalChild((Element)currChild, "role-link");
                    ejbSecurityRoleRefStru.roleLink = MetaData.getElementContent(t_ele);

                    ejbSecurityRoleRefs.add(ejbSecurityRoleRefStru);
                }
            }
        }

    }
                
    /**
     * Appends every resource-ref with name, type and auth; res-sharing-scope is read when present
     * and left null otherwise.
     */
    public void setEJBResRefs (Element root ) throws Exception
    {
        if (root == null) 
        {   
            throw new DeploymentException("for "+getEjbName()+" error: at the beginning of setEJBResRefs, root==null!");
        }
        NodeList children = root.getElementsByTagName("resource-ref");
        EJBResRefStru ejbResRefStru = null;
        for( int i=0;i<children.getLength();i++)
        {
            Node currChild = children.item(i);
            if( currChild.getNodeType() == Node.ELEMENT_NODE)
            {
                if (((Element)currChild).getTagName().equals("resource-ref"))
                {
                    ejbResRefStru = new EJBResRefStru();
                    Element t_ele = MetaData.getUniqueChild((Element)currChild, "res-ref-name");
                    ejbResRefStru.resRefName = MetaData.getElementContent(t_ele);
                    t_ele = MetaData.getUniqueChild((Element)currChild, "res-type");
                    ejbResRefStru.resRefType = MetaData.getElementContent(t_ele);
                    t_ele = MetaData.getUniqueChild((Element)currChild, "res-auth");
                    ejbResRefStru.resAuth = MetaData.getElementContent(t_ele);
                    NodeList currNodeList = ((Element)currChild).getElementsByTagName("res-sharing-scope");
                    for (int j = 0; j<currNodeList.getLength(); j++)
                    {
                        Node listNode = currNodeList.item(j);
                        if( listNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            if (((Element)listNode).getTagName().equals("res-sharing-scope"))
                            {
                                String name = new String(listNode.getFirstChild().getNodeValue());
                                ejbResRefStru.resSharingScope = name;
                                // The first res-sharing-scope found wins.
                                break;
                            }
                        }
                    }

                        
                    ejbResRefs.add(ejbResRefStru);
                }
            }
        }

    }
                
    /**
     * Appends every env-entry with name and type; env-entry-value is optional.
     */
    public void setEJBEnvEntries (Element root ) throws Exception
    {
        if (root == null) 
        {   
            throw new DeploymentException("for "+getEjbName()+" error: at the beginning of setEJBEnvEntries, root==null!");
        }
        NodeList children = root.getElementsByTagName("env-entry");
        EjbEnvEntryStru ejbEnvEntryStru = null;
        for( int i=0;i<children.getLength();i++)
        {
            Node currChild = children.item(i);
            if( currChild.getNodeType() == Node.ELEMENT_NODE)
            {
                if (((Element)currChild).getTagName().equals("env-entry"))
                {
                    ejbEnvEntryStru = new EjbEnvEntryStru();
                    Element t_ele = MetaData.getUniqueChild((Element)currChild, "env-entry-name");
                    ejbEnvEntryStru.entryName = MetaData.getElementContent(t_ele);
                    t_ele = MetaData.getUniqueChild((Element)currChild, "env-entry-type");
                    ejbEnvEntryStru.entryType = MetaData.getElementContent(t_ele);
                    t_ele = MetaData.getOptionalChild((Element)currChild, "env-entry-value");
                    ejbEnvEntryStru.entryValue = MetaData.getElementContent(t_ele);
                        
                    ejbEnvEntries.add(ejbEnvEntryStru);
                }
            }
        }

    }
                
    /**
     * Appends every ejb-local-ref; ejb-link is optional, while local-home and local are read as
     * unique children.
     */
    public void setEJBLocalRef (Element root ) throws Exception
    {
        if (root == null) 
        {   
            throw new DeploymentException("error: at the beginning of setEJBRef, root==null!");
        }
        NodeList children = root.getElementsByTagName("ejb-local-ref");
        EJBRefStru ejbstru = null;
        for( int i=0;i<children.getLength();i++)
        {
            Node currChild = children.item(i);
            if( currChild.getNodeType() == Node.ELEMENT_NODE)
            {
                if (((Element)currChild).getTagName().equals("ejb-local-ref"))
                {
                    ejbstru = new EJBRefStru();
                    Element t_ele = MetaData.getUniqueChild((Element)currChild, "ejb-ref-name");
                    ejbstru.ejbRefName = MetaData.getElementContent(t_ele);
                    t_ele = MetaData.getUniqueChild((Element)currChild, "ejb-ref-type");
                    ejbstru.ejbRefType = MetaData.getElementContent(t_ele);
                    t_ele = MetaData.getOptionalChild((Element)currChild, "ejb-link");
                    ejbstru.ejbLink = MetaData.getElementContent(t_ele);
                    t_ele = MetaData.getUniqueChild((Element)currChild, "local-home");
                    ejbstru.localHome = MetaData.getElementContent(t_ele);
                    t_ele = MetaData.getUniqueChild((Element)currChild, "local");
                    ejbstru.local = MetaData.getElementContent(t_ele);
                    ejbRefs.add(ejbstru);
                }
            }
        }

    }
                
    /**
     * Appends every ejb-ref, storing the home and remote interface names.
     */
    public void setEJBRef (Element root ) throws Exception
    {
        if (root == null) 
        {   
            throw new DeploymentException("error: at the beginning of setEJBRef, root==null!");
        }
        NodeList children = root.getElementsByTagName("ejb-ref");
        EJBRemoteRefStru ejbstru = null;
        for( int i=0;i<children.getLength();i++)
        {
            Node currChild = children.item(i);
            if( currChild.getNodeType() == Node.ELEMENT_NODE)
            {
                if (((Element)currChild).getTagName().equals("ejb-ref"))
                {
                    ejbstru = new EJBRemoteRefStru();
                    Element t_ele = MetaData.getUniqueChild((Element)currChild, "ejb-ref-name");
                    ejbstru.ejbRefName = MetaData.getElementContent(t_ele);
                    t_ele = MetaData.getUniqueChild((Element)currChild, "ejb-ref-type");
                    ejbstru.ejbRefType = MetaData.getElementContent(t_ele);
                    t_ele = MetaData.getOptionalChild((Element)currChild, "ejb-link");
                    ejbstru.ejbLink = MetaData.getElementContent(t_ele);
                    t_ele = MetaData.getUniqueChild((Element)currChild, "home");
                    ejbstru.remoteHome = MetaData.getElementContent(t_ele);
                    t_ele = MetaData.getUniqueChild((Element)currChild, "remote");
                    ejbstru.remote = MetaData.getElementContent(t_ele);
                        
                    ejbRemoteRefs.add(ejbstru);
                }
            }
        }

    }

    /**
     * Collects the field-name of every cmp-field in document order, then
     * parseClassAndGetCMP_FieldType resolves their types against the bean class, so ejbClass must
     * already be set.
     */
    public void setCMPFields(Element root, String appDirectory) throws Exception
    {
        //get elementary information of root
        if (root == null) 
        {   
            throw new DeploymentException("error: at the beginning of setcmp_field, root==null! then end!  for "+ejbName);
        }
        Element entity_tag = root;

        NodeList children = entity_tag.getElementsByTagName("cmp-field");
        Vector NodeName = new Vector();
        for( int i=0;i<children.getLength();i++)
        {
            Node currChild = children.item(i);
            if( currChild.getNodeType() == Node.ELEMENT_NODE)
            {
                if (((Element)currChild).getTagName().equals("cmp-field"))
                {
                    Element t_ele = MetaData.getUniqueChild((Element)currChild, "field-name");
                    NodeName.add(MetaData.getElementContent(t_ele));
                }
            }
        }
        // Type resolution happens in one pass after all names are known, so the class file is
        // loaded once.
        parseClassAndGetCMP_FieldType(NodeName, appDirectory);

    }
    
    /**
     * Loads the bean class file and gives each named field a CmpStru whose type is the return type
     * of its public getter. Afterwards it records the name of the bean's EntityContext field, if
     * the class declares one.
     */
    public void parseClassAndGetCMP_FieldType(Vector t_Vector, String appDirectory ) throws Exception
    {
        if (ejbClass == null)
        {
            throw new DeploymentException("error: Because the ejb-class=null,can't parse class in order to get cmp-field type!");
        }
        // Path example with '/' as separator: ejbClass "p.q.OrderBean", appDirectory "/apps/x" and
        // jar simple name "orders" give "/apps/x/orders/p/q/OrderBean.class".
        String newejb_class = ejbClass.replace('.',System.getProperty("file.separator").charAt(0));
        newejb_class = appDirectory + System.getProperty("file.separator") + cmpg.ejbJarSimpleName + System.getProperty("file.separator") + newejb_class + ".class";
        File file = new File(newejb_class);
        // The context class loader has to be a MyURLClassLoader here, or the cast throws
        // ClassCastException.
        Parser p = new Parser((MyURLClassLoader)Thread.currentThread().getContextClassLoader());
        Class t_Class = p.parse(file.getPath());
        // getMethods includes inherited public methods, so getters declared in a superclass are
        // found too.
        Method[] classMethods = t_Class.getMethods();
        
        for (int i = 0;i<t_Vector.size(); i++)
        {
            String name = (String) t_Vector.elementAt(i);
            try
            {
                CmpStru cmpStructure = new CmpStru();
                cmpStructure.name = name;
                // Getter name from the field name: "amount" becomes "getAmount". If several public
                // methods share that name, the last one in the array decides the type.
                String methodName = "get" + name.substring(0,1).toUpperCase() +
                    name.substring(1);
                for (int j = 0; j<classMethods.length; j++)
                {
                    if( classMethods[j].getName().equals(methodName))
                    {
                        cmpStructure.type= classMethods[j].getReturnType().getName();
                    }
                }
                            
                if (cmpStructure.type==null)
                    throw new DeploymentException("error for "+getEjbName()+" : cmp field "+cmpStructure.name+" not find a matching accessor method in it's cmp class.");
                // A java.lang.Object field sets the shared haveBlobCMP flag for all beans.
                if (cmpStructure.type.equals("java.lang.Object"))
                    haveBlobCMP = true;
                cmp_field.add(cmpStructure);
            }
            catch (Exception e)
            {
                // A failure for one field, including the missing-getter DeploymentException above,
                // is printed and that field is left out of cmp_field; the remaining fields are
                // still processed.
                e.printStackTrace();
            }
        }
        
        // getDeclaredFields sees only fields declared in the bean class itself; the first one
        // typed javax.ejb.EntityContext names the context.
        Field[] classField = t_Class.getDeclaredFields();

        for (int j = 0; j<classField.length; j++)
        {
            if (classField[j].getType().getName().equals("javax.ejb.EntityContext") )
            {
                setEntityEJBContext(classField[j].getName());
                break;
            }
        }
    }

    /**
     * Data-source JNDI name from the server descriptor, checked non-empty by setJNDI.
     */
    public String dataSourceJndiName = null;

    /**
     * Reads the optional local and remote JNDI names, then the data-source name from
     * resource-ref/jndi-name, which must be non-empty.
     */
    public void setJNDI(Element root) throws Exception
    {
        // Step 1: bean jndi names
        Element local_jndi_ele = MetaData.getOptionalChild(root, "local-jndi-name");
        if (local_jndi_ele != null)
            this.localJNDIName = MetaData.getElementContent(local_jndi_ele);
        
        Element jndi_ele = MetaData.getOptionalChild(root, "jndi-name");
        if (jndi_ele != null)
            JNDIName = MetaData.getElementContent(jndi_ele);

        // Step 2: Datasouce jndi name
        Element resource_ref = MetaData.getUniqueChild(root, "resource-ref");
        Element dataSourceJndiName = MetaData.getUniqueChild(resource_ref, "jndi-name");
        this.dataSourceJndiName = MetaData.getElementContent(dataSourceJndiName);
        // The empty branch is the success case; only a null or empty name reaches the throw.
        if (this.dataSourceJndiName != null && this.dataSourceJndiName.length() != 0)
        {
            // OK
        }
        else
        {
            throw new DeploymentException("error in pkuas.xml: not set datasource jndi-name for "+getEjbName());
        }
    }

    /**
     * One key field of a relation role and the column that holds it in the relation table.
     */
    class RTPKMap
    {
        String pkField;
        String pkFieldCol;
    }
    /**
     * Key column mappings of one role; empty when the role has no key-fields.
     */
    class RTRoleMaping
    {
        String roleName;
        ArrayList pkMappings = new ArrayList(); //Contains RTPKMap
    }
    /**
     * Column mappings of one ejb-relation in database.xml, one RTRoleMaping per role.
     */
    class RTMapping
    {
        String relationName;
        ArrayList roleMappings;//Contains RTRoleMapping
    }
    /**
     * Static cache from jar simple name to that jar's list of RTMapping, filled by the first bean
     * of the jar that calls setRTBMappings.
     */
    public static HashMap jarName2Rtmappings = new HashMap();
    /**
     * Parses the relationships section of database.xml into RTMapping records. Only the first call
     * for a given jar does any work; later calls for the same jar return at once, whatever root
     * they pass.
     */
    public void setRTBMappings(Element root) throws Exception
    {
        Object o = jarName2Rtmappings.get(cmpg.ejbJarSimpleName);
        if (o == null)
        {
            ArrayList rtmappings = new ArrayList();
            if (root == null) 
            {   
                throw new DeploymentException("error: at the beginning of setRTBMappings, root==null! then end!  for "+ejbName);
            }
            // Without a relationships child the list stays empty but is still stored below, so the
            // jar is not parsed again.
            Element relations = MetaData.getOptionalChild(root, "relationships");
            if (relations != null && relations.getNodeType() == Node.ELEMENT_NODE)
            {
                if (relations.getTagName().equals("relationships")  )
                {
                    NodeList relationList = relations.getElementsByTagName("ejb-relation");
                    for (int k = 0; k<relationList.getLength(); k++)
                    {
                        RTMapping rtmapping = new RTMapping();
                        Node ejbRelation = relationList.item(k);
                        if (ejbRelation.getNodeType() == Node.ELEMENT_NODE )
                        {
                            if (((Element)ejbRelation).getTagName().equals("ejb-relation")  )
                            {
                                Element ejbRelation_ele = (Element)ejbRelation;
                                Element ejbRelationName_ele = MetaData.getUniqueChild(ejbRelation_ele, "ejb-relation-name");
                                rtmapping.relationName = MetaData.getElementContent(ejbRelationName_ele);
                                if (rtmapping.relationName == null)
                                {
                                    throw new DeploymentException(
                                            "not set ejb-relation-name for "+
                                                getEjbName()+" in database.xml");
                                }
                                NodeList roleList = ejbRelation_ele.getElementsByTagName("ejb-relationship-role");
                                // Each relation must have exactly two roles, or deployment stops.
                                if (roleList.getLength() != 2)
                                {
                                    throw new DeploymentException(
                                            "not set 2 ejb-relationship-role for relation \""+
                                                rtmapping.relationName+"\" of "+
                                                    getEjbName()+" in database.xml");
                                }
                                rtmapping.roleMappings = new ArrayList();
                                for (int j = 0; j<roleList.getLength(); j++)
                                {
                                    RTRoleMaping rm = new RTRoleMaping();
                                    Node ejbRelationRole = roleList.item(j);
                                    if (ejbRelationRole.getNodeType() == Node.ELEMENT_NODE)
                                    {
                                        if (((Element)ejbRelationRole).getTagName().equals("ejb-relationship-role")  )
                                        {
                                            Element ejbRelationRole_ele = (Element)ejbRelationRole;
                                            Element ejbRelationRoleName_ele = 
                                                MetaData.getUniqueChild(ejbRelationRole_ele, "ejb-relationship-role-name");
                                            rm.roleName = MetaData.getElementContent(ejbRelationRoleName_ele);
                                            if (rm.roleName == null)
                                            {
                                                throw new DeploymentException(
                                                        "not set ejb-relation-role-name for relation \""+
                                                            rtmapping.relationName+"\" of "+
                                                                getEjbName()+" in database.xml");
                                            }

                                            Element keyFields_ele = 
                                                MetaData.getOptionalChild(ejbRelationRole_ele, "key-fields");
                                            // Without key-fields, pkMappings stays empty.
                                            if (keyFields_ele != null)
                                            {
                                                // Replaces the list from the field initialiser with
                                                // a fresh one for this role's key-fields.
                                                rm.pkMappings = new ArrayList();
                                                NodeList keyFieldsList = keyFields_ele.getElementsByTagName("key-field");
                                                for (int l = 0; l<keyFieldsList.getLength(); l++)
                                                {
                                                    RTPKMap map = new RTPKMap();
                                                    Node keyFieldNode = keyFieldsList.item(l);
                                                    if (keyFieldNode.getNodeType() == Node.ELEMENT_NODE  )
                                                    {
                                                        if (((Element)keyFieldNode).getTagName().equals("key-field")  )
                                                        {
                                                            Element keyField_ele = (Element)keyFieldNode;
                                                            Element fieldName_ele = 
                                                                MetaData.getUniqueChild(keyField_ele, "field-name");
                                                            Element column_name = 
                                                                MetaData.getUniqueChild(keyField_ele, "column-name");
                                                            map.pkField = MetaData.getElementContent(fieldName_ele);
                                                            map.pkFieldCol = MetaData.getElementContent(column_name);
                                                        }
                                                    }
                                                    // Every key-field gives one RTPKMap, kept in
                                                    // document order.
                                                    rm.pkMappings.add(map);
                                                }
                                            }
                                        }
                                    }
                                    rtmapping.roleMappings.add(rm);
                                }
                            }
                        }
                        // An RTMapping is added on each pass of the loop.
                        rtmappings.add(rtmapping);
                    }
                }
            }
            // Stored even when empty, which marks the jar as done.
            jarName2Rtmappings.put(cmpg.ejbJarSimpleName, rtmappings);
        }
    }
    /**
     * Static map from jar simple name to database type name, set by the first setTable call for
     * each jar.
     */
    public static HashMap jarName2DBType = new HashMap();
    /**
     * Shared by all jars; the last jar whose first setTable call runs decides its value.
     */
    public static boolean autoCreateView = false;
    /**
     * Matches this bean's module in database.xml and fills table name, data reference, relation
     * tables of CMR records and column names of CMP records. Because it updates existing records,
     * setCMRFields and setCMPFields must run first. The first call for each jar also reads the
     * database-level attributes.
     */
    public void setTable(Element root, String appDirectory) throws Exception
    {
        if (root == null) 
        {   
            throw new DeploymentException("error: at the beginning of setTable, root==null! then end!  for "+ejbName);
        }
        //First get the database type
        Object o = jarName2DBType.get(cmpg.ejbJarSimpleName);
        if (o == null)
        {
            //First judge if need the "autoCreateView"
            String t_autoCreateView = root.getAttribute("autoCreateView");
            t_autoCreateView = t_autoCreateView.toUpperCase();
            if (t_autoCreateView == null || t_autoCreateView.length() == 0 || (t_autoCreateView.equals("FALSE")))
            {
                autoCreateView = false;
            }
            else if (t_autoCreateView.equals("TRUE"))
            {
                autoCreateView = true;
            }
            else
            {
                throw new DeploymentException("error in database.xml: not correctly set \"autoCreateView\" for tag <database>!");
            }
            //Then get database name
            String dbType = root.getAttribute("name");
            if (dbType == null || dbType.length() == 0)
                dbType = "oracle";
            jarName2DBType.put(cmpg.ejbJarSimpleName, dbType);
            DBUtil.init(dbType);
        }
        

        // Every module whose ejb-name equals this bean is applied, so later matches overwrite
        // values from earlier ones.
        NodeList moduleChildren = root.getElementsByTagName("module");
        for( int i=0;i<moduleChildren.getLength();i++)
        {
            Node currChild = moduleChildren.item(i);
            if( currChild.getNodeType() == Node.ELEMENT_NODE)
            {
                if (((Element)currChild).getTagName().equals("module"))
                {
                    Element moduleNode = (Element)currChild;
                    NodeList ejbNameChildren = moduleNode.getElementsByTagName("ejb-name");
                    for( int j=0;j<ejbNameChildren.getLength();j++)
                    {
                        Node ejbNameChild = ejbNameChildren.item(j);
                        if( ejbNameChild.getNodeType() == Node.ELEMENT_NODE)
                        {
                            if (((Element)ejbNameChild).getTagName().equals("ejb-name"))
                            {
                                String ejbname = new String(ejbNameChild.getFirstChild().getNodeValue());
                                if (ejbName.equals(ejbname))
                                {
                                    data_res_ref_name = moduleNode.getAttribute("refname");
                                    data_res_type = moduleNode.getAttribute("reftype");
                                    // Both refname and reftype attributes are required on the
                                    // matching module.
                                    if (data_res_ref_name == null || data_res_ref_name.equals(""))
                                        throw new DeploymentException("not set data ref-name in database.xml");
                                    if (data_res_type == null || data_res_type.equals(""))
                                        throw new DeploymentException("not set data ref-type in database.xml");

                                    NodeList ejbTableNameChildren = moduleNode.getElementsByTagName("ejb-table-name");
                                    for( int k=0;k<ejbTableNameChildren.getLength();k++)
                                    {
                                        Node ejbTableNameChild = ejbTableNameChildren.item(k);
                                        if (ejbTableNameChild.getNodeType() == Node.ELEMENT_NODE)
                                        {
                                            if (((Element)ejbTableNameChild).getTagName().equals("ejb-table-name"))
                                            {
                                                String ejbtablename = new String(ejbTableNameChild.getFirstChild().getNodeValue());
                                                if (ejbtablename == null || ejbtablename.equals(""))
                                                    throw new DeploymentException("not "+"ejbtablename"+" for "+getEjbName()+" in database.xml");
                                                // With several ejb-table-name elements the last one
                                                // is kept.
                                                setTableName(ejbtablename);
                                            }
                                        }
                                    }

                                    //Now set the relation tables
                                    Element relationTables = MetaData.getOptionalChild(moduleNode, "relation-tables");
                                    // A bean that has CMR fields must have a relation-tables
                                    // block.
                                    if (getCMRFields().size()!=0 && relationTables == null)
                                    {
                                        throw new DeploymentException("error in database.xml: "+getEjbName()+" has set cmr fields in ejb-jar.xml but not set relation tables for it.");
                                    }
                                    //If it is null, then the ejb has no cmr fields
                                    if (relationTables != null && relationTables.getNodeType() == Node.ELEMENT_NODE )
                                    {
                                        if (relationTables.getTagName().equals("relation-tables")  )
                                        {
                                            NodeList relationTableChildren = relationTables.getElementsByTagName("relation-table");
                                            for(int l=0;l<relationTableChildren.getLength();l++)
                                            {
                                                Node relationTableChild = relationTableChildren.item(l);
                                                if( relationTableChild.getNodeType() == Node.ELEMENT_NODE)
                                                {
                                                    if (((Element)relationTableChild).getTagName().equals("relation-table"))
                                                    {
                                                        //First must have two tags ; if not ,throw DeploymentException
                                                        Element relationTargetEjbNameChildren= MetaData.getUniqueChild(((Element)relationTableChild), "relation-target-ejb-name");
                                                        Element ele_relationName = 
                                                            MetaData.getUniqueChild(((Element)relationTableChild),"relation-name");
                                                        

                                                        if (relationTargetEjbNameChildren.getNodeType() == Node.ELEMENT_NODE)
                                                        {
                                                            if (relationTargetEjbNameChildren.getTagName().equals("relation-target-ejb-name"))
                                                            {
                                                                String relationTargetEjbName = new String(MetaData.getElementContent(relationTargetEjbNameChildren));
                                                                String relation_name = MetaData.getElementContent(ele_relationName);
                                                                if (relation_name == null || relation_name.length() == 0)
                                                                {
                                                                    throw new DeploymentException("database.xml: not set relation name for ejb "+getEjbName());
                                                                }
                                                                Iterator cmrList = getCMRFields().iterator();
                                                                while (cmrList.hasNext() ==true)
                                                                {
                                                                    CmrStru currCmr = (CmrStru)cmrList.next();
                                                                    // A relation-table entry matches a CMR when both
                                                                    // target bean and relation name agree. In a relation
                                                                    // of this bean with itself both records match and
                                                                    // get the same table.
                                                                    if (currCmr.targetEJB_name.equals(relationTargetEjbName) 
                                                                            && currCmr.ejb_relation_name.equals(relation_name))
                                                                    {
                                                                        Element relationTableNameChild = MetaData.getUniqueChild((Element)relationTableChild, "relation-table-name");
                                                                        String relationTableName = MetaData.getElementContent(relationTableNameChild);
                                                                        if (relationTableName == null || relationTableName.length() == 0)
                                                                        {
                                                                            throw new DeploymentException("database.xml: not set relation table name for "+relation_name+" for ejb "+getEjbName());
                                                                        }
                                                                        // The type attribute is "FK" or "RT", and empty
                                                                        // means "RT". For "FK" the FKTable attribute is
                                                                        // required; other values are stored as given.
                                                                        String fkType = ((Element)relationTableChild).getAttribute("type");
                                                                        if (relationTableNameChild.getNodeType() == Node.ELEMENT_NODE)
                                                                        {
                                                                            if (relationTableNameChild.getTagName().equals("relation-table-name"))
                                                                            {
                                                                                currCmr.relation_Table_name = relationTableName;
                                                                                if (fkType != null && fkType.length() != 0 )
                                                                                {
                                                                                    currCmr.fkType = fkType;
                                                                                }
                                                                                else
                                                                                {
                                                                                    currCmr.fkType = "RT";
                                                                                }
                                                                                if (currCmr.fkType.equals("FK"))
                                                                                {
                                                                                    currCmr.FKTable = ((Element)relationTableChild).getAttribute("FKTable");
                                                                                    if (currCmr.FKTable == null || currCmr.FKTable.length() == 0)
                                                                                        throw new DeploymentException("expected a \'FKTable\' Attribute in "+getEjbName());
                                                                                }
                                                                            }
                                                                        } 
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    //Now set the ref table
                                    NodeList mapsChildren = moduleNode.getElementsByTagName("maps");
                                    // Each map links a cmp-entity-bean-field-name to a
                                    // db-field-name, and the field must be one of this bean's CMP
                                    // fields.
                                    for( int k=0;k<mapsChildren.getLength();k++)
                                    {
                                        Node mapsChild = mapsChildren.item(k);
                                        if( mapsChild.getNodeType() == Node.ELEMENT_NODE)
                                        {
                                            if (((Element)mapsChild).getTagName().equals("maps"))
                                            {
                                                NodeList mapChildren = ((Element)mapsChild).getElementsByTagName("map");                
                                                for( int l=0;l<mapChildren.getLength();l++)
                                                {
                                                    Node mapChild = mapChildren.item(l);
                                                    if( mapChild.getNodeType() == Node.ELEMENT_NODE)
                                                    {
                                                        if (((Element)mapChild).getTagName().equals("map"))
                                                        {
                                                            NodeList cmpFieldNameChildren = 
                                                                ((Element)mapChild).getElementsByTagName("cmp-entity-bean-field-name");
                                                            for( int m=0;m<cmpFieldNameChildren.getLength();m++)
                                                            {
                                                                Node cmpFieldNameChild = cmpFieldNameChildren.item(m);
                                                                if( cmpFieldNameChild.getNodeType() == Node.ELEMENT_NODE)
                                                                {
                                                                    if (((Element)cmpFieldNameChild).getTagName().equals("cmp-entity-bean-field-name"))
                                                                    {
                                                                        String cmpNameField = new String(cmpFieldNameChild.getFirstChild().getNodeValue());
                                                                        if (cmpNameField != null && cmpNameField.length() != 0)
                                                                        {
                                                                            // getCMPFields returns a new list that holds the
                                                                            // same CmpStru objects, so setting dbName below
                                                                            // updates the records in cmp_field.
                                                                            Iterator cmpList = getCMPFields().iterator();
                                                                            boolean finded = false;
                                                                            while (finded == false && cmpList.hasNext() ==true)
                                                                            {
                                                                                CmpStru currCmp = (CmpStru)cmpList.next();
                                                                                if (currCmp.name.equals(cmpNameField))
                                                                                {
                                                                                    finded = true;
                                                                                    Element dbFieldNameChild = null;
                                                                                    try
                                                                                    {
                                                                                        dbFieldNameChild = MetaData.getUniqueChild((Element)mapChild, "db-field-name");
                                                                                    }
                                                                                    catch (DeploymentException de)
                                                                                    {
                                                                                        de.printStackTrace();
                                                                                        // A missing db-field-name is printed and the search
                                                                                        // stops with finded already true, so dbName stays
                                                                                        // null here; getUniquePrefix later throws for such a
                                                                                        // field.
                                                                                        break;
                                                                                    }
                                                                                    currCmp.dbName = MetaData.getElementContent(dbFieldNameChild);
                                                                                    
                                                                                }
                                                                            }
                                                                            // A name that matches no CMP field throws; an empty
                                                                            // name throws in the branch below.
                                                                            if (finded == false)
                                                                            {
                                                                                throw new DeploymentException("database.xml : no db-field-name set for cmp-entity-bean-field-name "+cmpNameField+" in ejb "+getEjbName());
                                                                            }
                                                                        }
                                                                        else
                                                                        {
                                                                            throw new DeploymentException("database.xml: not set cmp field name for "+getEjbName()+" !");
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Reads every query element: method name, parameter types, EJB-QL and result-type-mapping.
     * Names starting with "find" become FindStru with the return type from a home interface, names
     * starting with "ejbSelect" become SelectStru with the return type from the bean class, and
     * others are printed and dropped. A null root only prints and returns.
     */
    public void setFindOrSelectMethod(Element root, String appDirectory) throws Exception
    {
        if (root == null) 
        {   
            System.out.println("error: at the beginning of setFindOrFindMethod, root==null! then end!");
            return;
        }
        Element NodeValue = null;

        NodeList children = root.getElementsByTagName("query");

        Method[] localHomeClassMethods=null;
        Method[] homeClassMethods=null;
        Method[] beanClassMethods = null;

        // The context class loader must be a URLClassLoader, or this cast throws
        // ClassCastException.
        Parser p = new Parser((URLClassLoader)Thread.currentThread().getContextClassLoader());
        if (hasLocal == true)
        {
            String newlocal_home = appDirectory + System.getProperty("file.separator") +cmpg.ejbJarSimpleName + System.getProperty("file.separator") + localHomeClass.replace('.',System.getProperty("file.separator").charAt(0));
            newlocal_home += ".class";
            File file = new File(newlocal_home);
            Class myClass = p.parse(file.getPath());  
            try
            {
                // getDeclaredMethods lists only methods declared in that interface itself, not
                // ones inherited from a super-interface.
                localHomeClassMethods = myClass.getDeclaredMethods();
            }
            catch ( Exception e)
            {
                e.printStackTrace();
            }
        }
        if (hasRemote == true)
        {
            String newHome = appDirectory + System.getProperty("file.separator") +cmpg.ejbJarSimpleName + System.getProperty("file.separator") + homeClass.replace('.',System.getProperty("file.separator").charAt(0));
            newHome += ".class";
            File file2 = new File(newHome);
            Class myClass2 = p.parse(file2.getPath());  
            try
            {
                homeClassMethods = myClass2.getDeclaredMethods();
            }
            catch ( Exception e)
            {
                e.printStackTrace();
            }
        }

        // The bean class is loaded in every case, since ejbSelect return types come from it.
        String newejb_class = appDirectory + System.getProperty("file.separator") +cmpg.ejbJarSimpleName +System.getProperty("file.separator") + ejbClass.replace('.',System.getProperty("file.separator").charAt(0));
        newejb_class += ".class";
        File file = new File(newejb_class);
        Class beanClass = p.parse(file.getPath());
        try 
        {
            beanClassMethods = beanClass.getDeclaredMethods();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        for( int i=0;i<children.getLength();i++)
        {
            Node currChild = children.item(i);
            if (currChild.getNodeType() == Node.ELEMENT_NODE)
            {
                if (((Element)currChild).getTagName().equals("query"))
                {
                    // Starts empty; with several ejb-ql elements the last text wins.
                    String t_methodName = new String();
                    String t_query = new String();
                    ArrayList t_parameters = new ArrayList();
                    String t_result_type_mapping = null;
                    NodeList ejb_qlNodeList = ((Element)currChild).getElementsByTagName("ejb-ql");
                    for (int j=0;j<ejb_qlNodeList.getLength();j++ )
                    {
                        Node ejb_qlNode = ejb_qlNodeList.item(j);
                        if( ejb_qlNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            if (((Element)ejb_qlNode).getTagName().equals("ejb-ql"))
                            {
                                t_query = ejb_qlNode.getFirstChild().getNodeValue();
                            }
                            
                        }
                    }
                    Element result_type_mapping_ele = MetaData.getOptionalChild(((Element)currChild), "result-type-mapping");
                    if (result_type_mapping_ele != null)
                    {
                        t_result_type_mapping = MetaData.getElementContent(result_type_mapping_ele);
                        // The check is case-sensitive: only "Local" or "Remote" are accepted.
                        if (!(t_result_type_mapping.equals("Local")
                                    || t_result_type_mapping.equals("Remote") ))
                        {
                            throw new DeploymentException("not correctly set tag \"result-type-mapping\" for "+getEjbName());
                        }
                    }
                    else
                        t_result_type_mapping = null;

                    NodeList query_methodNodeList = ((Element)currChild).getElementsByTagName("query-method");
                    for (int j=0;j<query_methodNodeList.getLength();j++ )
                    {
                        Node query_methodNode = query_methodNodeList.item(j);
                        if( query_methodNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            if (((Element)query_methodNode).getTagName().equals("query-method"))
                            {
                                NodeList method_nameNodeList = ((Element)query_methodNode).getElementsByTagName("method-name");
                                for (int k=0;k<method_nameNodeList.getLength();k++ )
                                {
                                   Node method_nameNode = method_nameNodeList.item(k);
                                   if( method_nameNode.getNodeType() == Node.ELEMENT_NODE)
                                   {
                                        if (((Element)method_nameNode).getTagName().equals("method-name"))
                                        {
                                            // The last method-name inside the query-method wins.
                                            t_methodName = method_nameNode.getFirstChild().getNodeValue();
                                        }
                                   }
                                }

                                  NodeList method_paramsNodeList = ((Element)query_methodNode).getElementsByTagName("method-params");
                                  for (int l=0;l<method_paramsNodeList.getLength();l++ )
                                  {
                                    Node method_paramsNode = method_paramsNodeList.item(l);
                                    if( method_paramsNode.getNodeType() == Node.ELEMENT_NODE)
                                    {
                                        if (((Element)method_paramsNode).getTagName().equals("method-params"))
                                        {
                                            NodeList method_paramNodeList = ((Element)method_paramsNode).getElementsByTagName("method-param");
                                            for (int m=0;m<method_paramNodeList.getLength();m++ )
                                            {
                                                Node method_paramNode = method_paramNodeList.item(m);
                                                if( method_paramNode.getNodeType() == Node.ELEMENT_NODE)
                                                {
                                                    if (((Element)method_paramNode).getTagName().equals("method-param"))
                                                    {
                                                        // Parameter type names are kept as written, in
                                                        // document order.
                                                        String oneParameter = method_paramNode.getFirstChild().getNodeValue();
                                                        t_parameters.add(oneParameter);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                  }
                             }
                         }
                     }
                     // Spaces are removed so that "find ByName" matches a method findByName; tabs
                     // and newlines stay.
                     t_methodName = cutOutAllBlank(t_methodName);
                     if (t_methodName == null)
                         System.out.println("error: cutOutAllBlank method name ==null!");
                     if (t_methodName.startsWith("find" ) ==true)
                     {
                        FindStru findStructure = new FindStru();
                        findStructure.methodName = t_methodName;
                        findStructure.parameters = t_parameters;
                        findStructure.ejb_query = t_query;
                        findStructure.returnType = parseToGetReturntypeOfFindMethod(t_methodName, "find",
                                localHomeClassMethods, homeClassMethods);
                        findQuery.add(findStructure);
                     }
                     else if (t_methodName.startsWith("ejbSelect")==true)
                     {
                         SelectStru selectStructure = new SelectStru();
                         selectStructure.methodName =t_methodName;
                         selectStructure.parameters = t_parameters;
                         if (t_result_type_mapping != null)
                         {
                             selectStructure.result_type_mapping =t_result_type_mapping;
                         }
                         else
                         {
                             // Without result-type-mapping a select is treated as "Local".
                             selectStructure.result_type_mapping = "Local"; 
                         }
                         selectStructure.ejb_query = t_query;
                         selectStructure.returnType = parseToGetReturntypeOfSelectMethod(t_methodName, "select", beanClassMethods);
                         selectQuery.add(selectStructure);
                     }
                     else
                     {
                         System.out.println("inform: don't have ejbSelect or ejbFind:"+ t_methodName);
                     }
                }
            }
        }
    }
    /**
     * Removes every space character one at a time: in "a b c" the first space is at 1, giving "ab
     * c", then at 2, giving "abc". A leading space is dropped by the index-0 branch. Null input
     * throws NullPointerException.
     */
    private String cutOutAllBlank(String subString)
    {
        int tempn;
        tempn=subString.indexOf(" ");
        while(tempn>=0)
        {
            if(tempn==0)
                subString = subString.substring( 1);
            else
                subString = subString.substring(0,tempn)+subString.substring(tempn+1);
            tempn=subString.indexOf(" ");
        }

        return subString;

    }
    /**
     * Returns the trimmed return-type class name of the first method named t_methodName, searching
     * the local home before the remote home. Parameter types are not compared, so overloaded
     * finders share the first one's type.
     */
    private String parseToGetReturntypeOfFindMethod(String t_methodName, String type, 
            Method[] localHomeMethods, Method[] homeMethods ) throws Exception
    {
        Parser p = new Parser((URLClassLoader)Thread.currentThread().getContextClassLoader());
        String methodName = t_methodName;


        if (type.equals("find"))
        {
            File file = null;
            File file2 = null;
            if (hasLocal == true && localHomeMethods != null)
            {
                try
                {
                    for (int i = 0; i<localHomeMethods.length; i++)
                    {
                        if (localHomeMethods[i].getName().equals(methodName)==true)
                        {
                            String t_returnType =localHomeMethods[i].getReturnType().getName();
                            return t_returnType.trim();
                        }
                    }
                }
                catch( SecurityException e2)
                {
                    e2.printStackTrace();
                }
            }
            if (hasRemote == true && homeMethods != null)
            {
                try
                {
                    for (int i = 0; i<homeMethods.length; i++)
                    {
                        if (homeMethods[i].getName().equals(methodName)==true)
                        {
                            String t_returnType =homeMethods[i].getReturnType().getName();
                            return t_returnType.trim();
                        }
                    }
                }
                catch( SecurityException e2)
                {
                    e2.printStackTrace();
                }
            }

        }
       
        // Reached when neither home has the method or when type is not "find".
        throw new DeploymentException("The type is not the \"find\" ! ");
    }
    /**
     * Returns the return-type name of the first bean-class method with this name; no match throws
     * with the method and bean named.
     */
    private String parseToGetReturntypeOfSelectMethod(String t_methodName, String type, Method[] beanClassMethods) throws Exception
    {
        String methodName = t_methodName;
        if (type.equals("select"))
        {
            try
            {
                for (int i = 0; i<beanClassMethods.length; i++)
                {
                    if (beanClassMethods[i].getName().equals(methodName)==true)
                    {
                        String t_returnType =beanClassMethods[i].getReturnType().getName();
                        return t_returnType.trim();
                    }
                }
           }
            catch( SecurityException e2)
            {
                    e2.printStackTrace();
            }
           throw new DeploymentException("error :can not find an ejbSelect_method "+methodName+" in "+getEjbName());
        }
        else 
            throw new DeploymentException("The type is not the \"find\" or \"select\"! ");
    }

    /**
     * True when a CMP field, as filtered by getCMPFields, has this name; compound-key parsing uses
     * it to choose fields of the key class.
     */
    private boolean isCMFField(String name)
    {
        Collection c = getCMPFields();
        Iterator it = c.iterator();
        while (it.hasNext())
        {
            CmpStru cs = (CmpStru)it.next();
            if (cs.name.equals(name))
                return true;
        }
        return false;
    }

    /**
     * Fills key_field. A simple key gives one KeyStru of primkey_field and the key class. For a
     * compound key, the key class is loaded and its declared fields kept when named like a CMP
     * field or "pk" plus CMP20Engine.upperFirstLetter of the bean name. A java.lang.Object key
     * first gets a generated class, and prim_key_class becomes the bean class name plus "PK_CMP",
     * e.g. "p.q.OrderBeanPK_CMP".
     */
    private void parseClassAndGetKEY_FieldType(String appDirectory)
    {
        if (prim_key_class == null)
        {
            // setPrimKeyClass, the only caller here, sets the class non-null before calling.
            System.out.println("Because the prim-key-class=null,can't parse class in order to get field type!");
            return;
        }
        if (getisCompoundKey()==true)
        {
            if (prim_key_class.equals("java.lang.Object"))
            {
                PkClassGenerator pkCG = new PkClassGenerator(this, appDirectory);
                // The key class must be generated and compiled before it is loaded below.
                pkCG.work();
                pkCG.compile();
                isAutoPK = true;
                int lastDot = getEjbClass().lastIndexOf('.');
                prim_key_class = getEjbClass()+"PK_CMP";
            }
            String newprim_key_class = prim_key_class.replace('.',System.getProperty("file.separator").charAt(0));
            newprim_key_class=appDirectory+ System.getProperty("file.separator") +cmpg.ejbJarSimpleName +System.getProperty("file.separator") + newprim_key_class + ".class";
            File file = new File(newprim_key_class);
            Parser p = new Parser((URLClassLoader)Thread.currentThread().getContextClassLoader());
            // The key class file is found with the same directory layout as the bean class.
            Class myClass = p.parse(file.getPath());
            try 
            {
                Field[] classField = myClass.getDeclaredFields();
                for (int i=0; i<classField.length;i++)
                {
                    Field myField = classField[i];
                    String t_name = myField.getName();
                    if (t_name.equals("pk"+CMP20Engine.upperFirstLetter(getEjbName()))
                            ||isCMFField(t_name)==true)
                    {
                        KeyStru keyStructure = new KeyStru();
                        keyStructure.name = myField.getName();
                        // Class.toString prefixes "class " or "interface ": "class
                        // java.lang.String" becomes "java.lang.String", while a primitive such as
                        // "int" has no space and is kept.
                        keyStructure.type = myField.getType().toString();//get a blank before true Classname
                        if (keyStructure.type.indexOf(' ') > 0)
                            keyStructure.type = 
                                keyStructure.type.substring(keyStructure.type.indexOf(' ')+1);
                        key_field.add(keyStructure);
                    }
                }
            }
            catch (SecurityException e2)
            {
                e2.printStackTrace();
            }
        }
        else
        {
            KeyStru keyStructure = new KeyStru();
            keyStructure.name = getprimkey_field();
            keyStructure.type = getPrimKeyClass();
            key_field.add(keyStructure);
        }
    }

    /**
     * True when a recorded create method has the same name and the same parameter type names in
     * the same order, as compared by ArrayList.equals.
     */
    private boolean isInCreateMethods(createMethod params)
    {
        Iterator itCreateMethods = createMethods.iterator();
        while (itCreateMethods.hasNext() ==true)
        {
            createMethod cm = (createMethod) itCreateMethods.next();
            if (params.methodName.equals(cm.methodName)==true
                    &&
                    params.al.equals(cm.al))
                return true;
        }
        return false;
    }

    /**
     * One ejbCreate signature: al holds parameter type names, exceptions holds the declared
     * exception Class objects.
     */
    public class createMethod
    {
        public ArrayList al;
        public String methodName;
        public ArrayList exceptions;
    }
    /**
     * Same shape as createMethod, for ejbPostCreate methods.
     */
    public class postCreateMethod
    {
        public ArrayList al;
        public String methodName;
        public ArrayList exceptions;
    }
    /**
     * Collects the public ejbCreate and ejbPostCreate methods of the bean class, inherited ones
     * included. Create methods are de-duplicated by signature; post-create methods are not. A bean
     * with no ejbCreate method throws.
     */
    public void parseEJBCreateMethods(String appDirectory) throws Exception
    {
        String newEjbClass = getEjbClass().replace('.',System.getProperty("file.separator").charAt(0));
        newEjbClass=appDirectory+ System.getProperty("file.separator") +cmpg.ejbJarSimpleName +System.getProperty("file.separator") + newEjbClass + ".class";
        File file = new File(newEjbClass);
        Parser p = new Parser((URLClassLoader)Thread.currentThread().getContextClassLoader());
        Class myClass = p.parse(file.getPath());
        try 
        {
            Method[] classMethods = myClass.getMethods();
            for( int i=0;i<classMethods.length;i++)
            {
                Method m = classMethods[i];
                // A prefix test, so a method such as ejbCreateWithId counts as a create method.
                if (m.getName().startsWith("ejbCreate")==true)
                {
                    createMethod cm = new createMethod();
                    cm.methodName = new String(m.getName());
                    cm.al = new ArrayList();
                    cm.exceptions = new ArrayList();
                    Class[] params = m.getParameterTypes();
                    for (int j=0; j<params.length;j++)
                    {
                        cm.al.add(params[j].getName());
                    }
                    Class[] exs = m.getExceptionTypes();
                    for (int pp=0; pp<exs.length;pp++)
                    {
                        // Exceptions are stored as Class objects while parameters are stored as
                        // names.
                        cm.exceptions.add(exs[pp]);
                    }
                    if (isInCreateMethods(cm)==false)
                        createMethods.add(cm);
                }
                if (m.getName().startsWith("ejbPostCreate")==true)
                {
                    postCreateMethod cm = new postCreateMethod();
                    cm.methodName = new String(m.getName());
                    cm.al = new ArrayList();
                    cm.exceptions = new ArrayList();
                    Class[] params = m.getParameterTypes();
                    for (int j=0; j<params.length;j++)
                    {
                        cm.al.add(params[j].getName());
                    }
                    Class[] exs = m.getExceptionTypes();
                    for (int pp=0; pp<exs.length;pp++)
                    {
                        cm.exceptions.add(exs[pp]);
                    }
                    postCreateMethods.add(cm);
                }
            }
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        if (createMethods.size() == 0)
        {
            throw new DeploymentException("no create methods for ejb : "+getEjbName());
        }
    }

    /**
     * t_String is the field name with its first letter already capitalised. Returns the return
     * type of the first public method named "get" + t_String, or null when there is none, when
     * ejbClass is null or on a SecurityException; setCMRFields treats null as fatal.
     */
    private String parseGetCmrFieldType(String t_String, String appDirectory)
    {
        if (ejbClass == null)
        {
            System.out.println("Because the ejb-class=null,can't parse class in order to get cmr-field type!");
            return null;
        }
        String newejb_class = getEjbClass().replace('.',System.getProperty("file.separator").charAt(0));
        newejb_class = appDirectory + System.getProperty("file.separator") +cmpg.ejbJarSimpleName+ System.getProperty("file.separator") + newejb_class + ".class";
        File file = new File(newejb_class);
        Parser p = new Parser((URLClassLoader)Thread.currentThread().getContextClassLoader());
        Class t_Class = p.parse(file.getPath());
        String methodName = "get" + t_String;
        try 
        {
            Method[] classMethods = t_Class.getMethods();
            for (int i = 0; i<classMethods.length; i++)
            {
                if( classMethods[i].getName().equals(methodName))
                {
                    return classMethods[i].getReturnType().getName();
                }
            }
            return null;
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the target side of a CMR record from the other role of the same ejb-relation, the role
     * whose name differs from t_ejb_relationship_role_name. That role's name becomes targetRole,
     * its ejb-name targetEJB_name, its multiplicity targetMultiple, and its cascade-delete element
     * the cascade flag. A null node leaves the record unchanged.
     */
    private CmrStru findCMRStruTargetPart(String t_ejb_relationship_role_name, 
            CmrStru cmrStructure, Element node, Element root) throws DeploymentException
    {
        if (node == null) 
        {   
            System.out.println("error:at the beginning of findcmrStruOtherPart, node==null! then end!");
            return cmrStructure;
        }
        // node is a role element, so its parent is the ejb-relation and the search stays within
        // that relation.
        Element parent = (Element)node.getParentNode();
        NodeList roleChildren = parent.getElementsByTagName("ejb-relationship-role");
        for (int i = 0; i< roleChildren.getLength();i++)
        {
            Node currRoleChild = roleChildren.item(i);
            if( currRoleChild.getNodeType() == Node.ELEMENT_NODE)
            {
                if (((Element)currRoleChild).getTagName().equals("ejb-relationship-role"))
                {
                    Element ejb_relationship_role_name = MetaData.getUniqueChild((Element)currRoleChild, "ejb-relationship-role-name");
                    if (!MetaData.getElementContent(ejb_relationship_role_name).equals(t_ejb_relationship_role_name))
                    {
                        NodeList ejbChild;
                        cmrStructure.targetRole = 
                            MetaData.getElementContent(ejb_relationship_role_name);
                        ejbChild = ((Element)currRoleChild).getElementsByTagName("ejb-name");
                        for (int j =0; j<ejbChild.getLength(); j++)
                        {
                            Node ejbNode = ejbChild.item(j);
                            if( ejbNode.getNodeType() == Node.ELEMENT_NODE)
                            {
                                if (((Element)ejbNode).getTagName().equals("ejb-name"))
                                {
                                    // This local ejbName hides the field; the getEjbName() calls
                                    // still read this bean's name.
                                    String ejbName = 
                                        new String(ejbNode.getFirstChild().getNodeValue());
                                    if (ejbName == null || ejbName.length() == 0)
                                    {
                                        throw new DeploymentException(
                                                "ejb-jar.xml: target ejb name is not set for "+
                                                    getEjbName()+" 's cmr-field "+cmrStructure.name);
                                    }
                                    cmrStructure.targetEJB_name = ejbName;
                                    //find target multiplicity
                                    NodeList tmpChild = ((Element)currRoleChild).getElementsByTagName("multiplicity");
                                    for (int k=0;k<tmpChild.getLength();k++)
                                    {
                                        Node tmpNode = tmpChild.item(k);
                                        if( tmpNode.getNodeType() == Node.ELEMENT_NODE)
                                        {
                                            if (((Element)tmpNode).getTagName().equals("multiplicity"))
                                                cmrStructure.targetMultiple= 
                                                    new String(tmpNode.getFirstChild().getNodeValue());
                                        }
                                    }
                                    // A target role without multiplicity stops deployment.
                                    if (cmrStructure.targetMultiple == null || cmrStructure.targetMultiple.length() == 0)
                                    {
                                        throw new DeploymentException(
                                                "ejb-jar.xml: target ejb Multiple is not set for "+
                                                    getEjbName()+" 's cmr-field "+cmrStructure.name);
                                    }
                                    //find out if there is a cascade-delete tag
                                    NodeList cascadeChild = 
                                        ((Element)currRoleChild).getElementsByTagName("cascade-delete");
                                    // The flag reflects only whether the other role contains a
                                    // cascade-delete element.
                                    if (cascadeChild.getLength()>0)
                                        cmrStructure.cascade= true;
                                    else
                                        cmrStructure.cascade = false;
                                    
                            
                                }
                            }
                        }
                    }
                }
            }
        }
        return cmrStructure;
    }
    public String getEjbClass()
    {
        return ejbClass;
    }
    public String getEjbName()
    {
        return ejbName;
    }
    public String getAbstractSchemaName()
    {
        return abstractSchemaName;
    }
    public String getLocalJNDIName()
    {
        return localJNDIName;
    }
    public String getJNDIName()
    {
        return JNDIName;
    }
    public String getLocalHomeClass()
    {
        return localHomeClass;
    }
    public String getpersistence_type()
    {
        return persistence_type;
    }
    public String getprimkey_field()
    {
        return primkey_field;
    }
    public boolean getisCompoundKey()
    {
        return isCompoundKey;
    }
    public String getPrimKeyClass()
    {
        return prim_key_class;
    }
    public String getReentrant()
    {
        return reentrant;
    }
    public String getLocalClass()
    {
        return localClass;
    }
    public String getResRefName()
    {
        return data_res_ref_name;
    }
    public String getResType()
    {
        return data_res_type; 
    }
    public String getEntityEJBContext()
    {
        return entityContext;
    }
    public String getpackageName()
    {
        return packageName;
    }
    public String getHomeClass()
    {
        return homeClass;
    }
    public String getRemoteClass()
    {
        return remoteClass;
    }
    public String getTableName()
    {
        return tableName;
    }
    /**
     * Returns a new list of the CMP records whose hasInnerCmps is false; changing that list leaves
     * cmp_field alone, but the records themselves are shared.
     */
    public Collection getCMPFields() 
    {        
        ArrayList cmp_fields = new ArrayList();
        Iterator it = cmp_field.iterator();
        while (it.hasNext())
        {
            CmpStru cs = (CmpStru)it.next();
            if (!cs.hasInnerCmps)
                cmp_fields.add(cs);
        }
        return cmp_fields;
    }
    public Collection getKeyFields()
    {
        return key_field;
    }
    /**
     * Returns the live list, so callers see and can change cmr_field.
     */
    public Collection getCMRFields() 
    {
        return cmr_field;
    }
    public Collection getfind_Query()
    {
        return findQuery;
    }
    public Collection getselect_Query() 
    {
        return selectQuery;
    }
    public Collection getEJBRefs()
    {
        return ejbRefs;
    }
    /**
     * Writes a report of this bean's metadata to the file ejbName + logFileName in logDir, using
     * rmic's IndentingWriter, where pI and pO raise and lower the indent. Errors are printed, not
     * thrown.
     */
    public void log(String logDir, String logFileName)
    {
        try 
        {
            FileOutputStream fout = 
                new FileOutputStream(new File(logDir,ejbName + logFileName));
            IndentingWriter p = new IndentingWriter(new OutputStreamWriter(fout));
            Timestamp date = new Timestamp(System.currentTimeMillis());
            // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f...", so the first 19 characters keep
            // date and time to the second.
            p.pln(date.toString().substring(0,19)); 
            p.pln("***begin test for  entity bean "+ejbName+"***");
                p.pI();
                p.pln("ejb-class: "+ejbClass);
                p.pln("ejb-name: "+ejbName);
                p.pln("local-home: "+localHomeClass);
                p.pln("local interface: "+localClass);
                p.pln("entity context name is : "+entityContext);
                p.pln("persistence-type: "+persistence_type);
                p.pln("prim-key-class: "+prim_key_class);
                p.pln("prim-key-field: "+primkey_field);
                p.pln("isCompoundKey: "+isCompoundKey);
                p.pln("abstract-schema-name:"+abstractSchemaName);
                p.pln("remote home interface: "+homeClass);
                p.pln("remote interface: "+remoteClass);
                p.pln("local-jndi-name: "+localJNDIName);
                p.pln("jndi-name: "+JNDIName);
                p.pln("ejb-table-name: "+tableName);
                p.pln("reentrant: "+reentrant);
                p.pln("res-ref-name: "+data_res_ref_name);
                p.pln("res-type: "+data_res_type);
                // Uses cmp_field directly, so records with hasInnerCmps set are listed too.
                if (cmp_field.size() == 0)
                {
                    p.pln("NO cmp-fields defined in ejb :" + getEjbName());
                }
                else
                {
                    Iterator cmpList = cmp_field.iterator();
                    while (cmpList.hasNext() ==true)
                    {   p.pln("cmp-Field info : ");    p.pI();
                        p.pln(cmpList.next().toString());
                        p.pO();
                    }
                }
                p.pln();
                if (key_field.size() == 0)
                {
                    p.pln("NO keyfields defined in ejb : " + getEjbName());
                }
                else
                {
                    if (getisCompoundKey() == true)
                    {
                        p.pln("this bean has a compound key named  "+getPrimKeyClass());
                    }
                    Iterator keyList = key_field.iterator();
                    while (keyList.hasNext() ==true)
                    {   p.pln("key-Field info: ");    p.pI();
                        p.pln(keyList.next().toString());
                        p.pO();
                    }
                }
                p.pln();
                if (cmr_field.size() == 0)
                {
                    p.pln("NO cmr-fields defined in ejb : " + getEjbName());
                }
                else
                {
                    Iterator cmrList = cmr_field.iterator();
                    while (cmrList.hasNext() ==true)
                    {   
                        CmrStru cs = (CmrStru)cmrList.next();
                        p.pln("cmr-Field info : "); 
                        p.pI();
                        p.pln("NAME : " + cs.name +"; TYPE : "+cs.type+"; ejbname :"+cs.targetEJB_name+" , sourceRole:"+cs.sourceRole+", targetRole:"+ cs.targetRole+", ejb-relation-name: "+cs.ejb_relation_name);
                        // A CMR without a relation table is marked in the report rather than
                        // treated as an error.
                        if (cs.relation_Table_name!=null)
                        {   p.pln(cs.relation_Table_name);}
                        else
                            p.pln("error,no table;");
                        p.pO();
                    }
                }
                p.pln();
                if (findQuery.isEmpty()==true)
                    p.pln("NO ejbFind method defined!");
                else
                {
                    Iterator findList = findQuery.iterator();
                    while (findList.hasNext() == true)
                    {
                        FindStru tmp = (FindStru)findList.next();
                        p.pln("find query info : ");
                        p.pI();
                        p.pln(tmp.toString());
                        p.pO();
                    }
                }
                p.pln();
                if (selectQuery.isEmpty()==true)
                    p.pln("NO ejbSelect method defined!");
                else
                {
                    Iterator selectList = selectQuery.iterator();
                    while (selectList.hasNext() == true)
                    {
                        SelectStru tmp = (SelectStru)selectList.next();
                        p.pln("select query info : ");
                        p.pI();
                        p.pln(tmp.toString());
                        p.pO();
                    }
                }
                if (ejbRefs.isEmpty()==true)
                    p.pln("NO ejblocalrefs defined!");
                else
                {
                    Iterator itejbref = ejbRefs.iterator();
                    while (itejbref.hasNext() == true)
                    {
                        EJBRefStru tmp = (EJBRefStru)itejbref.next();
                        p.pln("ejblocalrefs info : ");
                        p.pI();
                        p.pln(tmp.toString());
                        p.pO();
                    }
                }
                p.pln();
                if (ejbRemoteRefs.isEmpty()==true)
                    p.pln("NO ejbRefs defined!");
                else
                {
                    Iterator itejbref = ejbRemoteRefs.iterator();
                    while (itejbref.hasNext() == true)
                    {
                        EJBRemoteRefStru tmp = (EJBRemoteRefStru)itejbref.next();
                        p.pln("ejbrefs info : ");
                        p.pI();
                        p.pln(tmp.toString());
                        p.pO();
                    }
                }
                p.pln();
                if (ejbEnvEntries.isEmpty()==true)
                    p.pln("NO ejbenventries defined!");
                else
                {
                    Iterator it = ejbEnvEntries.iterator();
                    while (it.hasNext() == true)
                    {
                        EjbEnvEntryStru tmp = (EjbEnvEntryStru)it.next();
                        p.pln("ejbenventries info : ");
                        p.pI();
                        p.pln(tmp.toString());
                        p.pO();
                    }
                }
                p.pln();
                if (ejbSecurityRoleRefs.isEmpty()==true)
                    p.pln("NO ejbSecurityRoleRefs defined!");
                else
                {
                    Iterator it = ejbSecurityRoleRefs.iterator();
                    while (it.hasNext() == true)
                    {
                        EjbSecurityRoleRefStru tmp = (EjbSecurityRoleRefStru)it.next();
                        p.pln("ejbSecurityRoleRefs info : ");
                        p.pI();
                        p.pln(tmp.toString());
                        p.pO();
                    }
                }
                p.pln();
                p.pln();

            // Matches the pI after the header line.
            p.pO();
            p.pln("***end test! ***");

            p.close();
            fout.close();
        }
        catch (FileNotFoundException ex)
        {
            ex.printStackTrace();
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }    
    }
    /**
     * Returns the relation table of the first CMR with this name, or null when none matches.
     */
    public String getCMRTableName(String cmrName)
    {
        Iterator it = getCMRFields().iterator();
        while (it.hasNext())
        {
            CmrStru cs = (CmrStru)it.next();
            if (cs.name.equals(cmrName))
                return cs.relation_Table_name;
        }
        return null;
    }
    /**
     * Looks only at the first CMR with this name: if its target multiplicity is "One", returns the
     * target bean's metadata from CMPGenerator, otherwise null; also null when no CMR has the
     * name.
     */
    public CMPBeanMetaData findSingleCmrByName(String fieldName)
    {
        Iterator it = getCMRFields().iterator();
        while (it.hasNext())
        {
            CmrStru cs = (CmrStru)it.next();
            if (cs.name.equals(fieldName))
                if (cs.targetMultiple.equals("One"))
                    return CMPGenerator.getCMPBeanDataByBeanName(cs.targetEJB_name).myMetaData;
                else
                    return null;
        }
        return null;
    }
    /**
     * Same search as findSingleCmrByName, but for a "Many" target.
     */
    public CMPBeanMetaData findCollectionCmrByName(String fieldName)
    {
        Iterator it = getCMRFields().iterator();
        while (it.hasNext())
        {
            CmrStru cs = (CmrStru)it.next();
            if (cs.name.equals(fieldName))
                if (cs.targetMultiple.equals("Many"))
                    return CMPGenerator.getCMPBeanDataByBeanName(cs.targetEJB_name).myMetaData;
                else
                    return null;
        }
        return null;
    }
    /**
     * Returns the first CMP record with this name, searching the filtered list, or null.
     */
    public CmpStru findSingleCmpByName(String fieldName)
    {
        Iterator it = getCMPFields().iterator();
        while (it.hasNext())
        {
            CmpStru cs = (CmpStru)it.next();
            if (cs.name.equals(fieldName))
                return cs;
        }
        return null;
    }
    /**
     * Finds a name prefix no bean uses. Starting from "table", it appends "_" and rescans until no
     * ejb name, abstract schema name, table name, CMP name or column, CMR name or relation table
     * of any bean in CMPGenerator.beanMetaDatas starts with it. Example: if a table is
     * "table_items", "table_" collides, and "table__" is returned when nothing starts with that.
     */
    public static String getUniquePrefix() throws DeploymentException
    {
        String prefix = "table";
        boolean finded = false;

        Iterator itAllBeanGenerator;
        do
        {
            // Each pass lengthens the prefix by one underscore: "table_", then "table__", and so
            // on.
            prefix += "_";
            // check every bean again for the lengthened prefix
            finded = false;
            itAllBeanGenerator = CMPGenerator.beanMetaDatas.iterator();
            // A pass stops at its first collision, so only the last, collision-free pass visits
            // every bean and field. That pass at the latest throws for a missing table name, CMP
            // column or relation table.
            while (finded == false && itAllBeanGenerator.hasNext() == true)
            {
                CMPGenerator pf = (CMPGenerator)itAllBeanGenerator.next();
                CMPBeanMetaData metaData = pf.myMetaData;
                if (finded == false && metaData.getEjbName().startsWith(prefix)==true)
                {
                    finded = true;
                }
                if (finded == false && metaData.getAbstractSchemaName()!= null && metaData.getAbstractSchemaName().startsWith(prefix)==true)
                {
                    finded = true;
                }
                if (metaData.getTableName() == null)
                {
                    throw new DeploymentException("error: not set correctly db table name for ejb "+metaData.getEjbName());
                }
                if (finded == false && metaData.getTableName().startsWith(prefix)==true)
                {
                    finded = true;
                }
                Collection cmpFields = metaData.getCMPFields();
                Iterator itcmp = cmpFields.iterator();
                while(finded == false &&itcmp.hasNext()==true)
                {
                    CmpStru cmpfield = (CmpStru)itcmp.next();
                    if (cmpfield.name == null)
                    {
                        throw new DeploymentException("error: not set correctly cmp field for ejb "+metaData.getEjbName());
                    }
                    if (cmpfield.dbName == null)
                    {
                        throw new DeploymentException("error: not set correctly cmp field db name for ejb "+metaData.getEjbName()+"\'s "+cmpfield.name);
                    }
                    // A CMP name or column starting with the prefix forces another pass.
                    if (cmpfield.name.startsWith(prefix)==true || 
                            cmpfield.dbName.startsWith(prefix)==true)
                    {
                        finded = true;
                        continue;
                    }
                }
                Collection cmrFields = metaData.getCMRFields();
                Iterator itcmr = cmrFields.iterator();
                while(finded == false &&itcmr.hasNext()==true)
                {
                    CmrStru cmrfield = (CmrStru)itcmr.next();
                    if (cmrfield.name == null)
                    {
                        throw new DeploymentException("error: not set correctly cmr field for ejb "+metaData.getEjbName());
                    }
                    if (cmrfield.relation_Table_name == null)
                    {
                        throw new DeploymentException("error: not set correctly cmr relation table name for ejb "+metaData.getEjbName()+"\'s "+cmrfield.name);
                    }
                    // Likewise, a CMR name or relation table starting with the prefix forces
                    // another pass.
                    if (cmrfield.name.startsWith(prefix)==true || 
                            cmrfield.relation_Table_name.startsWith(prefix)==true)
                    {
                        finded = true;
                        continue;
                    }
                }
            }
        }while (finded == true);
        return prefix;
    }
    
    /**
     * Returns the column that holds keyField for the CMR cmrFieldName of sourceEJB.
     * CMPGenerator.getRTBPKCol is asked first, with the source role, or the target role when
     * getTargetRole is true, and a non-null answer is returned. Otherwise an "RT" relation gets
     * keyField.dbname plus a role suffix, and an "FK" relation prints a trace and gets plain
     * dbname. If no CMR has the name, plain keyField.dbname is returned.
     */
    public static String getKeyFieldDBName(String sourceEJB, String cmrFieldName, KeyStru keyField, 
            boolean getTargetRole)
    {
        // The generator must be registered under sourceEJB; its metadata supplies the CMR list
        // searched below.
        CMPGenerator cmpg = CMPGenerator.getCMPBeanDataByBeanName(sourceEJB);
        String t_s = null;
        //find cmrField firstly
        Iterator it = cmpg.myMetaData.getCMRFields().iterator();
        String succ ="";
        boolean finded = false;
        while (finded == false && it.hasNext() == true)
        {
            CmrStru cs = (CmrStru)it.next();
            if (cs.name.equals(cmrFieldName))
            {
                finded = true;
                if (cs.fkType.equals("RT"))
                {
                    // True when the relation links the bean with itself; getRTBPKCol receives it
                    // to tell the two roles apart.
                    boolean same = (cmpg.myMetaData.getEjbName()).equals(cs.targetEJB_name);
                    try
                    {
                        if (getTargetRole == false)
                            t_s = cmpg.getRTBPKCol("RT", keyField, cs.ejb_relation_name,cs.sourceRole,same);
                        else
                            t_s = cmpg.getRTBPKCol("RT", keyField, cs.ejb_relation_name,cs.targetRole,same);
                    }
                    catch (DeploymentException de)
                    {
                        de.printStackTrace();
                    }
                    if (t_s != null)
                    {
                        return t_s;
                    }
                    else
                    {
                        //cmr field name = target cmr field name
                        if (cs.notNeedCmr)
                        {
                            // With notNeedCmr set, the target role names the suffix: "_" plus
                            // CMP20Engine.processRoleName of targetRole.
                            succ = "_"+CMP20Engine.processRoleName(cs.targetRole);
                        }
                        else
                        {
                            //cmr field name != target cmr field name
                            if (cs.targetEJB_name.equals(sourceEJB))
                            {
                                // Relation of the bean with itself: the suffix names the role the
                                // caller asked for, so source and target columns differ.
                                if (getTargetRole == false)
                                    succ = "_"+CMP20Engine.processRoleName(cs.sourceRole);
                                else
                                    succ = "_"+CMP20Engine.processRoleName(cs.targetRole);
                            }
                            else
                            {
                                // Between two different beans the plain dbname is used without a
                                // suffix.
                                succ = "";
                            }
                        }
                    }
                }
                else
                {
                    boolean same = (cmpg.myMetaData.getEjbName()).equals(cs.targetEJB_name);
                    try
                    {
                        if (getTargetRole == false)
                            t_s = cmpg.getRTBPKCol("FK", keyField, cs.ejb_relation_name,
                                    cs.sourceRole, same);
                        else
                            t_s = cmpg.getRTBPKCol("FK", keyField, cs.ejb_relation_name,
                                    cs.targetRole, same);
                    }
                    catch (DeploymentException de)
                    {
                        de.printStackTrace();
                    }
                    if (t_s != null)
                    {
                        return t_s;
                    }
                    else
                    {
                        try
                        {
                            // Thrown and caught at once only to print a trace; the method goes on
                            // and returns dbname with an empty suffix.
                            throw new DeploymentException("error for "+cs.ejb_relation_name+" role "+cs.sourceRole);
                        }
                        catch (DeploymentException ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        return keyField.dbname+succ;
    }

}
