package pku.as.cmp;

import com.sun.tools.javac.Main;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pku.as.cmp.CMPBeanMetaData.CmpStru;
import pku.as.cmp.CMPBeanMetaData.CmrStru;
import pku.as.cmp.CMPBeanMetaData.KeyStru;
import pku.as.logger.Log;
import pku.as.metadata.DeploymentException;
import pku.as.metadata.PKUASResolver4DTDs;
import pku.as.utility.JarMaker;

import sun.rmi.rmic.IndentingWriter;

/**
 * One generator per entity bean, holding that bean's metadata; the static members are shared by
 * all generators.
 *
 * Writes Java source for the generated _CMP class of one CMP bean, driven by myMetaData.
 *
 * Writes the Java source of the CMP subclass methods for the one bean described by myMetaData,
 * through an IndentingWriter whose pI/pO calls must stay balanced in every method.
 *
 * Generates Java source for the concrete class of one CMP entity bean from its CMPBeanMetaData.
 * Each method writes one member through the IndentingWriter, so pI/pO calls must pair up or the
 * indentation of everything after drifts.
 *
 * Writes Java source for the generated <ejbClass>_CMP bean through an IndentingWriter. myMetaData
 * must be set before any generate method runs, since every one reads it.
 *
 * Writes Java source for a CMP entity bean described by myMetaData. For one many-to-many CMR field
 * it emits a getter and setter plus load, assign, add, remove, clear and contains methods, all
 * working on the relation table named in the relation.
 *
 * Emits Java source for CMP bean classes; the method shown writes the getter and setter pair for a
 * one-to-one relationship kept through foreign-key columns in the relation table.
 *
 * Writes Java source for a CMP bean, driven by its CMPBeanMetaData.
 *
 * Generates the source text of the ejbSelect methods for one CMP entity bean from myMetaData;
 * ejbJarSimpleName selects the database type used for date handling.
 *
 * Turns the CMP 2.0 beans of an application archive into generated _CMP source files, rewrites
 * each module's ejb-jar.xml and repacks the archive. All shared state is static, so runs in the
 * same JVM must not overlap; work clears it only on the normal path.
 *
 * Helpers that write generated source for primary-key handling, compare primary
 * key field names across related beans, and look up CMP and key fields.
 */
public class CMPGenerator {
    /**
     * Metadata of the bean whose class is being generated; it is the source side of every relation
     * handled here.
     *
     * Metadata of the bean whose code this generator writes. The target side of a relation comes
     * from another generator's metadata.
     */
    CMPBeanMetaData myMetaData; //主要记录了所有的每个cmp bean 的元数据信息 

    static Hashtable baseTypeMapToObject = new Hashtable();

    static boolean hasContext = false;

    static Log cmpLogger = new Log();

    /**
     * Key into CMPBeanMetaData.jarName2DBType. It must map to a non-null database name before
     * generateEjbCreate runs, because that name is compared with equals for every non-wrapper
     * field.
     *
     * Key into CMPBeanMetaData.jarName2Rtmappings.
     */
    public String ejbJarSimpleName; //the ejb-jar's name that contain this ejb.

    /**
     * Static, so these are shared by every generator in the JVM; entries accumulate across calls
     * and modules.
     *
     * Holds every generator. The cross-bean lookups below only scan this collection, so a bean
     * must be registered here before any bean whose relations point at it is generated.
     *
     * Holds CMPGenerator instances, not CMPBeanMetaData, because the readers cast each element to
     * CMPGenerator.
     *
     * Shared by all instances; holds CMPGenerator objects that checkPKName and the bean-name
     * lookup scan.
     */
    static Collection beanMetaDatas = new ArrayList(); //记录了系统中所有的cmp metadatas的集合
    static Collection allTransformedBeanClass = new ArrayList();//系统中所有的transform module 的集合
    static EJBQLEngine ejbqlEngine = new EJBQLParser(); // 将EJBQL转换为SQL的引擎
    static Collection sqls=new ArrayList(); //所有的sql语句的集合

    /**
     * @param appPath the path of the jars
     * @return whether the ejb-jar contain at least one cmp-ejb
     */
    public static boolean parseTransform(String appPath) {
        // Treats every subdirectory of appPath except META-INF as an unpacked module. Each
        // container-managed entity found is recorded in allTransformedBeanClass.
        File appDir = new File(appPath);
        boolean isCMP = false;

        String[] t_files = appDir.list();
        for (int i = 0; i < t_files.length; i++) {
            File t_file = new File(appPath, t_files[i]);
            if (t_file.isDirectory() && (!t_file.getName().equals("META-INF"))) {
                File ejbjarxml = null;
                try{
                    ejbjarxml = new File(t_file.getAbsolutePath() + System
                                         .getProperty("file.separator") + "META-INF" +
                                         System.getProperty("file.separator") + "ejb-jar.xml");
                    File jarDataBaseXml = new File(t_file.getAbsolutePath() + System
                                                   .getProperty("file.separator") + "META-INF" +
                                                   System.getProperty("file.separator") + "database.xml");
                    // File.length() is 0 both for a missing and for an empty database.xml. So only
                    // directories with a non-empty database.xml are treated as CMP modules.
                    if (jarDataBaseXml.length() == 0)continue;
                }catch(Exception e){
                //not a jar file;
                    continue;
                }
                // Set as soon as a database.xml is found, before ejb-jar.xml is read. A module
                // with no container-managed entity still makes the result true.
                isCMP = true;
                if (ejbjarxml.length() != 0) {
                    Document document = null;
                    DocumentBuilderFactory factory = DocumentBuilderFactory.
                        newInstance();
                    try {
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        builder.setEntityResolver(new PKUASResolver4DTDs()); //register myown EntityResolver4DTDs
                        document = builder.parse(ejbjarxml);
                        document.normalize();
                    }
                    catch (Exception e) {
                        cmpLogger.error("parse Transform error!");
                        e.printStackTrace();
                    }

                    try {
                        Element root = document.getDocumentElement();
                        Element enterprise_beans = MetaData.getUniqueChild(root,
                            "enterprise-beans");
                        Iterator it_children = MetaData.
                            getChildrenByTagName(enterprise_beans, "entity");
                        while (it_children.hasNext()) {
                            Element children = (Element) it_children.next();
                            if (children != null) {
                                TransformModule tmpModul = new TransformModule();
                                // The module name is the directory name plus ".jar", e.g.
                                // directory "shop" gives "shop.jar". The constructor strips the
                                // suffix back off.
                                tmpModul.moduleName = t_file.getName() + ".jar";
                                Element persistence_type = MetaData.
                                    getUniqueChild(children, "persistence-type");
                                String t_persistence_type = MetaData.
                                    getElementContent(persistence_type);
                                // Only persistence-type "Container" is recorded; bean-managed
                                // entities are skipped.
                                if (t_persistence_type.equals("Container")) {
                                    Element cmp_version_ele = MetaData.getOptionalChild(children,"cmp-version");
                                    String t_cmp_version = null;
                                    if(cmp_version_ele!=null){
                                        t_cmp_version = MetaData.getElementContent(cmp_version_ele);
                                    }
                                    // A missing cmp-version counts as 2.x; only the exact text
                                    // "1.x" is rejected. The exception ends this module's entity
                                    // loop at the catch below, and entities already added stay in
                                    // allTransformedBeanClass.
                                    if (t_cmp_version != null &&
                                        t_cmp_version.equals("1.x")) {
                                        throw new DeploymentException(
                                            "PKUAS doesn't support cmp 1.x till now!");
                                    }

                                    Element beanclass_ele = MetaData.
                                        getUniqueChild(children, "ejb-class");
                                    String tmpString = MetaData.
                                        getElementContent(beanclass_ele);
                                    // ejb-class must be package-qualified. "com.shop.OrderBean"
                                    // gives packageName "com.shop", while a name with no dot makes
                                    // substring(0, -1) throw.
                                    int tmpIndex = tmpString.lastIndexOf(".");
                                    tmpModul.packageName = tmpString.substring(
                                        0, tmpIndex);

                                    Element beanName_ele = MetaData.
                                        getUniqueChild(children, "ejb-name");
                                    tmpString = MetaData.getElementContent(
                                        beanName_ele);
                                    tmpModul.ejbName = tmpString;
                                    allTransformedBeanClass.add(tmpModul);
                                }
                            }
                        }
                    }
                    catch (DeploymentException ex) {
                        // Caught inside the directory loop, so scanning continues with the next
                        // module.
                        ex.printStackTrace();
                    }
                }
            }
        }
        return isCMP;
    }

    /**
     * @param ejbName the ejbName
     */
    public CMPGenerator(String fileName, String appDirectory, String ejbName,
                        String moduleName) throws Exception {
        // Strips the extension: "shop.jar" gives ejbJarSimpleName "shop", the directory under
        // appDirectory that holds META-INF. A module name with no dot makes substring throw.
        int index = moduleName.lastIndexOf('.');
        ejbJarSimpleName = moduleName.substring(0, index);
        Document document = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(new PKUASResolver4DTDs()); //register myown EntityResolver4DTDs
            document = builder.parse(new File(fileName));
            document.normalize();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Element root;
        {
            root = null;
            Element root1 = document.getDocumentElement();
            Element enterprise_beans = MetaData.getUniqueChild(root1,
                "enterprise-beans");
            Iterator itt = MetaData.getChildrenByTagName(enterprise_beans,
                "entity");
            // Scans every entity. If several share ejbName the last one wins, and if none matches,
            // root stays null so every lookup below returns null.
            while (itt.hasNext()) {
                Element e = (Element) itt.next();
                Element e_name = MetaData.getUniqueChild(e, "ejb-name");
                String s_name = MetaData.getElementContent(e_name);
                if (s_name.equals(ejbName)) {
                    root = e;
                }
            }
        }

        try {
            myMetaData = new CMPBeanMetaData(this);
            myMetaData.setEjbName(getOneNodeValueByTagName(root, "ejb-name"));
            myMetaData.setEjbClass(getOneNodeValueByTagName(root, "ejb-class"));
            // Receives the full ejb-class text, the same value given to setEjbClass.
            myMetaData.setPackageName(getOneNodeValueByTagName(root,
                "ejb-class"));
            myMetaData.setEjbDisplayName(getOneNodeValueByTagName(root,
                "display-name"));
            myMetaData.setLocalHomeClass(getOneNodeValueByTagName(root,
                "local-home"));
            myMetaData.setpersistence_type(getOneNodeValueByTagName(root,
                "persistence-type"));
            myMetaData.setprimkey_field(getOneNodeValueByTagName(root,
                "primkey-field"));
            myMetaData.setAbstractSchemaName(getOneNodeValueByTagName(root,
                "abstract-schema-name"));
            myMetaData.setReentrant(getOneNodeValueByTagName(root, "reentrant"));
            myMetaData.setLocalClass(getOneNodeValueByTagName(root, "local"));
            myMetaData.setHomeClass(getOneNodeValueByTagName(root, "home"));
            myMetaData.setRemoteClass(getOneNodeValueByTagName(root, "remote"));
            myMetaData.setCMPFields(root, appDirectory);
            myMetaData.setEJBLocalRef(root);
            myMetaData.setEJBRef(root);
            myMetaData.setEJBEnvEntries(root);
            myMetaData.setEJBSecurityRoleRefs(root);
            myMetaData.setEJBResRefs(root);
            myMetaData.setEJBResEnvRefs(root);
            myMetaData.setEJBSecurityIdentity(root);
            // Relationships are read from the ejb-jar.xml under
            // appDirectory/ejbJarSimpleName/META-INF, not from fileName.
            String t_sName = appDirectory + System.getProperty("file.separator")
                + ejbJarSimpleName + System.getProperty("file.separator") +
                "META-INF"
                + System.getProperty("file.separator") + "ejb-jar.xml";
            File ejbjarxml = new File(t_sName);
            // Runs before parseRelationshipBetweenEJBs so that the re-parse reads the file as
            // EjbJarHandle leaves it.
            EjbJarHandle.deleteEnterAfterEJBQLTag(ejbjarxml);
            // CMR fields are set after the CMP fields and other references; setPrimKeyClass is the
            // last step.
            parseRelationshipBetweenEJBs(t_sName, appDirectory);
            myMetaData.setPrimKeyClass(getOneNodeValueByTagName(root,
                "prim-key-class"), appDirectory);
        }
        catch (Exception e) {
            cmpLogger.error("error  for " + myMetaData.getEjbName());
            e.printStackTrace();
        }
    }

    /*
     * parse the relationships (CMR fields) in ejb-jar.xml file;
     */
    public void parseRelationshipBetweenEJBs(String fileName,
                                             String appDirectory) {
        // Parses the whole document because relationships sit outside the entity elements. A
        // missing file is only logged, and the CMR fields are left unset.
        Document document = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        File file = new File(fileName);
        if (!file.exists()) {
            cmpLogger.info("File " + file + " does not exist.");
            return;
        }
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(new PKUASResolver4DTDs()); //register myown EntityResolver4DTDs
            document = builder.parse(file);
            document.normalize();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        Element root = document.getDocumentElement();
        try {
            myMetaData.setCMRFields(root, appDirectory);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * parse the table and relationship mappings in database.xml file;
     */
    public void parseDataBaseFile(String databaseXMLFileName, String jarName,
                                  String appDirectory) {
        // Unlike the ejb-jar.xml parses, no entity resolver is registered here. setTable runs
        // before setRTBMappings.
        Document document = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(new File(databaseXMLFileName));
            document.normalize();
        }
        catch (Exception e) {
            cmpLogger.error("parse " + jarName + " database.xml error!");
            e.printStackTrace();
        }
        Element root = document.getDocumentElement();
        try {
            myMetaData.setTable(root, appDirectory);
            myMetaData.setRTBMappings(root);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * parse jndi name for its ejbs from pkuas-jar.xml
     */
    public void parsePKUASXMLForJNDI(String pkuasXMLFileName, String moduleName) {
        Document document = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(new File(pkuasXMLFileName));
            document.normalize();
        }
        catch (Exception e) {
            cmpLogger.error("parse " + moduleName + " pkuas-jar.xml error!");
            e.printStackTrace();
        }
        Element root = document.getDocumentElement();
        try {
            Element e_enterprise_beans = MetaData.getUniqueChild(root,
                "enterprise-beans");
            Iterator it_ejbs = MetaData.getChildrenByTagName(e_enterprise_beans,
                "ejb");
            while (it_ejbs.hasNext()) {
                Element e_ejb = (Element) it_ejbs.next();
                Element e_ejbName = MetaData.getUniqueChild(e_ejb,
                    "ejb-name");
                String t_ejbName = MetaData.getElementContent(e_ejbName);
                // setJNDI is called for every ejb entry whose name matches, not only the first.
                if (t_ejbName.equals(myMetaData.getEjbName())) {
                    myMetaData.setJNDI(e_ejb);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void logMetaData(String logDir) {
        myMetaData.log(logDir, ".log");
    }

    /**
     * @param element
     * @param tagName
     * @return NodeValue
     */
    public String getOneNodeValueByTagName(Element element, String tagName) {
        // A null element yields null for every tag. This happens when the constructor finds no
        // entity with the requested ejb-name.
        if (element == null)
            return null;
        try {
            String NodeValue = null;
            org.w3c.dom.NodeList children = element.getElementsByTagName(
                tagName);
            for (int i = 0; i < children.getLength(); i++) {
                Node currChild = children.item(i);
                if (currChild.getNodeType() == Node.ELEMENT_NODE) {
                    if (((Element) currChild).getTagName().equals(tagName)) {
                        NodeValue = currChild.getFirstChild().getNodeValue();
                        return NodeValue;
                    }
                }
            }
            return null;
        }
        catch (Exception e) {
            cmpLogger.error("error " + myMetaData.getEjbName() + " --" + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * parse SelectMethods and FindMethods in ejb-jar.xml file;
     */
    public void parseForSelectAndFindMethod(String fileName,
                                            String appDirectory) {
        // Any failure, including a parse error, is printed and leaves the find and select methods
        // unset. Methods are set only for the entity whose ejb-name matches this bean.
        Document document = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(new PKUASResolver4DTDs()); //register myown EntityResolver4DTDs
            document = builder.parse(new File(fileName));
            document.normalize();
            {
                Element root = document.getDocumentElement();
                Element e_enterprise_beans = MetaData.getUniqueChild(root,
                    "enterprise-beans");
                Iterator it = MetaData.getChildrenByTagName(e_enterprise_beans,
                    "entity");
                while (it.hasNext()) {
                    Element it_entity = (Element) it.next();
                    Element it_ejbName = MetaData.getUniqueChild(it_entity,
                        "ejb-name");
                    String t_ejbName = MetaData.getElementContent(it_ejbName);
                    if (t_ejbName.equals(myMetaData.getEjbName())) {
                        myMetaData.setFindOrSelectMethod(it_entity,
                                                         appDirectory);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Emits the banner, the bean's package and the imports the generated class relies on. It has
     * to be written before generateClassHead, since a package declaration must come first in a
     * Java source file.
     */
    private void generatePackageName(IndentingWriter p) throws IOException {
        p.pln("/***************************************************/");
        p.pln("/*          PKUAS CMP2.0 TOOL                      */");
        p.pln("/*       Automatically generated CMP2.0 code       */");
        p.pln("/*            by  Alan Doe ,Ben Roe ,Carl Poe      */");
        p.pln("/*    Copyright ? 2004 Example Research Group      */");
        p.pln("/***************************************************/");
        p.pln();
        p.pln();
        p.pln();
        p.pln("package " + this.myMetaData.getpackageName() + ";");
        p.pln();
        p.pln("import java.util.*;");
        p.pln("import java.sql.*;");
        p.pln("import java.rmi.*;");
        p.pln("import java.io.*;");
        p.pln("import javax.rmi.*;");
        p.pln("import javax.ejb.*;");
        p.pln("import javax.naming.*;");
        p.pln("import pku.as.cmp.*;"); //for import cmp20Engine and RuntimeException;
    }

    private void generateClassHead(IndentingWriter p) throws IOException {
        String beanSingleName = transferFullBeanClassNameToSingleBeanName(this.
            myMetaData.getEjbClass());
        // The generated class is the bean's simple name plus "_CMP", extending the bean.
        // "OrderBean" yields "public final class OrderBean_CMP extends OrderBean{". The brace
        // stays open for the sections written after this.
        p.p("public final class ");
        p.p(beanSingleName + "_CMP" + " extends " );
        p.p(beanSingleName + "{");
        p.pln();
        // pI and pO bracket the indented body, so the context field is declared one level in.
        p.pI();
        p.pln("protected EntityContext " +
              myMetaData.getEntityEJBContext() + "_cmp = null;");
        p.pO();
    }

    private void generateCMFFields(IndentingWriter p) throws Exception {
        p.pln();
        p.pI();
        p.pln("//store tag");
        p.pln();
        p.pln("//dataSource;");
        p.pln("javax.sql.DataSource dataSource = null;");
        p.pln("////////////////////////////////////");
        // Tracks CMR names already emitted so each name produces one targetLocalHome field, even
        // when several relationships reuse it. For example, "items" gives targetLocalHomeItems.
        Collection t_c = new ArrayList();
        Iterator iterAllCMRField = this.myMetaData.getCMRFields().iterator();
        while (iterAllCMRField.hasNext()) {
            CMPBeanMetaData.CmrStru cmrfield = (CMPBeanMetaData.CmrStru)
                iterAllCMRField.next();
            CMPGenerator targetCMPG = getCMPBeanDataByBeanName(cmrfield.
                targetEJB_name);
            if (t_c.contains(cmrfield.name))
                continue;
            p.pln(targetCMPG.myMetaData.getLocalHomeClass() +
                  " targetLocalHome" + CMP20Engine.upperFirstLetter(cmrfield.name) +
                  " = null;");
            t_c.add(cmrfield.name);
        }

        p.pln("////////////////////////////////////");
        p.pln("//follow is cmp fields and it's state tags(for pk fields) :");
        p.pln("boolean " + "cmp_isInserted" + " = false;");
        p.pln();

        // With an automatic key the bean gets a generated int key named after the bean, e.g.
        // ejb-name "order" gives field pkOrder, plus a cmp_bPkValid flag. No per-field cmp_pk_b
        // flags are emitted in that case.
        if (this.myMetaData.isAutoPK){
            String s = CMP20Engine.upperFirstLetter(this.myMetaData.getEjbName());
            p.pln("public int pk" + s + " = CMP20Engine.getintValue();");
            p.pln("public boolean " + "cmp_bPkValid" + " = false;");
            p.pln();
        }
        Iterator iterAllField = this.myMetaData.getCMPFields().iterator();
        while (iterAllField.hasNext()) {
            CMPBeanMetaData.CmpStru field = (CMPBeanMetaData.CmpStru)
                iterAllField.next();
            // Only non-key fields get a cmpTagFor<Field> state flag; key fields are tracked by the
            // cmp_pk_b<Field> flags below.
            if (getKeyStruByFieldName(field.name)==null){ //Non-PK
                p.pln("boolean " + "cmpTagFor" + CMP20Engine.upperFirstLetter(field.name) +" = false; //only for Non-PK field to check state.");
            }

            // Both date types are stored as java.sql.Date and start as null.
            if (field.type.equals("java.util.Date")||field.type.equals("java.sql.Date")) {
                p.pln("private " + "java.sql.Date" + " " + field.name + " = null;");
            } else{
                if (!field.type.equals("java.lang.Character")
                    && !field.type.equals("char")) {
                    // This prints only "private T name = ". One of the type branches below must
                    // finish the line with its initializer and semicolon. char and Character are
                    // skipped here because they are declared as String further down.
                    p.p("private " + field.type + " " + field.name + " = ");
                }
                if (field.type.equals("java.sql.Timestamp")) {
                    p.p("new java.sql.Timestamp(new java.util.Date().getTime());");
                }
                if (field.type.equals("java.lang.String")) {
                    if (getKeyStruByFieldName(field.name)==null){ //Non-PK
                        p.p("\"\";");
                    }else{
                        p.p("CMP20Engine.getStringValue();");
                    }
                }
                if (field.type.equals("byte")) {
                    p.p("0;");
                }
                if (field.type.equals("java.lang.Byte")) {
                    p.p("new java.lang.Byte((byte)0);");
                }
                if (field.type.equals("java.math.BigDecimal")) {
                    if (getKeyStruByFieldName(field.name)==null){ //Non-PK
                        p.p("new java.math.BigDecimal((double)-1);");
                    }else{
                        p.p("CMP20Engine.getBigDecimalValue();");
                    }
                }
                // Non-key numeric fields start at -1; key fields take their initial value from the
                // matching CMP20Engine getter.
                if (field.type.equals("int")) {
                    if (getKeyStruByFieldName(field.name)==null) //Non-PK
                        p.p("-1;");
                    else
                        p.p("CMP20Engine.getintValue();");
                }
                if (field.type.equals("java.lang.Integer")) {
                    if (getKeyStruByFieldName(field.name)==null) //Non-PK
                        p.p("new java.lang.Integer(-1);");
                    else
                        p.p("CMP20Engine.getIntegerValue();");
                }

                if (field.type.equals("float")) {
                    if (getKeyStruByFieldName(field.name)==null) //Non-PK
                        p.p("(float)-1.0;");
                    else
                        p.p("CMP20Engine.getfloatValue();");
                }
                if (field.type.equals("java.lang.Float")) {
                    if (getKeyStruByFieldName(field.name)==null) //Non-PK
                        p.p("new java.lang.Float(-1.0);");
                    else
                        p.p("CMP20Engine.getFloatValue();");
                }


                if (field.type.equals("double")) {
                    if (getKeyStruByFieldName(field.name)==null) //Non-PK
                        p.p("(double)-1.00;");
                    else
                        p.p("CMP20Engine.getdoubleValue();");
                }
                if (field.type.equals("java.lang.Double")) {
                    if (getKeyStruByFieldName(field.name)==null) //Non-PK
                        p.p("new java.lang.Double(-1.00);");
                    else
                        p.p("CMP20Engine.getDoubleValue();");
                }


                if (field.type.equals("short")) {
                    if (getKeyStruByFieldName(field.name)==null) //Non-PK
                        p.p("-1;");
                    else
                        p.p("CMP20Engine.getshortValue();");
                }
                if (field.type.equals("java.lang.Short")) {
                    if (getKeyStruByFieldName(field.name)==null) //Non-PK
                        p.p("new java.lang.Short((short)-1);");
                    else
                        p.p("CMP20Engine.getShortValue();");
                }


                if (field.type.equals("long")) {
                    if (getKeyStruByFieldName(field.name)==null) //Non-PK
                        p.p("-1;");
                    else
                        p.p("CMP20Engine.getlongValue();");
                }
                if (field.type.equals("java.lang.Long")) {
                    if (getKeyStruByFieldName(field.name)==null) //Non-PK
                        p.p("new java.lang.Long(-1);");
                    else
                        p.p("CMP20Engine.getLongValue();");
                }


                if (field.type.equals("boolean")) {
                    p.p("false;");
                }
                if (field.type.equals("java.lang.Boolean")) {
                    p.p("new java.lang.Boolean(false);");
                }
                if (field.type.equals("java.lang.Character") || field.type.equals("char")) {
                    p.p("private String " + field.name + " = ");
                    if (getKeyStruByFieldName(field.name)==null) //Non-PK
                        p.p("\"\";");
                    else
                        p.p("CMP20Engine.getStringValue().substring(0,1);");
                }
                if (field.type.equals("java.lang.Object")) {
                    p.p("null;");
                    // An Object field may only be a non-key field. As a key, generation for this
                    // bean stops with a DeploymentException naming the bean and the field.
                    if (getKeyStruByFieldName(field.name)!=null){ //PK: error!!!
                        throw new DeploymentException("error in ejb "+myMetaData.getEjbName() +": java.lang.Object cmp field can not serve as pk field---"+field.name);
                    }
                }

                // Fields with inner CMP fields are created with the type's no-argument
                // constructor.
                if (field.hasInnerCmps) {
                    p.p("new " + field.type + "();");
                }
                p.pln();
            }
            if (!this.myMetaData.isAutoPK && (getKeyStruByFieldName(field.name)!=null)){ //PK field
                p.pln("private boolean cmp_pk_b" +
                      CMP20Engine.upperFirstLetter(field.name) + " = false;");
                p.pln();
            }
        }
        p.pO();
        p.pln();
        p.pln();
    }

   
   private void generateCMRFields(IndentingWriter writer) throws IOException, DeploymentException
   {
     // Writes one field per cmr relationship into the generated xxx_CMP.java file:
     //   private xxxClass xxx = new xxxClass(this);   for a "Many" target
     //   private TargetLocal xxx = null;              for a "One" target
     // A relationship of the bean to itself is only written when it needs a cmr field.
     
       writer.pln();
       writer.pI();
       writer.pln("//follow is cmr fields:");
       //all relationships--write
       Iterator iterAllField = myMetaData.getCMRFields().iterator();
       while( iterAllField.hasNext() )
       {
    	   CMPBeanMetaData.CmrStru relation = (CMPBeanMetaData.CmrStru)iterAllField.next();  
    	   //the structure of relation : <targetEJB_name, targetMultiple, name(like : cmp_aGroup) >
               if( relation.targetMultiple.equals("Many") )
               {
                    //normal one-to-multiple                  
                    if( ! myMetaData.getEjbName().equals( relation.targetEJB_name ) )
                    {
                       //outter relation
                       writer.pln("private " +relation.name +"Class "+relation.name+" = new "+relation.name+"Class(this);");
                    }
                    else
                    { 
                      //inner relation(many-to-many)
                      if(! relation.notNeedCmr)
                      {
                    	 writer.pln("private " +relation.name +"Class "+relation.name+" = new "+relation.name+"Class(this);");
                      }
                    }
  
               }        
               // "Many" and "One" are tested separately, so any other targetMultiple value writes
               // no field.
               if( relation.targetMultiple.equals("One") )
               {
               	   // A "One" target must have a generator registered under its ejb name, because
               	   // the field type is that bean's local class. An unknown name fails deployment.
               	   CMPGenerator targetCMPG = CMPGenerator.getCMPBeanDataByBeanName( relation.targetEJB_name );
               	   if( targetCMPG == null )
               	   	  throw new DeploymentException ("No CMPBeanMetaData for this ejb name: "+ relation.targetEJB_name);
               	   
                    //normal one-to-one
                    if( ! myMetaData.getEjbName().equals( relation.targetEJB_name ) )
                    {   //outter relation
                       writer.pln("private " +  targetCMPG.myMetaData.getLocalClass() +" "+relation.name+" = null;");
                    }
                    else
                    { 
                      if(!relation.notNeedCmr)
                      {
                       //inner relation(self to self)
                       //for B one-to-one B(id2)
                       writer.pln("private " +  targetCMPG.myMetaData.getLocalClass() +" "+relation.name+" = null;");                     
                      }
                    }                		  
               }  
       }

          writer.pO();    
          writer.pln();       
          writer.pln();
   }
   
   
   private void generateClassTail(IndentingWriter writer) throws IOException
   {
         writer.pln();   	       
     	 // Closes the generated class. The comment names the bean class, e.g. "}//for EJB class
     	 // Foo_CMP".
     	 writer.pln("}//for EJB class "+ myMetaData.getEjbClass() + "_CMP");
   }


   
   /**
    * Writes isPKValid(), which is true only when every PK field has been set.
    */
   private void generateCMFValid( IndentingWriter writer) throws IOException
   {
       writer.pln("public boolean isPKValid()");
       writer.pln("{");
       writer.pI();
       writer.p("return  (");
       Iterator iterKeyField = myMetaData.getKeyFields().iterator();
       while( iterKeyField.hasNext() )
       {        
         CMPBeanMetaData.KeyStru field = (CMPBeanMetaData.KeyStru)iterKeyField.next(); 

         // With an auto PK, isPKValid tests only cmp_bPkValid, which init sets to false.
         if( myMetaData.isAutoPK )
         {   
            writer.p("this.cmp_bPkValid");
         }
         else
         {
           // Example: key fields id and code give "return  ( (cmp_pk_bId) &&  (cmp_pk_bCode) );".
           writer.p(" (cmp_pk_b"+CMP20Engine.upperFirstLetter(field.name)+")");
           // "&&" goes only between terms, never after the last.
           if( iterKeyField.hasNext() )
             writer.p(" && ");
         }

       }
       writer.p(" );");
       writer.pln();     
       
       writer.pO();
       writer.pln("}");
     
  
   }
    
   /**
    * Writes the get and set methods of one cmp field into the generated class.
    */
   private void generateCMFAccessor(IndentingWriter writer, CMPBeanMetaData.CmpStru cmpField) throws IOException
   {
       
    
    
     String cType = cmpField.type;  //cmp field type.

       writer.pln();
       writer.pln("//cmp-fields accessor methods:");  
       // Field "price" gives getPrice(). The first letter is upper-cased and the rest is kept as
       // is.
       writer.plnI("public "+ cType +" get"+cmpField.name.substring(0,1).toUpperCase()+cmpField.name.substring(1)+"(){");
        
       writer.pln("try{");
       writer.pI();
       writer.pln("if( this.cmp_isInserted )");
       writer.pI();
              
      //***  get  ****//
       CMPBeanMetaData.KeyStru ks = getKeyStruByFieldName(cmpField.name); 
       if( ks == null )
       {                 
                 // Example: field "price" tests cmpTagForPrice.
                 writer.pln("if(!cmpTagFor"+CMP20Engine.upperFirstLetter(cmpField.name)+")");
                 writer.pln("{");
                 writer.pI();
                 writer.pln("loadRow();");
                 writer.pln("cmpTagFor"+CMP20Engine.upperFirstLetter(cmpField.name)+" = true;");
                 writer.pO();
                 writer.pln("}");
                 writer.pln("else"); 
                 writer.pI();
              
                 // char and Character fields are held as a String in the generated class, so the
                 // getter returns its first character.
                 if( cmpField.type.equals("java.lang.Character") )
                 {
                   writer.pln("return new Character(this."+cmpField.name+".charAt(0));");
                 }
                 else if( cmpField.type.equals("char") )
                 {
                   writer.pln("return this."+cmpField.name+".charAt(0);");
                 }
                 else
                   writer.pln("return this."+cmpField.name+";");
                   
                  
                 writer.pO();             
       }
       else
       {  
           if( cmpField.type.equals("java.lang.Character") )
                 {
                     writer.pln("return new Character(this."+cmpField.name+".charAt(0));");
                 }
                 else if( cmpField.type.equals("char") )
                 {
                     writer.pln("return this."+cmpField.name+".charAt(0);");
                 }
                 else
                     writer.pln("return this."+cmpField.name+";");   
       }
       
       writer.pO();       
       
       writer.pln("else");
       writer.pI(); 	
       // A getter called before the bean is inserted throws here. The generated catch(Exception)
       // prints it and falls through to the trailing return.
       writer.pln("throw new IllegalStateException(\"PK is invalid now\");");
       writer.pO();
       writer.pO();   
       
       writer.pln("}catch(Exception ex)"); 	
              writer.pln("{");
                     writer.pln(" ex.printStackTrace();");
              writer.pln("}");
    
                 // This trailing return is reached after the first load (the branch that calls
                 // loadRow has no return) and after any caught exception, including the "PK is
                 // invalid now" one.
                 if( cmpField.type.equals("java.lang.Character") )
                 {
                     writer.pln("return new Character(this."+cmpField.name+".charAt(0));");
                 }
                 else if( cmpField.type.equals("char") )
                 {
                     writer.pln("return this."+cmpField.name+".charAt(0);");
                 }
                 else
                     writer.pln("return this."+cmpField.name+";");  
                     
       writer.pO(); 
       writer.pln("}");       
    
                     
       writer.pln() ;
       writer.plnI("public void set"+cmpField.name.substring(0,1).toUpperCase()+cmpField.name.substring(1)+"("+cType+" "+cmpField.name+"){");
       writer.pln("try{");
       writer.pI();


       //*** set ****//
       ks = getKeyStruByFieldName(cmpField.name);
       // A PK field may be set only once per instance: the first call sets its cmp_pk_b flag, and
       // any later call throws IllegalStateException. The generated setter catches only
       // SQLException, so that exception reaches the caller.
       if( ks != null )
       {               
         
         writer.pln("if(!cmp_pk_b"+CMP20Engine.upperFirstLetter(ks.name)+")");
         writer.pI();
         writer.pln("cmp_pk_b"+CMP20Engine.upperFirstLetter(ks.name)+" = true;");                  
         writer.pO();  
         writer.pln("else");
         writer.pI();         
         writer.pln("throw new IllegalStateException(\"can't redefine PK field.\");");
         writer.pO();

       }               
      
         // Both Date types are stored as a new java.sql.Date built from getTime(), and null stays
         // null.
         if( cmpField.type.equals("java.util.Date") || cmpField.type.equals("java.sql.Date") )
         {
             writer.pln("if("+cmpField.name+"!=null)");
             writer.pI();
             writer.pln("this."+cmpField.name+" = new java.sql.Date("+cmpField.name+".getTime());");
             writer.pO(); 
             writer.pln("else");
             writer.pI();
             writer.pln("this."+cmpField.name+" = null;");
             writer.pO();
           
         }
         else
         {
            if( cmpField.type.equals("java.lang.Character") )
            {
              writer.pln("this."+cmpField.name+" = "+cmpField.name+".toString();");
            }
            else if( cmpField.type.equals("char") )
            {
              writer.pln("this."+cmpField.name+" = (new Character("+cmpField.name+")).toString();");
            }
            else
	            writer.pln("this."+cmpField.name+" = "+cmpField.name+";");	            
         }//end else
         

        // Once the bean is inserted, every set writes the row at once through storeRow(). Before
        // that, the value is only held.
        writer.pln("if( this.cmp_isInserted )");
        writer.pI();
        writer.pln("storeRow();");
        writer.pO();
        // Only non-PK fields have a cmpTagFor flag. Marking it true lets the next get skip
        // loadRow().
        if( ks == null )
          writer.pln("cmpTagFor"+CMP20Engine.upperFirstLetter(cmpField.name)+" = true;");            
       
        writer.pO();
       
	      writer.pln("}catch(SQLException ex)"); 	 
	      writer.pln("{");
	         writer.pln(" ex.printStackTrace();");
	      writer.pln("}");

       
       writer.pO();
       writer.pln("}");
       writer.pln();           
       
       //end of cmp field set methods.

       writer.pO();
   }

   /**
    * Resets the generated bean before ejbCreate. Non-PK fields get placeholders (-1, "", false,
    * null), and PK fields get values from the CMP20Engine getters.
    */
   private void generateInitCMFieldBeforeEjbCreate(IndentingWriter writer) throws Exception
   {
  
     writer.pln();
     writer.plnI("public void cmp_InitCMFieldBeforeEjbCreate(){");
     writer.plnI("try{");   
     writer.pln("//follow is cmp fields and it's state tags(for pk fields) :");
     
     // A new instance is not yet inserted, so getters throw and setters skip storeRow() until it
     // is.
     writer.pln("cmp_isInserted = false;");//the bean is not inserted yet.
     writer.pln();


     // With an auto PK, the key lives in "pk" plus the ejb name, e.g. ejb "order" gives "pkOrder =
     // CMP20Engine.getintValue();". Validity then rests on cmp_bPkValid alone.
     if( myMetaData.isAutoPK )
     {   
      		String s = CMP20Engine.upperFirstLetter( myMetaData.getEjbName() );
        	writer.pln("pk"+s+" = CMP20Engine.getintValue();");
        	writer.pln("cmp_bPkValid = false;");
        	writer.pln();
     }              
     Iterator iterAllField = myMetaData.getCMPFields().iterator();
     while( iterAllField.hasNext() )
     {
       CMPBeanMetaData.CmpStru field = (CMPBeanMetaData.CmpStru)iterAllField.next();
  
       if( getKeyStruByFieldName(field.name) == null )
       {
         // Each non-PK tag starts false, so the first get after insert loads the row.
         writer.pln("cmpTagFor"+CMP20Engine.upperFirstLetter(field.name) +" = false; "+"//only for Non-PK field to check state.");  
       } 

       if( field.type.equals("java.util.Date") || field.type.equals("java.sql.Date") )
       {
          writer.pln(field.name+ " = null;");
       }       
       else
       {
         // Date types were handled above, and char and Character write their own "name = " below,
         // because they are held as a String.
         if( !field.type.equals("java.lang.Character")  &&  ! field.type.equals("char") )
         {
           // Example: a non-PK int field "count" becomes "count = -1;".
           writer.p( field.name+" = ");
         }
         
         if( field.type.equals( "java.sql.Timestamp") )
       	     writer.p("new java.sql.Timestamp(new java.util.Date().getTime());");
         
         if( field.type.equals("java.lang.String")  )
         {
         	if( getKeyStruByFieldName(field.name) == null )
            	writer.p("\"\";");
            else
            	writer.p("CMP20Engine.getStringValue();");
         }
         if(field.type.equals("byte"))
            writer.p("0;");
         if(field.type.equals("java.lang.Byte"))
            writer.p("new java.lang.Byte((byte)0);");
            
         if(field.type.equals("java.math.BigDecimal"))
         {
         	if( getKeyStruByFieldName(field.name) == null )
            	writer.p("new java.math.BigDecimal((double)-1);");
            else
            	writer.p("CMP20Engine.getBigDecimalValue();");
         }  
         if(field.type.equals("int"))
         {
         	if( getKeyStruByFieldName(field.name) == null )
            	writer.p("-1;");
            else
            	writer.p("CMP20Engine.getintValue();");
         }
            
         if(field.type.equals("java.lang.Integer"))
         {
         	if( getKeyStruByFieldName(field.name) == null )
            	writer.p("new java.lang.Integer(-1);");
            else
            	writer.p("CMP20Engine.getIntegerValue();");
         }
         if(field.type.equals("float"))
         {
         	if( getKeyStruByFieldName(field.name)== null )
            	writer.p("(float)-1.0;");
            else
            	writer.p("CMP20Engine.getfloatValue();");
         }  
         if(field.type.equals("java.lang.Float"))
         {
         	if( getKeyStruByFieldName(field.name)== null )
            	writer.p("new java.lang.Float(-1.0);");
            else
            	writer.p("CMP20Engine.getFloatValue();");
         }  
         if(field.type.equals("double")  )
         {
         	if( getKeyStruByFieldName(field.name)== null )
            	writer.p("(double)-1.00;");
            else
            	writer.p("CMP20Engine.getdoubleValue();");
         } 
         if(field.type.equals("java.lang.Double")  )
         {
         	if( getKeyStruByFieldName(field.name)== null )
            	writer.p("new java.lang.Double(-1.00);");
            else
            	writer.p("CMP20Engine.getDoubleValue();");
         }
         if(field.type.equals("short")  )
         {
            if( getKeyStruByFieldName(field.name)== null )
            	writer.p("-1;");
            else
            	writer.p("CMP20Engine.getshortValue();");
         } 
         
         if(field.type.equals("java.lang.Short")  )
         {
         	if( getKeyStruByFieldName(field.name)== null )
            	writer.p("new java.lang.Short((short)-1);");
            else
            	writer.p("CMP20Engine.getShortValue();");
         }      
         if(field.type.equals("long")  )
         {
         	if( getKeyStruByFieldName(field.name)== null )
            	writer.p("-1;");
            else
            	writer.p("CMP20Engine.getlongValue();");
         }
         if(field.type.equals("java.lang.Long")  )
         {
         	if( getKeyStruByFieldName(field.name)== null )
            	writer.p("new java.lang.Long(-1);");
            else
            	writer.p("CMP20Engine.getLongValue();");
         }
         if(field.type.equals("boolean")  )
            writer.p("false;");
         if(field.type.equals("java.lang.Boolean")  )
            writer.p("new java.lang.Boolean(false);");
         if(field.type.equals("java.lang.Character")  )
         {

         	writer.p( field.name+" = ");
         	
            if( getKeyStruByFieldName(field.name)== null )
         		writer.p("\"\";");
         	else
         		writer.p("CMP20Engine.getStringValue().substring(0,1);");         	
         }
         if(field.type.equals("char")  )
         {
         	writer.p( field.name+" = ");
         	
         	if( getKeyStruByFieldName(field.name)== null )
         		writer.p("\"\";");
         	else
         		writer.p("CMP20Engine.getStringValue().substring(0,1);");         	
         }
         if(field.type.equals("java.lang.Object")  )
         {
            writer.p("null;");
            if( getKeyStruByFieldName(field.name)!= null )
            {
               // An Object field cannot be a key field. Generation stops with DeploymentException
               // even though "null;" is already written.
               throw new DeploymentException("error in ejb "+ myMetaData.getEjbName() + ": java.lang.Object cmp field can not serve as pk field---"+field.name);
            }
         }
         
         // This completes the "name = " prefix written above for a type with inner cmps, e.g.
         // "addr = new pkg.Addr();".
         if( field.hasInnerCmps )
         {
           writer.p("new "+ field.type +"();");
         }
         writer.pln();
       }
 
       
       // Per-field PK flags are written only without an auto PK, and cleared so that each PK
       // setter accepts one assignment.
       if( ! myMetaData.isAutoPK )
       {
          if( getKeyStruByFieldName(field.name)!= null )
          {
            writer.pln("cmp_pk_b"+CMP20Engine.upperFirstLetter(field.name)+" = false;");
            writer.pln();
          }
       }       
       

      
     }
     writer.pO();  

     writer.pln();
     writer.pln();
     writer.pln("}");
     writer.pO();
     writer.pln("catch(Exception e){");
        writer.pln("e.printStackTrace();");
     writer.pln("}");
     writer.pOlnI("}");
     writer.pO();
     writer.pO();          	
     writer.pln()  ;

   }  

 

		private void generateSetEntityContext(IndentingWriter writer)//生成setEntityContext方法体。
			throws Exception
	    {
	    	writer.pln();
	        writer.plnI("public void setEntityContext(EntityContext ctx){");
	        writer.pln("super.setEntityContext(ctx);");


					// The field name is built from getEntityEJBContext() plus "_cmp".
					// unsetEntityContext clears the same name, so both places must build it the
					// same way.
					writer.pln("this."+myMetaData.getEntityEJBContext()+"_cmp = ctx;");

			writer.plnI("try{");
	 		writer.pln("Context initCtx = new InitialContext();");

			//生成数据源查找语句。
			writer.p(myMetaData.getResType()+" ds = "+"("+myMetaData.getResType()+")initCtx.lookup(\"");
		 	// The generated lookup uses res-ref-name as its JNDI name. A bean without one stops
		 	// generation with a DeploymentException.
		 	if(myMetaData.getResRefName()==null )
		 	{
		 		throw new DeploymentException("error: not set res-ref-name for ejb \""+myMetaData.getEjbName() +"\",pls check pkuas-ejb.xml .");
		 	}
			writer.p(myMetaData.getResRefName());//res-ref-name name
			writer.p("\");");
			writer.pln();
			writer.pln("this.dataSource = ds;");

			//查找每个cmr字段目标实体的local home。
			writer.pln("////////////////////////////////////");
			Iterator iterAllCMRField = myMetaData.getCMRFields().iterator() ;
			while( iterAllCMRField.hasNext() )
			{
				CMPBeanMetaData.CmrStru cmrfield = (CMPBeanMetaData.CmrStru)iterAllCMRField.next() ;

				// Each CMR field gets its own field targetLocalHome<Name>, holding the local home
				// of the target bean found under that bean's local JNDI name.
				CMPGenerator targetCMPG = CMPGenerator.getCMPBeanDataByBeanName(cmrfield.targetEJB_name);
				//生成代码：
				writer.pln( "this.targetLocalHome"+CMP20Engine.upperFirstLetter(cmrfield.name)+" = ("+targetCMPG.myMetaData.getLocalHomeClass()+")initCtx.lookup(\""+targetCMPG.myMetaData.getLocalJNDIName()+"\");" );

			}
			writer.pln("////////////////////////////////////");

			//初始本实体的本地键翻牌字段。
			//生成cmp_isInserted变量
			//若为autopk，那么初始化cmp_bPkValid；若为非autopk，初始化cmp_pk_b打头的主键字段状态。

			writer.pln( "////////////////////////////////////" );//准备生成初始化对Entity Context中一些缓存变量的初始化代码：
			writer.pln("//follow is cmp fields and it's state tags(for pk fields) :");

			// ejbCreate sets this flag to true only after its INSERT succeeds.
			writer.pln( "cmp_isInserted = false;" );//初始化本实体是否插入了。
			writer.pln( );

			// For an auto key, the key field pk<EjbName> is an int, because ejbCreate binds it
			// with setInt.
			if(myMetaData.isAutoPK)
			{
				String capName = CMP20Engine.upperFirstLetter(myMetaData.getEjbName());
				writer.pln("pk"+capName+" = "+"CMP20Engine.getintValue();");
				writer.pln("cmp_bPkValid = false;");
				writer.pln( );
			}

			Iterator  iterAllField = myMetaData.getCMPFields().iterator();
			while( iterAllField.hasNext() )
			{
				CMPBeanMetaData.CmpStru field = (CMPBeanMetaData.CmpStru) iterAllField.next();

				CMPBeanMetaData.KeyStru keyField = getKeyStruByFieldName(field.name);
				// Only non-key fields get a cmpTagFor flag. Key fields get a cmp_pk_b flag
				// instead, and only when the key is not automatic.
				if( keyField==null )
				{
					//跳过pk字段的mask生成。
					writer.pln( "cmpTagFor"+CMP20Engine.upperFirstLetter(field.name)+" = false; //only for Non-PK field to check state." );
				}
				// Date fields are written as a whole line. Every other type is assembled with p()
				// and closed by the single pln() at the end of this branch.
				if( field.type.equals("java.util.Date") || field.type.equals("java.sql.Date") )
				{
					writer.pln( field.name+" = null;");
				}
				else
				{
					// char fields are held as String in the generated bean. They print their own
					// "name =" in the char branch below, so the prefix is written exactly once.
					if( field.type.equals("java.lang.Character") || field.type.equals("char")  )
					{
						//字段名在下面字符类型的处理中输出。
					}
					else
					{
						writer.p( field.name+" = " );
					}

					if( field.type.equals("java.sql.Timestamp") )
					{
						writer.p("new java.sql.Timestamp(new java.util.Date().getTime());");
					}

					if( field.type.equals("java.lang.String") )
					{
						// Key fields get a value from CMP20Engine instead of the empty or -1
						// default that non-key fields get.
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("\"\";");
						}
						else
						{
							writer.p("CMP20Engine.getStringValue();");
						}
					}


					if( field.type.equals("byte") )
					{
						writer.p("0;");
					}

					if( field.type.equals("java.lang.Byte") )
					{
						writer.p("new java.lang.Byte((byte)0);");
					}

					if( field.type.equals("java.math.BigDecimal") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("new java.math.BigDecimal((double)-1);");
						}
						else
						{
							writer.p("CMP20Engine.getBigDecimalValue();");
						}
					}

					//field type is int
					if( field.type.equals("int") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("-1;");
						}
						else
						{
							writer.p("CMP20Engine.getintValue();");
						}
					}

					if( field.type.equals("java.lang.Integer") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("new java.lang.Integer(-1);");
						}
						else
						{
							writer.p("CMP20Engine.getIntegerValue();");
						}
					}

					if( field.type.equals("float") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("(float)-1.0;");
						}
						else
						{
							writer.p("CMP20Engine.getfloatValue();");
						}
					}

					if( field.type.equals("java.lang.Float") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("new java.lang.Float(-1.0);");
						}
						else
						{
							writer.p("CMP20Engine.getFloatValue();");
						}
					}

					if( field.type.equals("double") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("(double)-1.00;");
						}
						else
						{
							writer.p("CMP20Engine.getdoubleValue();");
						}
					}

					if( field.type.equals("java.lang.Double") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("new java.lang.Double(-1.00);");
						}
						else
						{
							writer.p("CMP20Engine.getDoubleValue();");
						}
					}

					if( field.type.equals("short") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("-1;");
						}
						else
						{
							writer.p("CMP20Engine.getshortValue();");
						}
					}

					if( field.type.equals("java.lang.Short") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("new java.lang.Short((short)-1);");
						}
						else
						{
							writer.p("CMP20Engine.getShortValue();");
						}
					}

					if( field.type.equals("long") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("-1;");
						}
						else
						{
							writer.p("CMP20Engine.getlongValue();");
						}
					}

					if( field.type.equals("java.lang.Long") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("new java.lang.Long(-1);");
						}
						else
						{
							writer.p("CMP20Engine.getLongValue();");
						}
					}

					if( field.type.equals("boolean") )
					{
						writer.p("false;");
					}

					if( field.type.equals("java.lang.Boolean") )
					{
						writer.p("new java.lang.Boolean(false);");
					}

					if( field.type.equals("java.lang.Character") || field.type.equals("char")  )
					{
						writer.p(field.name+" = ");
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("\"\";");
						}
						else
						{
							// A char key keeps only the first character of the generated string,
							// matching the charAt(0) used when ejbCreate builds the key.
							writer.p("CMP20Engine.getStringValue().substring(0,1);");
						}
					}

					if( field.type.equals("java.lang.Object") )
					{
						writer.p("null;");
						// An Object field may never be a key field. If one is, generation stops
						// with a DeploymentException.
						if(getKeyStruByFieldName( field.name ) != null)//抛出部署异常。
						{
							throw new DeploymentException("error in ejb "+this.myMetaData.getEjbName()+": java.lang.Object cmp field can not serve as pk field---" +field.name);
						}
					}

					if (field.hasInnerCmps)
					{
						writer.p(  "new "+ field.type+"();");
					}

					writer.pln();
				}

				if( myMetaData.isAutoPK==false && getKeyStruByFieldName( field.name ) != null )
				{
					writer.pln( "cmp_pk_b"+CMP20Engine.upperFirstLetter(field.name)+" = false;" );
					writer.pln();
				}

			}

			// These pO calls undo the indentation opened by the plnI calls for the method and the
			// try block.
			writer.pO();
			writer.pln();
			writer.pln();
			writer.pln("}");
	        writer.pO();

			// In the generated method, a failure in the lookups or the initialisation is printed
			// and not rethrown.
			writer.pln("catch(Exception e){");
	        writer.pln("e.printStackTrace();");
	        writer.pln("}");
	        writer.pOlnI( "}" );

	        writer.pO();
	        writer.pO();

			writer.pln( );

	    }

		private void generateUnSetEntityContext(IndentingWriter writer)//生成unSetEntityContext方法体。
		   	throws IOException,DeploymentException
		{
		    	writer.pln();
		        writer.plnI( "public void unsetEntityContext(){" );
		        writer.pln( "super.unsetEntityContext();" );


					writer.pln( "this."+myMetaData.getEntityEJBContext()+"_cmp = null;" );


		        // pOlnI closes the method, and the two pO calls that follow bring the indentation
		        // back to class level.
		        writer.pOlnI( "}" );

		        writer.pO();
		        writer.pO();

		        writer.pln();
		        writer.pln();

		}

		private void generateEjbCreate(IndentingWriter writer)//生成ejbCreate方法体。
			throws IOException
		{
			writer.pln();
		 	Iterator it = myMetaData.createMethods.iterator();

		    while(it.hasNext())
		    {
		        CMPBeanMetaData.createMethod cm = (CMPBeanMetaData.createMethod)it.next();

		        Collection methodParams 	= cm.al;

		        //生成该createMethod的本体函数：
		        writer.p("public ");
		        // With an automatic key, the generated ejbCreate returns java.lang.Object instead
		        // of the primary key class.
		        if( myMetaData.isAutoPK==false )
		        	writer.p( myMetaData.getPrimKeyClass()+" " );
		        else
			    	writer.p("java.lang.Object ");

		        writer.p(" "+cm.methodName+"(");
		        // Parameters are named p1..pN in declaration order. The super call below reuses
		        // the same numbering.
		        int paramNo =1;
		        for(Iterator iterAllParams = methodParams.iterator() ;iterAllParams.hasNext() ; )
		    	{
		    		String type = (String)iterAllParams.next();
		    		writer.p( type+" p"+paramNo);

		    		if(iterAllParams.hasNext() )
		    		{
		    			writer.p(",");
		    		}
		    		paramNo ++;
		    	}

		    	writer.p(")");
		    	writer.pln();
		    	String throwsWord = "throws ";
		    	Iterator itexs = cm.exceptions.iterator() ;
				while( itexs.hasNext() )//添加所有声明的异常。注意不能写进RemoteException。
				{
					Class exClass = (Class)itexs.next() ;
					String exname = exClass.getName() ;
					// Exceptions whose class name ends in RemoteException are left out of the
					// generated throws clause, which is left out too when nothing remains.
					if( exname.endsWith("RemoteException") == false )
					{
						writer.p(throwsWord+exname) ;
						throwsWord = ",";
					}
				}

		    	writer.p("{");
		    	writer.pln();
				writer.pI();

				//生成声明设施变量（pk2）的函数体：
				writer.pln( "PreparedStatement ps = null;" );
				writer.pln( "Connection conn = null;" );//只有该ejbCreate方法体内才需要一个conn和ps;

				writer.pln(myMetaData.getPrimKeyClass()+" pk2 = null;");

				writer.pln();

				writer.pln("try{");
				writer.pI();

				writer.pln();


		    	// Fields are reset before the bean's own ejbCreate runs, so that method sees fresh
		    	// defaults.
		    	writer.pln("cmp_InitCMFieldBeforeEjbCreate();");

				//生成具体ejbCreate方法的本体代码。

				writer.pln();

				//先直接调用父类方法。
				writer.p("super."+cm.methodName+"(");

		        paramNo =1;
		        for(Iterator iterAllField = methodParams.iterator() ;iterAllField.hasNext() ; )
		    	{
		    		String type = (String)iterAllField.next();
		    		writer.p( "p"+paramNo);

		    		if(iterAllField.hasNext() )
		    		{
		    			writer.p(",");
		    		}
		    		paramNo++;
		    	}

		    	writer.p(");");

				writer.pln();

				// A Date key is rebuilt from getTime() of the key field. The field names are
				// concatenated without separators, so this path expects exactly one key field.
				if (myMetaData.getPrimKeyClass().equals("java.util.Date")|| myMetaData.getPrimKeyClass().equals("java.sql.Date") )
				{
					writer.p("pk2 = new ");

					writer.p(myMetaData.getPrimKeyClass()+"(");
					Iterator iterAllField = myMetaData.getKeyFields().iterator();

					while( iterAllField.hasNext() )
					{
						CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru) iterAllField.next();
						writer.p(keyField.name );
					}

					writer.p(".getTime()");

					writer.p(");");
					writer.pln();
				}else if(this.myMetaData.isCompoundKey)//复值主键：
				{
					writer.pln( "pk2 = new " +  myMetaData.getPrimKeyClass() + "();" );
					Iterator iterAllField = myMetaData.getKeyFields().iterator();
					while( iterAllField.hasNext() )
					{
						CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru) iterAllField.next();

						if( keyField.type.equals("char") )
						{
							// char key fields are Strings in the bean, so the first character goes
							// into the key object.
							writer.pln( "pk2." + keyField.name + " = this." +keyField.name+".charAt(0);" );
						}
						else if( keyField.type.equals("java.lang.Character") )
						{
							writer.pln( "pk2." + keyField.name + " = new Character(this."+keyField.name+".charAt(0));" );
						}
						else//direct assign is needed.
						{
							writer.pln( "pk2." + keyField.name + " = this." + keyField.name + ";" );
						}
					}

				}
				else//处理非复值主键情况。包括处理非复值主键下主键为简单数据类型包装类（如java.lang.Integer）的特殊情况。
				{
					writer.p( "pk2 = new ");

					writer.p(myMetaData.getPrimKeyClass()+"(");
					Iterator iterAllField = myMetaData.getKeyFields().iterator();
					while( iterAllField.hasNext() )
					{
						CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru) iterAllField.next();
						String baseTypeValue = CMP20Engine.getBaseType(keyField.type);
						// A wrapped key is unwrapped for the key class constructor. For instance,
						// a base type of int yields this.id.intValue().
						if( baseTypeValue !=null)//是简单基本数据类型的包装类。
						{
							writer.p("this."+keyField.name+"."+baseTypeValue+"Value()");
						}
						else if( keyField.type.equals("char") )
						{
							writer.p( "this."+keyField.name+".charAt(0)" );
						}
						else if( keyField.type.equals("java.lang.Character") )
						{
							writer.p("this."+keyField.name+".charAt(0)");
						}
						else
						{
							writer.p("this."+keyField.name);
						}


						if( iterAllField.hasNext() )
						{
							writer.p(",");
						}

					}

					writer.p(");");
					writer.pln();
				}


				// In the generated code, if the find returns normally the key already exists, and
				// control falls through to the DuplicateKeyException below. A FinderException
				// leads to the INSERT, and pk2 is returned from inside that catch.
				writer.pln("ejbFindByPrimaryKey(pk2);");//若该表已存在此主键值，则在下面抛出DuplicateKeyException。
				//若未发现此主键值，在catch中插入新行。
				writer.pln("}catch(FinderException fe)");
				writer.pln("{");
				writer.pI();

				writer.pln("try{");
				writer.pI();

				writer.pln("conn = getConnection();");
				if( CMPBeanMetaData.haveBlobCMP )
				{
					// Set only when some bean in the deployment has a BLOB field.
					writer.pln("conn.setAutoCommit(true);");
				}

					//生成创建类似如下的创建sql语句：
					//insert into atm (atmNo,inMoney,outMoney) values (1,2,3);
					writer.p("ps = conn.prepareStatement(\"insert into ");
					writer.p( myMetaData.getTableName() + " ");
					writer.p(" ( ");
					// With an automatic key, its column pk<EjbName> comes first, ahead of the CMP
					// columns. For example, two fields a and b give "( pkX,a , b )  values
					// (?,?,?)".
					if( myMetaData.isAutoPK )
					{
						writer.p( "pk"+CMP20Engine.upperFirstLetter(myMetaData.getEjbName())+"," );
					}
					Iterator iterAllField = myMetaData.getCMPFields().iterator() ;
					while( iterAllField.hasNext() )
					{
						CMPBeanMetaData.CmpStru cmpfield = (CMPBeanMetaData.CmpStru)iterAllField.next() ;

						writer.p( cmpfield.dbName  );

						if(  iterAllField.hasNext()  )
						{
							writer.p(" , " );
						}
					}

				writer.p(" ) ");

				writer.p(" values (");

				if( myMetaData.isAutoPK )
				{
					writer.p( "?" +"," );
				}

				for( Iterator it2 = myMetaData.getCMPFields().iterator() ;it2.hasNext() ; )
				{
					CMPBeanMetaData.CmpStru cmpfield = ( CMPBeanMetaData.CmpStru )it2.next() ;
					writer.p( "?" );

					if( it2.hasNext() )
					{
						writer.p(",");
					}
				}

				writer.p(")\");");

				writer.pln();

				// JDBC parameters start at 1. The automatic key takes index 1, so CMP fields start
				// at 2.
				int colIndex  =1;

				if( myMetaData.isAutoPK )
				{
					String varName = "pk"+CMP20Engine.upperFirstLetter(myMetaData.getEjbName());
					writer.pln("ps.setInt("+colIndex+",this."+varName+");");
					colIndex ++;
				}

				String dbType =(String)CMPBeanMetaData.jarName2DBType.get(ejbJarSimpleName);

				iterAllField = myMetaData.getCMPFields().iterator() ;

				while( iterAllField.hasNext() )
				{
					CMPBeanMetaData.CmpStru field = (CMPBeanMetaData.CmpStru) iterAllField.next();

					if( field.hasInnerCmps )//复值字段不占用插入参数。
					{
						continue;
					}

					String baseTypeValue = CMP20Engine.getBaseType(field.type);

					// A null wrapper value is bound with setNull, using the SQL type mapped from
					// the field's class. A non-null value is unwrapped first.
					if( baseTypeValue !=null )//若字段类型为java.lang.Integer等简单包装类类型，这里针对这种类型的字段做特殊处理。
					{
						writer.pln("if(this."+field.name+"!=null)");
						writer.pln("{");
						writer.pI();
						writer.pln( "ps.set" + CMP20Engine.typeTransfer(baseTypeValue) + "(" + colIndex +  "," + "this."+ field.name + "."+baseTypeValue +"Value()" + ");" );
						writer.pO();
						writer.pln("}");
						writer.pln("else");
						writer.pln("{");
						writer.pI();
							Object sqlType = CMP20Engine.objectTpyeMapToSQLType.get(field.type);
							writer.pln( "ps.setNull(" + colIndex + "," + sqlType +");" );
						writer.pO();
						writer.pln("}");
					}
					else if ( dbType.equals("oracle") ||dbType.equals("sqlserver") || dbType.equals("mysql") || dbType.equals("db2") || dbType.equals("postgresql") )//处理oracle，sqlserver，mysql，db2和postgresql的特殊情况。
					{
						// For these databases, Date fields are bound as Timestamp, and a null Date
						// is bound as a TIMESTAMP null.
						if( field.type.equals("java.util.Date") || field.type.equals("java.sql.Date") )
						{
							writer.pln("if(this."+field.name+"!=null)");
							writer.pln("{");
							writer.pI();
							writer.pln("ps.setTimestamp("+colIndex + "," +"new Timestamp(this."+field.name+".getTime())"+");");
							writer.pO();
							writer.pln("}");
							writer.pln("else");
							writer.pln("{");
							writer.pI();
							writer.pln( "ps.setNull(" + colIndex + "," + "java.sql.Types.TIMESTAMP);" );
							writer.pO();
							writer.pln("}");
						}
						else if( field.type.equals("java.lang.Character") || field.type.equals("char") )
						{
							// char fields are bound with setString because the bean holds them as
							// String.
							writer.pln( "ps.setString("+colIndex + "," + "this."+field.name + ");" );
						}
						else//是普通字段。
						{
							//该字段是个普通字段，将其从内存中取出设置到数据库操作语句中。
							if( field.type.equals("java.lang.Object") )//处理java.lang.Object类型字段。
							{
								writer.pln("CMP20Engine.setBlobParameter(ps,"+colIndex+",java.sql.Types.BLOB"+",this."+field.name+");");
							}
							else
							{
								writer.pln( "ps.set" + CMP20Engine.typeTransfer(field.type) + "(" + colIndex +  "," + "this."+ field.name + ");" );
							}
						}
					}
					else//其它数据库：java.util.Date和java.sql.Date字段类型不需特殊处理。
					{
						if( field.type.equals("java.lang.Character") || field.type.equals("char") )
						{
							writer.pln( "ps.setString("+colIndex + "," + "this."+field.name + ");" );
						}
						else if( field.type.equals("java.lang.Object") )//处理java.lang.Object类型字段。
						{
							writer.pln("CMP20Engine.setBlobParameter(ps,"+colIndex+",java.sql.Types.BLOB"+",this."+field.name+");");
						}
						else
						{
							writer.pln( "ps.set" + CMP20Engine.typeTransfer(field.type) + "(" + colIndex +  "," + "this."+ field.name + ");" );
						}
					}

					colIndex++;
				}

				writer.pln( "ps.executeUpdate();" );

				writer.pln( "this.cmp_isInserted = true;" );

			    writer.pO();
				writer.pln("}catch(Exception e){");
			    writer.pI();
				// Any failure during the insert reaches the caller as a CreateException that
				// carries only e.toString().
				writer.pln("throw new CreateException(e.toString());");
				writer.pO();
				writer.pln("}");
				writer.pln("finally{");
				writer.pI();
				writer.pln("try{");
				writer.pI();
				writer.pln("if(ps!=null)");
				writer.pI();
				// Setting ps and conn to null after closing them stops the outer finally from
				// closing them a second time.
				writer.pln("{ps.close();	ps = null;}");
				writer.pO();
				writer.pln("if(conn!=null)");
				writer.pI();
				writer.pln("{conn.close();	conn = null;}");
				writer.pO();
			    writer.pO();
				writer.pln("}catch(java.sql.SQLException se){");
			    writer.pI();
				writer.pln("se.printStackTrace();");
				writer.pO();
				writer.pln("}");
			    writer.pO();
				writer.pln("}//finally");
				writer.pln("return pk2; ");
				writer.pO();
		        writer.pO();
				writer.pln("}//catch");

				writer.pln("finally{");
				writer.pI();
				writer.pln("try{");
				writer.pI();
				writer.pln("if(ps!=null)");
				writer.pI();
				writer.pln("{ps.close();	ps = null;}");
				writer.pO();
				writer.pln("if(conn!=null)");
				writer.pI();
				writer.pln("{conn.close();	conn = null;}");
				writer.pO();
			    writer.pO();
				writer.pln("}catch(java.sql.SQLException se){");
			    writer.pI();
				writer.pln("se.printStackTrace();");
				writer.pO();
				writer.pln("}");
			    writer.pO();
				writer.pln("}//finally");

				// This point is reached only when ejbFindByPrimaryKey found the key.
				writer.pln("throw new DuplicateKeyException();");

				writer.pln();

				writer.pO();
				writer.pln("}");
				writer.pln();
	    }
	}

    /**
     * Emits one override per postCreate method. Parameters are named p1..pN in declared order and
     * the body forwards them unchanged to super.
     */
    private void generateEjbPostCreate(IndentingWriter p) throws IOException{
    	p.pln();
    	Iterator it = myMetaData.postCreateMethods.iterator();
    	while(it.hasNext()){
    		CMPBeanMetaData.postCreateMethod cm = (CMPBeanMetaData.postCreateMethod)it.next();
    		Collection methodParams = cm.al;
	    	p.p("public ");
	    	p.p("void ");
	    	p.p(cm.methodName+"(");
    		// Numbering starts at 1 here and again at the forwarding loop, so the names match. For
    		// (String,int) this gives "String p1,int p2" and then "super.m(p1,p2)".
    		int i = 1;
    		for(Iterator iterAllField=methodParams.iterator(); iterAllField.hasNext();){
    			String type = (String)iterAllField.next();
	    		p.p(type+" p"+i);
	    		if(iterAllField.hasNext())
	    			p.p(",");
	    		i++;
    		}
	    	p.p(")");
	    	p.pln();
	    	Iterator itexs = cm.exceptions.iterator();
	    	String throwsWord = "throws ";
	    	while(itexs.hasNext())
	    	{
	    		Class c = (Class)itexs.next();
	    		String exname = c.getName();
	    		// Exception names ending in RemoteException are left out of the generated throws
	    		// clause.
	    		if(!exname.endsWith("RemoteException"))
	    		{
	    			p.p(throwsWord+exname);
	    			throwsWord = ",";
	    		}
	    	}
	    	p.p("{");
	    	p.pI();
	    	p.pln();
	    	p.p("super."+cm.methodName+"(");
    		i = 1;
    		for(Iterator iterAllField=methodParams.iterator(); iterAllField.hasNext();){
    			String type = (String)iterAllField.next();
	    		p.p("p"+i);
	    		if(iterAllField.hasNext())
	    			p.p(",");
	    		i++;
    		}
	    	p.p(");");
	    	p.pln();
	    	p.pO();
	    	p.pln("}");
	    	p.pln();
    	}
    }


    /**
     * The generated getConnection caches the DataSource in this.dataSource after the first JNDI
     * lookup. The resource type and ref name from the metadata are pasted into the source
     * verbatim.
     */
    private void generateEjbGetConnection(IndentingWriter p)	throws IOException{
    	p.pln();
    	p.pln("public Connection getConnection() throws Exception{");
    	p.plnI("try{");
    	p.pln("if(this.dataSource != null)");
    	p.pI();
    	p.pln("return this.dataSource.getConnection();");
    	p.pO();
    	p.pln("Context initCtx = new InitialContext();");
    	p.p(myMetaData.getResType()+" ds = "+"("+myMetaData.getResType()+")initCtx.lookup("+"\"");
		p.p(myMetaData.getResRefName());
		p.p("\");");
		p.pln();
		p.pln("this.dataSource = ds;");
		p.pln("return ds.getConnection();");
		p.pln("}");
		p.pln("catch(Exception e){");
		p.pln("e.printStackTrace();");
		p.pln("throw e;");
		p.pln("}");
		p.pO();
		p.pln("}");
    }
    private void generateEjbActivatePassivate(IndentingWriter p) throws IOException{
    	p.pln();
    	p.plnI("public void ejbPassivate(){");
    	p.pln("super.ejbPassivate();");
    	p.pO();
    	p.pln("}");
    	p.pO();
    	p.pln();
    	p.pln();
    	p.plnI("public void ejbActivate(){");
    	p.pln("super.ejbActivate();");
    	p.pO();
    	p.pln("}");
    	p.pO();
    	p.pln();
    }

    /**
     * Returns the ejb name of the bean that declares a CMR field with the same relation name,
     * field name and source role. If several match, the last one scanned wins; if none match, the
     * result is null.
     */
    public static String getEjbNameByCmrStru(pku.as.cmp.CMPBeanMetaData.CmrStru cs){
    	String t_s = null;
    	for(Iterator itAllBeanMetaData = pku.as.cmp.CMPGenerator.beanMetaDatas.iterator(); itAllBeanMetaData.hasNext();){
    		pku.as.cmp.CMPGenerator pf = (pku.as.cmp.CMPGenerator)itAllBeanMetaData.next();
    		Collection cmrs = pf.myMetaData.getCMRFields();
    		for(Iterator it = cmrs.iterator(); it.hasNext();){
    			CMPBeanMetaData.CmrStru cs2 = (CMPBeanMetaData.CmrStru)it.next();
    			if(cs2.ejb_relation_name.equals(cs.ejb_relation_name) && cs2.name.equals(cs.name) && cs2.sourceRole.equals(cs.sourceRole))
    				t_s = pf.myMetaData.getEjbName();
    		}
    	}
    	return t_s;
    }


	/**
	 * 计算出targetEJBName的所有没有cmr 的 cmrFields. 即使是单向关系 ,ejb - field 只有一个. 但是 cmrfields 有两个.
	 * @param targetEJBName String
	 * @return Collection
	 */
	public static Collection getCMRsByTargetEJBName(String targetEJBName){
		// Only fields from beans pointing at targetEJBName are collected, and only when the target
		// bean has no field pointing back.
		ArrayList al = new ArrayList();
		for(Iterator itAllBeanMetaData = beanMetaDatas.iterator(); itAllBeanMetaData.hasNext();){
	    	CMPGenerator pf = (CMPGenerator)itAllBeanMetaData.next();
	    	Collection cmrs = pf.myMetaData.getCMRFields();
	    	for(Iterator it = cmrs.iterator(); it.hasNext();){
	    		CMPBeanMetaData.CmrStru cs = (CMPBeanMetaData.CmrStru)it.next();
	    		if(cs.targetEJB_name.equals(targetEJBName)){
	    			// If no generator is registered for the target, the field is not added.
	    			CMPGenerator cmpg = getCMPBeanDataByBeanName(targetEJBName);
	    			if(cmpg != null){
	    				Collection cmrs2 = cmpg.myMetaData.getCMRFields();
	    				Iterator it2 = cmrs2.iterator();
	    				boolean find = false;
	    				while(!find && it2.hasNext()){
	    					CMPBeanMetaData.CmrStru cs2 = (CMPBeanMetaData.CmrStru)it2.next();
	    					// A reverse field counts only if it targets the source bean and its
	    					// target role equals the source role.
	    					if(cs2.targetEJB_name.equals(pf.myMetaData.getEjbName()) && cs2.targetRole.equals(cs.sourceRole)){
	    						find = true;
	    					}
	    				}
	    				if(!find){
	    					al.add(cs);
	    				}
	    			}
	    		}
	    	}
		}
		return al;
	}


	/**
	 * Handles one-way relations owned by other beans. This bean is their target, so the
	 * relation-table columns are resolved with targetRole, not sourceRole. Relations of type "FK"
	 * are skipped.
	 */
	private void generateEjbRemove_attached(IndentingWriter p, String targetEJBName) throws Exception
	{
		Collection cmrs = getCMRsByTargetEJBName(targetEJBName);

		for(Iterator it = cmrs.iterator(); it.hasNext();){
			CMPBeanMetaData.CmrStru cs = (CMPBeanMetaData.CmrStru)it.next();
			// True for a self-relation. It is passed on to getRTBPKCol.
			boolean same = cs.targetEJB_name.equals(cs.sourceEJB_name);
			if(cs.fkType.equals("FK"))
			{
  				continue;
			}
			p.pln();
			p.pln("/*delete from relation table though no cmr field exists.*/");
			p.p("ps = conn.prepareStatement(\"delete from ");
			p.p(cs.relation_Table_name+" where ");
			Iterator iterKeyField = myMetaData.getKeyFields().iterator();
			CMPBeanMetaData.KeyStru keyField = null;
			while(iterKeyField.hasNext() )
			{
				keyField = (CMPBeanMetaData.KeyStru)iterKeyField.next();
				p.p(getRTBPKCol(cs.fkType,keyField,cs.ejb_relation_name, cs.targetRole, same)+" = ?");
				if( iterKeyField.hasNext() )
					p.p(" and ");
			}
			p.p("\");");
			p.pln();
			p.pln();
			// JDBC parameters are 1-based. The WHERE columns are written in getKeyFields order,
			// which is the order the key values must be bound in.
			int i = 1;
			i = writeSetPKParameters(p,i);
			p.pln("ps.executeUpdate();");
			p.pln("ps.close();");
			p.pln();
		}
	}

	/**
	 * Order in the generated ejbRemove: super.ejbRemove, rows of one-way relations, then per CMR
	 * field the cascade removes followed by the relation-table delete or the foreign-key null-out,
	 * then the bean's own row, and last the state flags.
	 */
	private void generateEjbRemove(IndentingWriter p)
							throws Exception{
		p.pln();
		// Declares what the bean's own ejbRemove declares, RemoteException aside, since the
		// override may not throw more and super.ejbRemove() is called outside the try below.
		Class[] removeExs = Thread.currentThread().getContextClassLoader().loadClass(myMetaData.getEjbClass()).getMethod("ejbRemove", new Class[0]).getExceptionTypes();
		String removeThrows = "";
		for (int e = 0; e < removeExs.length; e++)
			if (!removeExs[e].getName().endsWith("RemoteException"))
				removeThrows += (removeThrows.length() == 0 ? " throws " : ",") + removeExs[e].getName();
		p.plnI("public void ejbRemove()" + removeThrows + "{");
			p.pln("super.ejbRemove();");
			p.pln(myMetaData.getPrimKeyClass()+" pk = "+"("+myMetaData.getPrimKeyClass()+")"+myMetaData.getEntityEJBContext()+"_cmp.getPrimaryKey();" );
			p.pln("PreparedStatement ps = null;");
			p.pln("Connection conn = null;");
			p.pln("java.sql.Date pDate = null;" + "//maybe no in use.");
			p.pln("try{");
				p.pI();
				int i = 0;
				p.pln("conn = getConnection();");
				generateEjbRemove_attached( p, myMetaData.getEjbName());
				Iterator it;
				if(!myMetaData.getCMRFields().isEmpty())
				{
					for(it = myMetaData.getCMRFields().iterator();it.hasNext();)
					{
						CMPBeanMetaData.CmrStru cmrField = (CMPBeanMetaData.CmrStru)it.next();
						boolean same = myMetaData.getEjbName().equals( cmrField.targetEJB_name );
						// A CMR field without fkType stops generation with the bean and field
						// name.
						if(cmrField.fkType==null)
							throw new DeploymentException(myMetaData.getEjbName()+"------------"+cmrField.name);
						if(cmrField.fkType.equals("RT"))
						{	if(cmrField.cascade)
						{
							p.pln("//cascade-delete: ");
							CMPGenerator targetCMPG = getCMPBeanDataByBeanName(cmrField.targetEJB_name);

							if(targetCMPG == null)
							{
								throw new DeploymentException("No CMPBeanMetaData for this ejb name: " + cmrField.targetEJB_name);
							}
							// A declared type of Collection, Set or a single local reference
							// selects how the generated code walks the getter's result. Each
							// target is removed through its own remove().
							if(cmrField.type.equals("java.util.Collection") || cmrField.type.equals("Collection"))
							{
								// The getter name is "get" plus the field name with its first
								// letter upper-cased, so "orders" gives "getOrders()".
								p.pln("java.util.Collection c"+cmrField.name+" = " + "get" + cmrField.name.substring(0, 1).toUpperCase() + cmrField.name.substring(1) + "();");
								p.pln("Iterator it"+cmrField.name+" = c"+cmrField.name+".iterator();");
								p.pln("while(it"+cmrField.name+".hasNext())");
								p.pln("{");
								p.pI();
								// The loop variable drops the field name's last character, so
								// "orders" gives "targetorder".
								String ss = cmrField.name.substring(0, cmrField.name.length()-1);
								p.pln(targetCMPG.myMetaData.getLocalClass() +  " target"+ss+" = ("+ targetCMPG.myMetaData.getLocalClass() +")" + "it"+cmrField.name+".next();");
								p.pln("target"+ss+".remove();");
								p.pO();
								p.pln("}");
							}
							else if (cmrField.type.endsWith("Set"))
							{
								p.pln("java.util.Set c"+cmrField.name+" = " + "get" + cmrField.name.substring(0, 1).toUpperCase() + cmrField.name.substring(1) + "();");
								p.pln("Iterator it"+cmrField.name+" = c"+cmrField.name+".iterator();");
								p.pln("while(it"+cmrField.name+".hasNext())");
								p.pln("{");
								p.pI();
								String ss = cmrField.name.substring(0, cmrField.name.length()-1);
								p.pln(targetCMPG.myMetaData.getLocalClass() +  " target"+ss+" = ("+ targetCMPG.myMetaData.getLocalClass() +")" + "it"+cmrField.name+".next();");
								p.pln("target"+ss+".remove();");
								p.pO();
								p.pln("}");
							}
							else
							{
								p.pln(targetCMPG.myMetaData.getLocalClass() +  " target"+ cmrField.name+ " = "+ "get" + cmrField.name.substring(0, 1).toUpperCase() + cmrField.name.substring(1) + "();");
								p.pln("if(target"+cmrField.name+" != null)");
								p.pI();
								p.pln("target"+cmrField.name+".remove();");
								p.pO();
							}
						}

							p.pln();
							p.pln("//delete "+ myMetaData.getEjbName() +" from relation table " + cmrField.relation_Table_name);
							p.p("ps = conn.prepareStatement(\"delete from ");
							p.p(cmrField.relation_Table_name+" where ");
							Collection keyFields = myMetaData.getKeyFields();
							CMPBeanMetaData.KeyStru keyField = null;
							for(Iterator iterKeyField = keyFields.iterator(); iterKeyField.hasNext();)
							{
								keyField = (CMPBeanMetaData.KeyStru)iterKeyField.next();
								// This bean is the source side here, so sourceRole names the
								// columns.
								p.p(getRTBPKCol(cmrField.fkType,keyField,cmrField.ejb_relation_name,cmrField.sourceRole,same)+" = ?");
								if(iterKeyField.hasNext())
									p.p(" and ");
							}
							p.p("\");");
							p.pln();
							i =1 ;
							i = writeSetPKParameters(p,i);
							p.pln("ps.executeUpdate();");
							p.pln("ps.close();");
							p.pln("ps = null;");
							p.pln();
						}
						else
						{
							CMPGenerator targetCMPG = getCMPBeanDataByBeanName(cmrField.targetEJB_name);
							if(cmrField.cascade)
							{
								p.pln("//cascade-delete: ");
								if(cmrField.type.equals("java.util.Collection") || cmrField.type.equals("Collection"))
								{
									p.pln("java.util.Collection c"+cmrField.name+" = " + "get" + cmrField.name.substring(0, 1).toUpperCase() + cmrField.name.substring(1) + "();");
									p.pln("Iterator it"+cmrField.name+" = c"+cmrField.name+".iterator();");
									p.pln("while(it"+cmrField.name+".hasNext())");
									p.pln("{");
									p.pI();
									String ss = cmrField.name.substring(0, cmrField.name.length()-1);
									p.pln(targetCMPG.myMetaData.getLocalClass() +  " target"+ss+" = ("+ targetCMPG.myMetaData.getLocalClass() +")" + "it"+cmrField.name+".next();");
									p.pln("target"+ss+".remove();");
									p.pO();
									p.pln("}");
								}
								else if (cmrField.type.endsWith("Set"))
								{
									p.pln("java.util.Set c"+cmrField.name+" = " + "get" + cmrField.name.substring(0, 1).toUpperCase() + cmrField.name.substring(1) + "();");
									p.pln("Iterator it"+cmrField.name+" = c"+cmrField.name+".iterator();");
									p.pln("while(it"+cmrField.name+".hasNext())");
									p.pln("{");
									p.pI();
									String ss = cmrField.name.substring(0, cmrField.name.length()-1);
									p.pln(targetCMPG.myMetaData.getLocalClass() +  " target"+ss+" = ("+ targetCMPG.myMetaData.getLocalClass() +")" + "it"+cmrField.name+".next();");
									p.pln("target"+ss+".remove();");
									p.pO();
									p.pln("}");
								}
								else
								{
									p.pln(targetCMPG.myMetaData.getLocalClass() +  " target"+ cmrField.name+ " = "+ "get" + cmrField.name.substring(0, 1).toUpperCase() + cmrField.name.substring(1) + "();");
									p.pln("if(target"+cmrField.name+" != null)");
									p.pI();
									p.pln("target"+cmrField.name+".remove();");
									p.pO();
								}
							}
							// When the foreign key lives in the target's table, the referencing
							// rows are kept and this bean's key columns are set to null. SET and
							// WHERE use the same column list, so the bound pk values match the
							// columns being cleared.
							if(cmrField.FKTable.equals("Target")) // 在对方表中
							{
								p.pln();
								p.pln("//delete itself from the foreign key table --- " + cmrField.targetEJB_name + ";");
								p.p("ps = conn.prepareStatement(\"");
								p.p("update "+cmrField.relation_Table_name +" set ");
								for(Iterator it2 = myMetaData.getKeyFields().iterator(); it2.hasNext();)
								{
									CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru)it2.next();
									String t_dbcol = getRTBPKCol(cmrField.fkType, keyField,cmrField.ejb_relation_name,cmrField.sourceRole,same);
									p.p(t_dbcol+"=null");
									if(it2.hasNext())
										p.p(",");
								}

								p.p(" where ");
								for(Iterator it2 = myMetaData.getKeyFields().iterator(); it2.hasNext();)
								{
									CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru)it2.next();
									String t_dbcol = getRTBPKCol(cmrField.fkType, keyField,cmrField.ejb_relation_name,cmrField.sourceRole,same);
									p.p(t_dbcol+" = ?");
									if(it2.hasNext())
										p.p(" and ");
								}
								p.p("\");");
								p.pln();
								p.pln();
								i=1;
								i = writeSetPKParameters(p,i);
								p.pln("ps.executeUpdate();");
								p.pln("ps.close();");
								p.pln("ps = null;");
								p.pln();
							}
						}
					}
				}

				p.p("ps = conn.prepareStatement(\"delete from ");
				p.p(myMetaData.getTableName()+" where ");


				for(it  = myMetaData.getKeyFields().iterator();it.hasNext();)
				{
					CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru)it.next();
					p.p(keyField.dbname+" = ?");
					if(it.hasNext())
						p.p(" and ");
				}
				p.p("\");");
				p.pln();
				i=1;
				i = writeSetPKParameters(p,i);

				// An update count of zero means no row had this key, and the generated code
				// reports it as a RemoveException.
				p.pln("if(ps.executeUpdate() == 0){");
					p.pI();
					p.pln("throw new RemoveException(\""+myMetaData.getEjbName()+" failed to be removed from the database\" );");
					p.pO();
				p.pln("}");

				p.pln("ps.close();");
				p.pln("ps = null;");

				p.pln();
				//去掉 ejb - cmp 到 cmp 的引用.
				if(!myMetaData.isAutoPK){
					for(Iterator iterAllField = myMetaData.getCMPFields().iterator();iterAllField.hasNext();)
					{
						CMPBeanMetaData.CmpStru cmpfield = (CMPBeanMetaData.CmpStru)iterAllField.next();
						if(getKeyStruByFieldName(cmpfield.name) != null)
						{
							p.pln("this. cmp_pk_b"+CMP20Engine.upperFirstLetter(cmpfield.name)+" = false;");
							p.pln();
						}
					}
				}else{
					p.pln("this.cmp_bPkValid = false;");
					p.pln();
				}
				p.pln("this.cmp_isInserted = false;");
				// Only non-key fields have a cmpTagFor flag, so key fields are skipped.
				for(Iterator iterAllField = myMetaData.getCMPFields().iterator();iterAllField.hasNext();)
				{
					CMPBeanMetaData.CmpStru cmpfield = (CMPBeanMetaData.CmpStru)iterAllField.next();
					if(getKeyStruByFieldName(cmpfield.name) == null)
					{
						p.pln("this.cmpTagFor"+CMP20Engine.upperFirstLetter(cmpfield.name)+" = false;");
						p.pln();
					}
				}
			p.pln("}");
			p.pln("catch(Exception e){");
				p.pI();
				p.pln("throw new EJBException(e.toString());");
				p.pO();
			p.pln("}");
			// Close failures are printed, not thrown, so they cannot replace an exception already
			// leaving the try.
			p.pln("finally{");
				p.pI();
				p.pln("try{");
					p.pI();
					p.pln("if(ps!=null)");
					p.pI();
					p.pln("{ps.close();\tps = null;}");
					p.pO();
					p.pln("if(conn!=null)");
					p.pI();
					p.pln("{conn.close();\tconn = null;}");
					p.pO();
					p.pO();
				p.pln("}catch(java.sql.SQLException se){");
					p.pI();
					p.pln("se.printStackTrace();");
					p.pO();
				p.pln("}");
				p.pO();
			p.pln("}//finally");


			p.pO();
		p.pln("}");
		p.pO();
		p.pln();
	}

		
	
	/**
	 * Emits a HashSet subclass for a relation field. HashSet inherits addAll from
	 * AbstractCollection, which calls add per element, so bulk adds still reach the bean hook
	 * without an override.
	 */
	private void generateRelationClassForSet(IndentingWriter p,CmrStru relation)throws IOException
	{
		p.pln();
		p.pln("//follow is an inner class for relation field "+relation.name);
		p.pln("public class "+relation.name+"Class extends java.util.HashSet{");		
		p.pI();
		p.pln("private "+myMetaData.getEjbClass()+"_CMP ejb;");
		p.pln("public "+relation.name+"Class("+myMetaData.getEjbClass()+"_CMP ejb){");
		p.pI();
		p.pln("this.ejb = ejb;");
		p.pO();
		p.pln("}");
		// add2 and clearAllElements change only the local set and skip the CMP_ hooks, so the bean
		// can fill or empty it without the relation being updated again.
		p.pln("public boolean add2(Object o){");
		p.pI();
		p.pln("return super.add(o);");
		p.pO();
		p.pln("}");
		p.pln();
		// The hook runs before the set changes, and it runs even when o is already present and
		// super.add returns false.
		p.pln("public boolean add(Object o){");
		p.pI();
		p.pln("this.ejb.CMP_AddTo"+CMP20Engine.upperFirstLetter(relation.name)+"(o);");
		p.pln("return super.add(o);");
		p.pO();
		p.pln("}");
		p.pln();
		p.pln("public boolean remove(Object o){");
		p.pI();
		p.pln("this.ejb.CMP_RemoveFrom"+CMP20Engine.upperFirstLetter(relation.name)+"(o);");
		p.pln("return super.remove(o);");
		p.pO();
		p.pln("}");
		p.pln();
		p.pln();
		p.pln("public void clearAllElements(){");
		p.pI();
		p.pln("super.clear();");
		p.pO();
		p.pln("}");
		p.pln();
		p.pln("public void clear(){");
		p.pI();
		p.pln("this.ejb.CMP_Clear"+CMP20Engine.upperFirstLetter(relation.name)+"();");
		p.pln("super.clear();");
		p.pO();
		p.pln("}");
		
		// Membership is answered by the bean, not by the elements held locally.
		p.pln("public boolean contains(Object o){");
		p.pI();
		p.pln("return this.ejb.CMP_Contains"+CMP20Engine.upperFirstLetter(relation.name)+"(o);");
		p.pln("//super.contains(o);");
		p.pO();
		p.pln("}");
		
		p.pO();
		p.pln("}//the inner class for relation "+relation.name);
		p.pln();
	}
	

	/**
	 * Same hooks as the set variant, but on a LinkedList. LinkedList's own addAll inserts without
	 * calling add, so addAll is overridden to send each element through add and fire CMP_AddTo.
	 */
	private void generateRelationClass(IndentingWriter p,CmrStru relation)throws IOException
	{
		p.pln();
		p.pln("//follow is an inner class for relation field "+relation.name);
		p.pln("public class "+relation.name+"Class extends java.util.LinkedList{");		
		p.pI();
		p.pln("private "+myMetaData.getEjbClass()+"_CMP ejb;");
		p.pln("public "+relation.name+"Class("+myMetaData.getEjbClass()+"_CMP ejb){");
		p.pI();
		p.pln("this.ejb = ejb;");
		p.pO();
		p.pln("}");
		
		p.pln("public boolean add(Object o){");
		p.pI();
		p.pln("this.ejb.CMP_AddTo"+CMP20Engine.upperFirstLetter(relation.name)+"(o);");
		p.pln("return super.add(o);");
		p.pO();
		p.pln("}");
		p.pln();
		p.pln("public boolean remove(Object o){");
		p.pI();
		p.pln("this.ejb.CMP_RemoveFrom"+CMP20Engine.upperFirstLetter(relation.name)+"(o);");
		p.pln("return super.remove(o);");
		p.pO();
		p.pln("}");
		p.pln();
		p.pln("public void clearAllElements(){");
		p.pI();
		p.pln("super.clear();");
		p.pO();
		p.pln("}");
		p.pln();
		p.pln("public void clear(){");
		p.pI();
		p.pln("this.ejb.CMP_Clear"+CMP20Engine.upperFirstLetter(relation.name)+"();");
		p.pln("super.clear();");
		p.pO();
		p.pln("}");
		
		p.pln("public boolean contains(Object o){");
		p.pI();
		p.pln("return this.ejb.CMP_Contains"+CMP20Engine.upperFirstLetter(relation.name)+"(o);");
		p.pln("//super.contains(o);");
		p.pO();
		p.pln("}");
		
		p.pln();		
		p.pln("public boolean addAll(Collection c){");
		p.pI();
		p.pln("Iterator it = c.iterator();");
		p.pln("while(it.hasNext())");
		p.pln("{");
		p.pI();
		// Stops at the first element add rejects and reports false; elements added before it stay
		// in the list.
		p.pln("if(!add(it.next()))");
		p.pI();
		p.pln("return false;");
		p.pO();
		p.pO();
		p.pln("}");
		p.pln("return true;");
		p.pO();
		p.pln("}");
		
		p.pln();
		p.pO();
		p.pln("}//the inner class for relation "+relation.name);
		p.pln();
	}
	
	
	/**
	 * Emits the same list class as generateRelationClass; only the generated text differs.
	 */
	private void generateRelationClassForFK(IndentingWriter p,CmrStru relation)throws IOException
	{
		p.pln();
		p.pln("//follow is an inner class for relation field "+relation.name);
		p.pln("public class "+relation.name+"Class extends java.util.LinkedList{");		
		p.pI();
		p.pln("private "+myMetaData.getEjbClass()+"_CMP ejb;");
		p.pln("public "+relation.name+"Class("+myMetaData.getEjbClass()+"_CMP ejb){");
		p.pI();
		p.pln("this.ejb = ejb;");
		p.pO();
		p.pln("}");
		
		p.pln("public boolean add(Object o){");
		p.pI();
		p.pln("this.ejb.CMP_AddTo"+CMP20Engine.upperFirstLetter(relation.name)+"(o);");
		p.pln("return super.add(o);");
		p.pO();
		p.pln("}");
		p.pln();
		p.pln("public boolean remove(Object o){");
		p.pI();
		p.pln("this.ejb.CMP_RemoveFrom"+CMP20Engine.upperFirstLetter(relation.name)+"(o);");
		p.pln("return super.remove(o);");
		p.pO();
		p.pln("}");
		
		p.pln();		
		p.pln("public void clear(){");
		p.pI();
		p.pln("this.ejb.CMP_Clear"+CMP20Engine.upperFirstLetter(relation.name)+"();");
		p.pln("super.clear();");
		p.pO();
		p.pln("}");
		
		p.pln("public void clearAllElements(){");
		p.pI();
		p.pln("super.clear();");
		p.pO();
		p.pln("}");
		p.pln();
		p.pln("public boolean contains(Object o){");
		p.pI();
		p.pln("return this.ejb.CMP_Contains"+CMP20Engine.upperFirstLetter(relation.name)+"(o);");
		p.pO();
		p.pln("}");
		
		p.pln();
		p.pln();		
		p.pln("public boolean addAll(Collection c){");
		p.pI();
		p.pln("Iterator it = c.iterator();");
		p.pln("while(it.hasNext())");
		p.pln("{");
		p.pI();
		p.pln("if(!add(it.next()))");
		p.pI();
		p.pln("return false;");
		p.pO();
		p.pO();
		p.pln("}");
		p.pln("return true;");
		p.pO();
		p.pln("}");
		
		p.pln();
		p.pO();
		p.pln("}//the inner class for relation "+relation.name);
		p.pln();
	}
	
		
	private void generateEjbAssignPKFields(IndentingWriter p)throws IOException
	{
		p.pln("private void assignPKFields(){");
		p.pI();
		// Numbers the temporary date locals, pDate1, pDate2 and so on, so two date key fields in
		// one compound key do not declare the same name.
		int i = 1;
		p.pln(myMetaData.getPrimKeyClass()+" pk = ("+myMetaData.getPrimKeyClass()+")"+myMetaData.getEntityEJBContext()+"_cmp.getPrimaryKey();");
		Iterator iterAllField = myMetaData.getKeyFields().iterator();
		while( iterAllField.hasNext() )
		{
			KeyStru keyField = (KeyStru)iterAllField.next();
			if(myMetaData.isCompoundKey){
				if ( keyField.type.equals("java.util.Date") || keyField.type.equals("java.sql.Date") )
				{	
					p.pln("java.sql.Date pDate"+i+" = new java.sql.Date(pk."+keyField.name+".getTime());");
					p.pln("this."+keyField.name+" = "+"pDate"+i+";");
					i++;
				}
				else if(keyField.type.equals("char")){
					// Bean fields for char and Character keys hold Strings, matching loadRow,
					// which reads those columns with getString.
					p.pln("this."+keyField.name+" = "+"new Character(pk."+keyField.name+").toString();");
				}
				else if(keyField.type.equals("java.lang.Character")){
					p.pln("this."+keyField.name+" = "+"pk."+keyField.name+".toString();");
			    }
				else
					p.pln("this."+keyField.name+" = "+"pk."+keyField.name+";");
			}//if compound key
			else //simple key
			{
				// The Date checks must come before getBaseType so dates are copied or converted
				// and not unboxed.
				if( keyField.type.equals("java.lang.String") || keyField.type.equals("java.sql.Timestamp") || keyField.type.equals("java.sql.Date"))
					p.pln("this."+keyField.name+" = "+"pk"+";");
				else if( keyField.type.equals("java.util.Date") )
					p.pln("this."+keyField.name+" = "+"new java.sql.Date(pk.getTime())"+";");
				else if( CMP20Engine.getBaseType(keyField.type) != null )
					p.pln("this."+keyField.name+" = "+"new "+keyField.type+"(pk."+CMP20Engine.getBaseType(keyField.type)+"Value())"+";");
				else if(keyField.type.equals("java.lang.Character") || keyField.type.equals("char")){
					p.pln("this."+keyField.name+" = "+"pk.toString()"+";");
				}
				else
					p.pln("this."+keyField.name+" = "+"pk."+keyField.type+"Value()"+";");
			}
		}//while		
		p.pO();
		p.pln("}");
		p.pln();
	}
	
	private void generateEjbLoadRow(IndentingWriter p)throws IOException
	{
		p.pln();
		p.plnI("private void loadRow() throws SQLException {");
		p.pln(myMetaData.getPrimKeyClass()+" pk = ("+myMetaData.getPrimKeyClass()+")"+myMetaData.getEntityEJBContext()+"_cmp.getPrimaryKey();");
		p.pln("PreparedStatement ps = null;");
		p.pln("Connection conn = null;");
		p.pln("ResultSet rs = null;");
		p.pln("try {");
		p.pI();
		p.pln("conn = getConnection();");
		// Selects every CMP column, in getCMPFields order, filtered on each key column with
		// placeholders joined by " and ".
		p.p("ps = conn.prepareStatement(\"");
		p.p("select ");
		Iterator iterAllField = myMetaData.getCMPFields().iterator();
		while( iterAllField.hasNext() )
		{
			CmpStru field = (CmpStru)iterAllField.next();
			p.p(field.dbName);
			if( iterAllField.hasNext() )
				p.p(",");
		}
		p.p(" from "+myMetaData.getTableName());
		p.p(" where ");
		Iterator iterAllField1 = myMetaData.getKeyFields().iterator();
		while( iterAllField1.hasNext() )
		{
			KeyStru keyField = (KeyStru)iterAllField1.next();
			p.p(keyField.dbname+" = ?");
			if( iterAllField1.hasNext() )
				p.p(" and ");
		}
		p.p("\");");
		p.pln();
		int i = 1;
		// Binds key values from index 1; the order must match the key columns in the where clause
		// above.
		writeSetPKParameters( p, i );
		
		p.pln("rs = ps.executeQuery();");
		p.pln("if(rs.next())");
		p.pln("{");
		p.pI();
		
		// Set only when a row is found; with no row the bean's fields are left as they were.
		p.pln("this.cmp_isInserted = true;");
		// ejbJarSimpleName must be set and mapped in jarName2DBType first, because the result is
		// dereferenced for fields that are not base types.
		String dbType = (String)CMPBeanMetaData.jarName2DBType.get(ejbJarSimpleName);
		
		Iterator iterAllField2 = myMetaData.getCMPFields().iterator();
		while( iterAllField2.hasNext() )
		{
			CmpStru field = (CmpStru)iterAllField2.next();
			String baseType = CMP20Engine.getBaseType(field.type);
			if( baseType != null )
			{
				p.pln("this."+field.name+" = "+"new "+field.type+"(rs."+"get"+CMP20Engine.typeTransfer(baseType)+"(\""+field.dbName+"\")"+");");
				// Primitive getters return 0 or false for SQL NULL, so wasNull restores null in
				// the wrapper field.
				p.pln("if(rs.wasNull())");
				p.pln("this."+field.name+" = null;");
			}
			else if( (dbType.equals("oracle")||dbType.equals("sqlserver")||dbType.equals("mysql") || dbType.equals("db2") || dbType.equals("postgresql")) && (field.type.equals("java.util.Date")||field.type.equals("java.sql.Date")) )
			{
					// For these databases, dates are read as timestamps and cut to java.sql.Date,
					// with a NULL column giving null.
					p.pln("if (rs.getTimestamp(\""+field.dbName+"\")!=null)");
					p.pln("\t this."+field.name+" = new java.sql.Date(rs.getTimestamp(\""+field.dbName+"\").getTime());");
					p.pln("else");
					p.pln("\t this."+field.name+" = null;");
			}
			else if( field.type.equals("java.lang.Character") || field.type.equals("char") )
			{
				p.pln("this."+field.name+" = "+"rs."+"getString(\""+field.dbName+"\");");
			}
			else if( field.type.equals("java.lang.Object"))
			{
				p.pln("this."+field.name+" = "+"CMP20Engine.getBlobResultObject(rs,\""+field.dbName+"\");");
			}
			else
				p.pln("this."+field.name+" = "+"rs."+"get"+CMP20Engine.typeTransfer(field.type)+"(\""+field.dbName+"\");");
		}
		p.pO();
		p.pln("}");
		p.pO();
		// Every failure, SQLException included, reaches the caller as an EJBException that carries
		// only the message.
		p.pln("}catch (Exception ex) {");
		p.pln("throw new EJBException(\"loadRow(): \"+ ex.getMessage());");
		p.pln("}");
		p.pln("finally{");
			p.pI();
			// Closes in reverse order of opening. A close failure is printed and not thrown, so it
			// cannot replace an exception already leaving the try.
			p.pln("try{");
				p.pI();
				p.pln("if(rs!=null)");		p.pI();		p.pln("{rs.close();\trs = null;}");	p.pO();
				p.pln("if(ps!=null)");		p.pI();		p.pln("{ps.close();\tps = null;}");	p.pO();
				p.pln("if(conn!=null)");	p.pI();		p.pln("{conn.close();\tconn = null;}");	p.pO();
			p.pO();
			p.pln("}catch(java.sql.SQLException se){");
				p.pI();
				p.pln("se.printStackTrace();");
			p.pO();
			p.pln("}");
		p.pO();
		p.pln("}//finally");
		p.pO();
		p.pln();
		p.pln("}");
		p.pO();
		p.pln();
	}
	

    private void generateEjbStoreRow(IndentingWriter p) 
    throws IOException 
    {
        p.pln();
        p.pln("private void storeRow() throws SQLException {") ;
        p.pI();

        //1.get primary key
        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() +")"+
              myMetaData.getEntityEJBContext()+"_cmp.getPrimaryKey();");

        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("try {") ;
        p.pI();
		//2. get connection
        p.pln("conn = getConnection();");

        //3. get statement
        p.p("ps = conn.prepareStatement(");

        // The SET clause is written as "col = ?" pairs joined by commas, in the order of
        // getCMPFields(). The setter loop below walks the same list, so the placeholders and the
        // ps.set calls line up one to one.
        p.p ( "\"update " + myMetaData.getTableName() + " set ");

        //write fields
        java.util.Collection tempAllField = myMetaData.getCMPFields();
        for (java.util.Iterator iterAllField = tempAllField.iterator() ; iterAllField.hasNext() ;){
            CMPBeanMetaData.CmpStru field = (CMPBeanMetaData.CmpStru)iterAllField.next();
            p.p(field.dbName +" = ?");

            if ( iterAllField.hasNext() ){

                p.p(",");
            }
        }
        p.p(" where ");

        //write primkeys
        java.util.Collection tempAllKeyField = myMetaData.getKeyFields();
        for (java.util.Iterator iterAllField = tempAllKeyField.iterator() ; iterAllField.hasNext() ;){
            CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru)iterAllField.next();
            p.p(keyField.dbname +" = ?");
            if ( iterAllField.hasNext() ){
                p.p(" and ");
            }
        }

        p.p("\");" ) ;
        p.pln();
        // Parameter indexes are 1-based. Each CMP field takes one slot, and the key parameters
        // continue from where the fields stop. For example, 3 CMP fields use slots 1 to 3, and the
        // first key value goes into slot 4.
        int i = 1;

       // dbType is only read for fields that have no base type. A jar with no entry in
       // jarName2DBType therefore fails only when such a field is reached.
       String dbType = (String)CMPBeanMetaData.jarName2DBType.get(ejbJarSimpleName);
       //set column values
       java.util.Collection tempAllField1 = myMetaData.getCMPFields();
       for (java.util.Iterator iterAllField = tempAllField1.iterator() ; iterAllField.hasNext() ;){
           CMPBeanMetaData.CmpStru field = (CMPBeanMetaData.CmpStru)iterAllField.next();

           // if the field is a base type
           String baseType = CMP20Engine.getBaseType(field.type);

            // A nullable wrapper field is unboxed by appending "Value()" to the base type name, so
            // that name must match an unboxing method on the field's type. A null value is bound
            // with setNull, using the SQL type mapped from the field's Java type.
            if (baseType != null){
                p.pln("if(this." + field.name + "!=null)");
                p.pI();
                p.pln("{");

                p.pln("ps.set" +CMP20Engine.typeTransfer(baseType) +"("+i+","+"this."+field.name+"."+
                        baseType+"Value());");

                p.pln("}");
                p.pO();
                p.pln("else");
                p.pI();
                p.pln("{");
                p.pln("ps.setNull("+i+","+
                   CMP20Engine.objectTpyeMapToSQLType.get(field.type)+");");
                p.pln("}");
                p.pO();
            }
            else if (
                    (dbType.equals("oracle") ||
                    dbType.equals("sqlserver") ||
                    dbType.equals("mysql") ||
                    dbType.equals("db2") ||
                    dbType.equals("postgresql") )
                    &&
                    (field.type.equals("java.util.Date") || field.type.equals("java.sql.Date"))
                )
            {// date fields on these databases are written as timestamps
                    // Both java.util.Date and java.sql.Date are bound as a Timestamp built from
                    // getTime(), so the time of day is kept. On any other dbType, date fields fall
                    // through to the generic object branch below.
                    p.pln("if(this."+field.name+"!=null)");
                    p.pI();
                    p.pln("ps.setTimestamp("+i+","+"new Timestamp(this."+field.name +".getTime()));");
                    p.pO();

                    p.pln("else");
                    p.pI();
                    p.pln("ps.setNull("+i+","+
                           "java.sql.Types.TIMESTAMP);");
                    p.pO();
            }else if(field.type.indexOf('.') != -1)
            { //"bytes" and all other objects
                p.pln("if(this."+field.name+"!=null)");
                p.pln("{");
                p.pI();

                if (field.type.equals("java.lang.Character"))
                {
                    p.pln("ps.setString("+i+","+"this."+field.name+");");
                }
                else if( field.type.equals("java.lang.Object") )
                {
                    // java.lang.Object fields go through the engine helper as a BLOB rather than
                    // through a typed setter.
                    p.pln("CMP20Engine.setBlobParameter(ps,"+i+",java.sql.Types.BLOB,this."+field.name+");");
                }
                else{
                    p.pln("ps.set" +CMP20Engine.typeTransfer(field.type) +"("+i+","+"this."+field.name+");");
                }
                
                p.pO();
                p.pln("}");
                p.pln("else");
                p.pln("{");
                p.pI();
                p.pln("ps.setNull("+i+","+
                           CMP20Engine.objectTpyeMapToSQLType.get(field.type)+");");

                p.pO();
                p.pln("}");
            } else{
                if (field.type.equals("char")) {
                    p.pln("ps.setString(" + i + "," + "this." + field.name + ");");
                }
                else {
                    p.pln("ps.set" +CMP20Engine.typeTransfer(field.type) +"("+i+","+"this."+field.name+");");
                }
            }

            // Incremented once per field, whichever branch ran, so the index stays in step with
            // the "?" placeholders in the SET clause.
            i++;
        }
        
        p.pln();
        // Key values are bound after all CMP fields because the WHERE clause follows the SET
        // clause in the statement text.
        writeSetPKParameters(p, i);

        p.pln("int i = ps.executeUpdate();");
        // An update that matches no row counts as a failed store. The catch below also catches
        // this exception and rethrows it with a "storeRow : " prefix.
        p.pln("if(i == 0)");
        p.pI();
        p.pln("throw new EJBException(\"Storing row failed.! \" );");
        p.pO();
        // Two outdents: the first closes the if body, the second closes the try block opened at
        // the start of the method. Every pI needs a matching pO, or all later generated lines keep
        // the extra indent.
        p.pO();
        p.pln("}");

        p.pln("catch (Exception ex){");
        p.pI();
        p.pln("throw new EJBException(\"storeRow : \" + ex.getMessage());");
        p.pO();

        p.pln("}");

        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        // The statement is closed before the connection. A failure while closing is printed and
        // not thrown, so it never replaces the exception from the try.
        p.pln("if(ps!=null)");
        p.pI();
        p.pln("{ps.close();\tps = null;}");
        p.pO();
        p.pln("if(conn!=null)");
        p.pI();
        p.pln("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}//finally");

        p.pO();
        p.pln("}");

        p.pln();

    }

    //write "ejbLoad" method
    private void generateEjbLoad(IndentingWriter p)
      throws IOException {
	p.pln();
	p.pln("public void ejbLoad() {");
        p.pI();

        p.pln("super.ejbLoad();");
        p.pln("try{");
        p.pI();
        // Key fields are assigned before loadRow runs, since the row is looked up by key.
        p.pln("assignPKFields();");
        p.pln("loadRow();");
        p.pln("this.cmp_isInserted = true;");
        java.util.Collection tempAllField = myMetaData.getCMPFields();
        for (java.util.Iterator iterAllField = tempAllField.iterator() ; iterAllField.hasNext() ;){
             CMPBeanMetaData.CmpStru field = (CMPBeanMetaData.CmpStru)iterAllField.next();
             // Key fields and plain CMP fields use different flag names: cmp_pk_b<Name> for keys
             // and cmpTagFor<Name> for the rest. The name comes from upperFirstLetter, so it must
             // match the fields generated elsewhere.
             if (getKeyStruByFieldName(field.name) != null) {
                 p.pln("this.cmp_pk_b" + CMP20Engine.upperFirstLetter(field.name) + " = true;");
                 p.pln();
             }else
             {
                 p.pln("this.cmpTagFor" + CMP20Engine.upperFirstLetter(field.name) + " = true;");
                 p.pln();
             }
        }
        if (myMetaData.isAutoPK) {
            p.pln("this.cmp_bPkValid = true;");
        }
        p.pO();
        // An SQLException from loading is only printed. ejbLoad then returns normally, with none
        // of the flags above set.
        p.pln("}catch(SQLException e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}");
    }

    private void generateEjbStore(IndentingWriter p)
      throws IOException {
	p.pln();
	p.pln("public void ejbStore() {");
        p.pI();
        p.pln("super.ejbStore();");
        p.pO();
        p.pln("}");
    }
    
    
    //write "ejbFindByPrimaryKey" method
    private void generateEjbFindByPrimaryKey(IndentingWriter p)
      throws IOException {

        if(!myMetaData.isAutoPK){
            p.pln();
            p.p("public ");
       	    p.p ( myMetaData.getPrimKeyClass() + " ejbFindByPrimaryKey(java.lang.Object p_key)");
            p.pln(" throws FinderException {");
            p.pI();
            p.pln("return ejbFindByPrimaryKey( ("+myMetaData.getPrimKeyClass()+")p_key);");
            p.pO();
            p.pln("}");
        }

        p.pln();
        p.pln();
        p.p("public ");
        p.p ( myMetaData.getPrimKeyClass() + " ejbFindByPrimaryKey(");

        if(!myMetaData.isAutoPK){
            p.p (myMetaData.getPrimKeyClass() + " p_key)");
        }else{
            p.p ("java.lang.Object p_key)");
        }
        p.pln(" throws FinderException {");
        p.pI();

        p.pln ( "PreparedStatement ps = null;" );
        p.pln ( "Connection conn = null;" );
        p.pln ( "ResultSet rs = null;" );
        p.pln("java.sql.Date pDate = null;//maybe not in use if there are no key fields are java.util.Date type.");
        
        if(myMetaData.isAutoPK){
            p.pln ( myMetaData.getPrimKeyClass() + " pk = ("+myMetaData.getPrimKeyClass() + ")p_key;" );
        }else
            p.pln ( myMetaData.getPrimKeyClass() + " pk = p_key;" );

        p.pln("try {");
        p.pI();

        p.pln("conn = getConnection();");

        p.p("ps = conn.prepareStatement(\"select * from " + myMetaData.getTableName() );
        p.p ( " where ");

        java.util.Collection tempAllKeyField = myMetaData.getKeyFields();
        for (java.util.Iterator iterAllField = tempAllKeyField.iterator() ; iterAllField.hasNext() ;){
            CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru)iterAllField.next();

            p.p(keyField.dbname +" = ?");

            if ( iterAllField.hasNext() ){
                p.p(" and ");
            }
        }

        p.p("\");" ) ;
        p.pln();
        // The WHERE clause holds only key columns, so key binding starts at slot 1.
        int i = 1;
        writeSetPKParameters(p, i);

        p.pln("rs = ps.executeQuery();");
        p.pO();
        p.pln("}");

        // Any failure before the query returns is turned into a FinderException. This means rs is
        // non-null in the counting block that follows.
        p.pln("catch (java.lang.Exception ex){");
        p.pI();
        p.pln("throw new FinderException(\"ejbFindByPrimaryKey : \" + ex.getMessage());");
        p.pO();

        p.pln("}");

        p.pln("try{");
        p.pI();
        p.pln("int i = 0;");
        // Rows are counted rather than just tested: zero rows gives ObjectNotFoundException, one
        // row returns the key, and more than one gives FinderException.
        p.pln("while(rs.next())");
        p.pI();
        p.pln("i++;");
        p.pO();
        p.pln("if (i==0)");
        p.pln("{");
        p.pI();
        p.pln("throw new ObjectNotFoundException(\"object with this pk is not found in db :\"+pk);");
        p.pO();
        p.pln("}");
        p.pln("if (i==1)");
        p.pln("{");
        p.pI();
        p.pln("return pk;");
        p.pO();
        p.pln("}");

        p.pln(" throw new FinderException(\"more than 1 record  has the same primkey.\");");
        p.pln();

        p.pO();
        // An SQLException while counting is printed, and the method then reaches the final "return
        // null" after the finally block.
        p.pln("}catch(java.sql.SQLException sse)");
        p.pln("{");
        p.pI();
        p.pln("sse.printStackTrace();");
        p.pO();
        p.pln("}");

        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln("if(rs!=null)");
        p.pI();
        p.pln("{rs.close();\trs = null;}");
        p.pO();
        p.pln("if(ps!=null)");
        p.pI();
        p.pln("{ps.close();\tps = null;}");
        p.pO();
        p.pln("if(conn!=null)");
        p.pI();
        p.pln("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}//finally");
        p.pln("return null;");

        p.pO();
        p.pln("}");
    }
    
    private void generateRelations(IndentingWriter p, IndentingWriter sqlp) throws IOException, 
            DeploymentException {

        p.pln();
        p.pln();
        p.pln();
        p.pln("/****************************************************/");
        p.pln("//follow are relationships accessor methods:");
        p.pln();

        Iterator iterAllField = myMetaData.getCMRFields().iterator();

        while (iterAllField.hasNext()) {

            CMPBeanMetaData.CmrStru relation = (CMPBeanMetaData.CmrStru) iterAllField.next();

            // same is true for a self-relation, where the target bean is this bean. Self-relations
            // are generated only under the extra conditions below.
            boolean same = myMetaData.getEjbName().equals(relation.targetEJB_name);
            try {
                if (relation.targetEJB_name == null) {
                    throw new Exception(
                            "not correctly set target ejb name in relation.xml for " + myMetaData.getEjbName());
                }

                if (relation.sourceMultiple == null || relation.targetMultiple == null || relation.name == null
                        || relation.type == null || relation.name == null) {
                    throw new Exception(
                            "not correctly set relation of " + relation.targetEJB_name + " for " + myMetaData.getEjbName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (relation.sourceMultiple.equals("One") && relation.targetMultiple.equals("One") && relation.name != null) {

                if (relation.fkType.equals("RT")) {
                    if (!same) {
                        generateRelationOneToOne(p, relation);
                    } else if (!relation.notNeedCmr)
                    {
                        generateRelationOneToOne(p, relation);
                    }
                }

                if (relation.fkType.equals("FK")) {
                    if (!same) {
                        generateRelationOneToOneFK(p, relation);
                    } else if (!relation.sameCmrName)
                    {
                        generateRelationOneToOneFK(p, relation);
                    } else //self relation with the same cmr name: generate only if the first key column is the relation column
                    {
                        boolean needcmr = false;
                        Iterator it = myMetaData.getKeyFields().iterator();
                        if (it.hasNext()) {
                            CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru) it.next();
                            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name,
                                                                         relation.sourceRole, same);
                            if (t_dbcol.equals(keyField.dbname)) {
                                needcmr = true;
                            }
                        }
                        if (needcmr) {
                            generateRelationOneToOneFK(p, relation);
                        }
                    }
                }
            }

            if (relation.sourceMultiple.equals("One") && relation.targetMultiple.equals("Many") && relation.name != null) {
                if (relation.fkType.equals("RT")) {
                    generateRelationOneToMany(p, relation);
                }

                if (relation.fkType.equals("FK")) {
                    generateRelationOneToManyFK(p, relation);
                }

                //type is Collection or Set
                if (relation.type.endsWith("Collection") && relation.fkType.equals("RT")) {
                    generateRelationClass(p, relation);
                }

                if (relation.type.endsWith("Set") && relation.fkType.equals("RT")) {
                    generateRelationClassForSet(p, relation);
                }

                if (relation.type.endsWith("Collection") && relation.fkType.equals("FK")) {
                    generateRelationClassForFK(p, relation);
                }

                if (relation.type.endsWith("Set") && relation.fkType.equals("FK")) {
                    generateRelationClassForSet(p, relation);
                }
            }

            // Many-to-one produces only the accessor, with no collection helper class.
            if (relation.sourceMultiple.equals("Many") && relation.targetMultiple.equals("One") && relation.name != null) {
                if (relation.fkType.equals("RT")) {
                    generateRelationManyToOne(p, relation);
                }

                if (relation.fkType.equals("FK")) {
                    generateRelationManyToOneFK(p, relation);
                }
            }

            if (relation.sourceMultiple.equals("Many") && relation.targetMultiple.equals("Many") && relation.name != null) {
                if (!same) {
                    generateRelationManyToMany(p, relation);
                    if (relation.type.endsWith("Collection")) {
                        generateRelationClass(p, relation);
                    }
                    if (relation.type.endsWith("Set")) {
                        generateRelationClassForSet(p, relation);
                    }
                } else if (!relation.notNeedCmr) {
                    generateRelationManyToMany(p, relation);
                    if (relation.type.endsWith("Collection")) {
                        generateRelationClass(p, relation);
                    }
                    if (relation.type.endsWith("Set")) {
                        generateRelationClassForSet(p, relation);
                    }
                }
            }
        }
    }

    /**
     *  Creates the methods that implement a many-to-many relationship between cmp beans.
     */
    private void generateRelationManyToMany(IndentingWriter p, CMPBeanMetaData.CmrStru relation) throws IOException, DeploymentException {

        /** get the metadata of the target bean.*/
        CMPGenerator targetCMPG = CMPGenerator.getCMPBeanDataByBeanName(relation.targetEJB_name);
        // Generation cannot go on without the target bean's metadata, whose key fields and classes
        // feed every statement below.
        if(targetCMPG==null)
        {
            throw new DeploymentException("No CMPBeanMetaData for this ejb name: " + relation.targetEJB_name);
        }

        /** do the source and target have the same bean name?*/
        boolean same = (targetCMPG.myMetaData.getEjbName().equals(myMetaData.getEjbName()));

        //generate get method
        p.pln("public " + relation.type + " get" + CMP20Engine.upperFirstLetter(relation.name)+"(){");
        p.pI();

        // The generated getter swallows load failures: the exception is printed and the field is
        // returned as the load left it.
        p.pln("try{");
        p.pI();
        // substring(0,1) requires a non-empty relation name; an empty one throws
        // StringIndexOutOfBoundsException here.
        p.pln("CMP_load" + relation.name.substring(0,1).toUpperCase()+relation.name.substring(1) + "();");
        p.pO();
        p.pln("}catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");

        p.pln("return this." + relation.name + ";");
        p.pO();
        p.pln("}");
        p.pln();
        p.pln();

        /*=========logic for the load===========*/
        p.pln("private void CMP_load" + relation.name.substring(0,1).toUpperCase()+relation.name.substring(1) + "() throws SQLException {");
        p.pI();
        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")"
                + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("ResultSet rs = null;");
        // The field is emptied before the query so repeated loads do not accumulate duplicates. If
        // anything fails after this, it stays empty or partly filled.
        p.pln("this." + relation.name + ".clearAllElements();");
        p.pln(targetCMPG.myMetaData.getLocalClass() + " targetLocal = null;");

        p.pln("try\t{");
        p.pI();
        p.pln("conn = getConnection();");
        p.p("ps = conn.prepareStatement(\"");

        //add selection of the targetPK fields
        p.p("select ");
        // The selected columns are the target key fields under the target role, in the order
        // getKeyFields returns them. That order must match how the row code reads them back.
        Iterator it = targetCMPG.myMetaData.getKeyFields().iterator();
        CMPBeanMetaData.KeyStru keyField = null;
        while(it.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it.next();

            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same) + " ");
            if(it.hasNext())
                p.p(",");
        }

        p.p(" from " + relation.relation_Table_name + " where ");

        Iterator it1 = myMetaData.getKeyFields().iterator();
        while(it1.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it1.next();
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same) + " = ?");
            if(it1.hasNext())
                p.p(" and ");
        }

        p.p("\");");
        p.pln();

        int i = 1;
        // Binds this bean's key fields in the same order the where clause named them.
        i = writeSetPKParameters(p, i);

        p.pln("rs = ps.executeQuery();");
        p.pln(targetCMPG.myMetaData.getLocalHomeClass() + " targetLocalHome = this.targetLocalHome" +CMP20Engine.upperFirstLetter(relation.name) +";");
        p.pln();
        p.pln("while(rs.next())");
        p.pI();
        p.pln("{");
        p.pI();

        // Result set columns are numbered from 1 independently of the statement parameters, so the
        // counter restarts. The selected target columns are read back in the key-field order they
        // were listed in the select.
        i = 1;	//get the parameters;
        writeGetTargetPKParameters(p, i, targetCMPG, relation.fkType, relation.ejb_relation_name, relation.targetRole, same);
        writeGetTargetLocal(p, i, targetCMPG);
        p.pln();

        // Both suffix checks run independently. A relation type ending in neither emits no code to
        // put the loaded object into the field.
        if(relation.type.endsWith("Collection"))
            p.pln("this." + relation.name + ".addLast(targetLocal);");
        if(relation.type.endsWith("Set"))
            p.pln("this." + relation.name + ".add2(targetLocal);");

        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}");	//end of try
        // In the generated code the FinderException handler must stay ahead of the general
        // Exception handler, or the Java compiler rejects it as unreachable.
        p.pln("catch(javax.ejb.FinderException fe)");
        p.pln("{");
        p.pI();
        p.pln("System.out.println(\"get" +CMP20Engine.upperFirstLetter(relation.name)+"() has FinderException,will return null.\");");
        p.pO();
        p.pln("}");
        p.pln("catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln	("if(rs!=null)");
        p.pI();
        p.pln	("{rs.close();\trs = null;}");
        p.pO();
        p.pln	("if(ps!=null)");
        p.pI();
        p.pln	("{ps.close();\tps = null;}");
        p.pO();
        p.pln	("if(conn!=null)");
        p.pI();
        p.pln	("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        // Resources are closed in reverse order of opening: result set, then statement, then
        // connection.
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}//finally");
        p.pO();
        p.pO();
        p.pln("}");
        p.pln();

        /*=============logic for the assign=============*/
        p.pln("public  void  set" + CMP20Engine.upperFirstLetter(relation.name)+"(" + relation.type + " pc" +"){");
        p.pI();

        p.pln("try{");
        p.pI();
        p.pln("CMP_assign_" + relation.name.substring(0,1).toUpperCase()+relation.name.substring(1)+ "(pc);");
        p.pO();
        p.pln("}catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}");
        p.pln();
        p.pln();

        p.pln("public  void  CMP_assign_" + CMP20Engine.upperFirstLetter(relation.name)+"(" + relation.type + " pc" +"){");
        p.pI();

        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")"
                + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("java.sql.Date pDate = null;//maybe no in use.");
        p.pln(targetCMPG.myMetaData.getLocalClass() + " targetLocal = null;");
        p.pln(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = null;");

        p.pln("try{");
        p.pI();
        p.pln("assignPKFields();");
        p.pln("conn = getConnection();");
        // Assign is a full replacement: every relation row with this bean as source is deleted,
        // then one row is inserted per element of pc.
        p.p("ps = conn.prepareStatement(\"delete from ");	//delete the relationship record.
        p.p(relation.relation_Table_name);
        p.p(" where ");
        Iterator it5 = myMetaData.getKeyFields().iterator();
        while(it5.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it5.next();
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same) + " = ?");
            if(it5.hasNext())
                p.p(" and ");
        }
        p.p("\");");
        p.pln();

        i = 1;
        i = writeSetPKParameters(p, i);

        p.pln("ps.executeUpdate();");
        // The statement is closed and nulled before the variable is reused for the inserts, so the
        // finally block only closes the statement still open.
        p.pln("ps.close();");
        p.pln("ps = null;");
        p.pln();
        p.pln("Iterator it = pc.iterator();");
        p.pln("while(it.hasNext())");
        p.pln("{");
        p.pI();

        p.pln("targetLocal = (" + targetCMPG.myMetaData.getLocalClass() +")" + "(it.next());");
        p.pln("targetPK = (" + targetCMPG.myMetaData.getPrimKeyClass() + ")targetLocal.getPrimaryKey();");

        p.pln();

        // sb records the same insert text as it is emitted, so it can be written out again below
        // for the mirrored row of a self-relation. Both must be appended in step, or the mirror
        // will differ from the first insert.
        StringBuffer sb = new StringBuffer("");
        p.p("ps = conn.prepareStatement(\"insert into ");
        sb.append("ps = conn.prepareStatement(\"insert into ");
        p.p(relation.relation_Table_name);

        sb.append(relation.relation_Table_name);

        sb.append(" ( ");
        p.p(" ( ");
        Iterator it6 = myMetaData.getKeyFields().iterator();
        while(it6.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it6.next();
            sb.append(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same));
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same));
            // A separator follows every source column, not only the ones between them, because the
            // target columns always come next. The target bean therefore needs at least one key
            // field for the column list to be well formed.
            sb.append(" , ");
            p.p(" , ");
        }
        Iterator it7 = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it7.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it7.next();
            sb.append(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same));
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same));
            if(it7.hasNext())
            {
                sb.append(" , ");
                p.p(" , ");
            }
        }
        sb.append(" ) ");
        p.p(" ) ");

        p.p(" values(");
        sb.append(" values(");
        Iterator it8 = myMetaData.getKeyFields().iterator();
        while(it8.hasNext())
        {
            // One placeholder per source key field, each with a trailing comma for the same reason
            // as the column list. The count must equal the number of columns named above.
            p.p("?,");
            sb.append("?,");
            it8.next();
        }
        Iterator it9 = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it9.hasNext())
        {
            p.p("?");
            sb.append("?");
            it9.next();
            if(it9.hasNext())
            {
                p.p(",");
                sb.append(",");
            }
        }
        p.p(")\");");
        sb.append(")\");");
        p.pln();

        i = 1;
        // Parameters are numbered in column order: this bean's key from 1, then the target key
        // from the index writeSetPKParameters hands back. With two source key fields and one
        // target field, the target goes to parameter 3.
        i = writeSetPKParameters(p, i);//main

        Iterator it10 = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it10.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it10.next();
            // Each target key field gets the next parameter index. i is advanced here after each
            // call; the return value of genSetMethodForSQL is not used for this.
            genSetMethodForSQL(targetCMPG,keyField,p,i);	//from another cmp bean.
            i++;
        }

        p.pln("ps.executeUpdate();");
        p.pln("ps.close();");
        p.pln("ps = null;");
        p.pln();

        // A second, mirrored row is inserted only when the bean relates to itself under the same
        // CMR name. It reuses the statement in sb but binds the target key first and this bean's
        // key after. With one key field each, the first row gets (this, target) and the mirror
        // gets (target, this) in the same two columns.
        if(same && relation.sameCmrName)//for a bi-direction relationship.
        {
            p.pln(sb);
            i = 1;

            Iterator it11 = targetCMPG.myMetaData.getKeyFields().iterator();
            while(it11.hasNext())
            {
                keyField = (CMPBeanMetaData.KeyStru)it11.next();
                genSetMethodForSQL(targetCMPG,keyField,p,i);	//from another cmp bean.
                i++;
            }

            i = writeSetPKParameters(p, i);

            p.pln("ps.executeUpdate();");
            p.pln("ps.close();");
            p.pln("ps = null;");
            p.pln();
        }

        //add the target local object to the relation field
        if(relation.type.endsWith("Collection"))
            p.pln("this." + relation.name + ".addLast(targetLocal);");
        if(relation.type.endsWith("Set"))
            p.pln("this." + relation.name + ".add2(targetLocal);");
        p.pO();	//for the while()
        p.pln("}");//end of the while
        p.pln("}");
        p.pln("catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln	("if(ps!=null)");
        p.pI();
        p.pln	("{ps.close();\t\tps = null;}");
        p.pO();
        p.pln	("if(conn!=null)");
        p.pI();
        p.pln	("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}//finally");
        p.pO();
        p.pO();
        p.pln("}");
        p.pln();
        p.pln();


        /**	create method CMP_AddTo()*/
        p.pln("public void CMP_AddTo" + CMP20Engine.upperFirstLetter(relation.name) + "(Object o){");
        p.pI();

        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")"
                + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("java.sql.Date pDate = null;//maybe no in use.");
        p.pln("assignPKFields();");
        p.pln("try{");
        p.pI();
        p.pln("conn = getConnection();");

        p.p(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = ");
        p.p("(" + targetCMPG.myMetaData.getPrimKeyClass() + ")");
        // The argument must be an instance of the target local interface. Any other object fails
        // the cast inside the generated try, and the failure is only printed.
        p.p("(((" + targetCMPG.myMetaData.getLocalClass() + ")o).getPrimaryKey());");
        p.pln();

        sb = new StringBuffer("");
        p.p("ps = conn.prepareStatement(\"insert into ");
        sb.append("ps = conn.prepareStatement(\"insert into ");
        p.p(relation.relation_Table_name);
        sb.append(relation.relation_Table_name);

        sb.append(" ( ");
        p.p(" ( ");

        Iterator it12 = myMetaData.getKeyFields().iterator();
        while(it12.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it12.next();
            sb.append(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same));
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same));
            sb.append(" , ");
            p.p(" , ");
        }
        Iterator it13 = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it13.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it13.next();
            sb.append(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same));
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same));
            if(it13.hasNext())
            {
                sb.append(" , ");
                p.p(" , ");
            }
        }
        sb.append(" ) ");
        p.p(" ) ");

        p.p(" values(");
        sb.append(" values(");
        Iterator it14 = myMetaData.getKeyFields().iterator();
        while(it14.hasNext())
        {
            p.p("?,");
            sb.append("?,");
            it14.next();
        }
        Iterator it15 = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it15.hasNext())
        {
            p.p("?");
            sb.append("?");
            it15.next();
            if(it15.hasNext())
            {
                p.p(",");
                sb.append(",");
            }
        }
        p.p(")\");");
        sb.append(")\");");
        p.pln();

        i = 1;
        i = writeSetPKParameters(p, i);

        Iterator it16 = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it16.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it16.next();
            genSetMethodForSQL(targetCMPG,keyField,p,i);	//from another cmp bean.
            i++;
        }

        p.pln("ps.executeUpdate();");
        p.pln("ps.close();");
        p.pln("ps = null;");

        // Same mirrored insert as in the assign method: the target key is bound first and this
        // bean's key after, so both directions of the pair are stored.
        if(same && relation.sameCmrName)//for a bi-direction relationship.
        {
            p.pln(sb);
            i = 1;

            Iterator it11 = targetCMPG.myMetaData.getKeyFields().iterator();
            while(it11.hasNext())
            {
                keyField = (CMPBeanMetaData.KeyStru)it11.next();
                genSetMethodForSQL(targetCMPG,keyField,p,i);	//from another cmp bean.
                i++;
            }

            i = writeSetPKParameters(p, i);

            p.pln("ps.executeUpdate();");
            p.pln("ps.close();");
            p.pln("ps = null;");
            p.pln();
        }

        p.pln();

        p.pO();
        p.pln("}");
        p.pln("catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln	("if(ps!=null)");
        p.pI();
        p.pln	("{ps.close();\tps = null;}");
        p.pO();
        p.pln	("if(conn!=null)");
        p.pI();
        p.pln	("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}//finally");
        p.pO();
        p.pln("}");



        p.pln();
        p.pln();
        p.pln();


        /**	create method CMP_RemoveFrom()*/
        p.pln("public void CMP_RemoveFrom" + CMP20Engine.upperFirstLetter(relation.name) + "(Object o){");
        p.pI();

        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")"
                + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("java.sql.Date pDate = null;//maybe no in use.");
        p.pln("assignPKFields();");

        p.pln("try{");
        p.pI();

        p.pln("conn = getConnection();");

        p.p(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = ");
        p.p("(" + targetCMPG.myMetaData.getPrimKeyClass() + ")");
        p.p("(((" + targetCMPG.myMetaData.getLocalClass() + ")o).getPrimaryKey());");
        p.pln();

        sb = new StringBuffer("");
        p.p("ps = conn.prepareStatement(\"delete from ");
        sb.append("ps = conn.prepareStatement(\"delete from ");
        p.p(relation.relation_Table_name);
        sb.append(relation.relation_Table_name);
        p.p(" where ");
        sb.append(" where ");

        // Unlike the other statements, this where clause lists the target-role columns before the
        // source-role columns. The target key is therefore bound first below, and this bean's key
        // after it.
        Iterator iterKeyField = targetCMPG.myMetaData.getKeyFields().iterator();
        while(iterKeyField.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)iterKeyField.next();
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same) + " = ?");
            sb.append(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same) + " = ?");

            if(iterKeyField.hasNext())
            {
                p.p(" and ");
                sb.append(" and ");
            }
        }
        // This joiner sits between the target and source conditions, so both beans need at least
        // one key field, or the SQL has a bare "and" at one end.
        p.p(" and ");
        sb.append(" and ");
        Iterator iterKeyField1 = myMetaData.getKeyFields().iterator();
        while(iterKeyField1.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)iterKeyField1.next();
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same) + " = ?");
            sb.append(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same) + " = ?");
            if(iterKeyField1.hasNext())
            {
                p.p(" and ");
                sb.append(" and ");
            }
        }
        p.p("\");");
        sb.append("\");");
        p.pln();

        i = 1;

        Iterator it11 = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it11.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it11.next();
            genSetMethodForSQL(targetCMPG,keyField,p,i);	//from another cmp bean.
            i++;
        }

        i = writeSetPKParameters(p, i);//main

        p.pln("ps.executeUpdate();");
        p.pln("ps.close();");
        p.pln("ps = null;");
        p.pln();

        // The mirror reverses the binding order of the first delete. This bean's key goes into the
        // target-role columns and the target key into the source-role columns, so the reversed row
        // is removed too.
        if(same && relation.sameCmrName)//for a bi-direction relationship.
        {
            p.pln(sb);
            i = 1;

            i = writeSetPKParameters(p, i);

            Iterator it17 = targetCMPG.myMetaData.getKeyFields().iterator();
            while(it17.hasNext())
            {
                keyField = (CMPBeanMetaData.KeyStru)it17.next();
                genSetMethodForSQL(targetCMPG,keyField,p,i);	//from another cmp bean.
                i++;
            }

            p.pln("ps.executeUpdate();");
            p.pln("ps.close();");
            p.pln("ps = null;");
        }

        p.pO();
        p.pln("}");
        p.pln("catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln	("if(ps!=null)");
        p.pI();
        p.pln	("{ps.close();\tps = null;}");
        p.pO();
        p.pln	("if(conn!=null)");
        p.pI();
        p.pln	("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}//finally");
        p.pO();
        p.pln("}");

        /*end create method CMP_RemoveFrom()*/





        p.pln();
        p.pln();

        /** create method CMP_Clear()*/
        p.pln("public void CMP_Clear" + CMP20Engine.upperFirstLetter(relation.name) + "(){");
        p.pI();

        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")"
                + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("java.sql.Date pDate = null;//maybe not in use.");
        p.pln("assignPKFields();");

        p.pln("try{");
        p.pln("conn = getConnection();");

        p.pln("//delete " +myMetaData.getEjbName() + " from relation table " + relation.relation_Table_name);
        p.p("ps = conn.prepareStatement(\"delete from ");

        p.p(relation.relation_Table_name + " where ");
        Iterator iterKeyField2 = myMetaData.getKeyFields().iterator();
        while(iterKeyField2.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)iterKeyField2.next();
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same) + " = ? ");
            if(iterKeyField2.hasNext())
            {
                p.p(" and ");
            }
        }
        p.p("\");");
        p.pln();

        i = 1;
        i = writeSetPKParameters(p, i);//main

        p.pln("ps.executeUpdate();");
        p.pln();

        p.pln("}");
        p.pln("catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln	("if(ps!=null)");
        p.pI();
        p.pln	("{ps.close();\tps = null;}");
        p.pO();
        p.pln	("if(conn!=null)");
        p.pI();
        p.pln	("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}");


        p.pO();
        p.pln("}");

        /** end create method CMP_Clear()*/




        p.pln();
        p.pln();

        //create method CMP_contain()
        p.pln("public boolean CMP_Contains" + CMP20Engine.upperFirstLetter(relation.name) + "(Object o){");
        p.pI();

        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")"
                + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("ResultSet rs = null;");
        p.pln("java.sql.Date pDate = null;//maybe not in use.");
        p.pln("boolean bContained = false;");

        p.pln("assignPKFields();");

        p.pln("try{");
        p.pI();

        p.pln("conn = getConnection();");

        p.p(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = ");
        p.p("(" + targetCMPG.myMetaData.getPrimKeyClass() + ")");
        p.p("(((" + targetCMPG.myMetaData.getLocalClass() + ")o).getPrimaryKey());");
        p.pln();

        p.p("ps = conn.prepareStatement(\"select * from " + relation.relation_Table_name);
        p.p(" where ");

        Iterator iterKeyField3 = myMetaData.getKeyFields().iterator();
        while(iterKeyField3.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)iterKeyField3.next();
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same) + " = ? ");
            if(iterKeyField3.hasNext())
            {
                p.p(" and ");
            }
        }

        // As in the remove method, this joiner needs at least one key field on each side.
        p.p(" and ");

        Iterator iterKeyField4 = targetCMPG.myMetaData.getKeyFields().iterator();
        while(iterKeyField4.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)iterKeyField4.next();
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same) + " = ? ");
            if(iterKeyField4.hasNext())
            {
                p.p(" and ");
            }
        }

        p.p("\");");
        p.pln();

        i = 1;
        i = writeSetPKParameters(p, i);//main

        Iterator it2 = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it2.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it2.next();
            genSetMethodForSQL(targetCMPG,keyField,p,i);	//from another cmp bean.
            i++;
        }


        p.pln("rs = ps.executeQuery();");
        // Counts the matching rows. None gives false and one gives true. More than one throws
        // FinderException, which the catch below only prints, so duplicate rows also make the
        // method return false.
        p.pln("int i = 0;");
        p.pln("while(rs.next())");
        p.pI();
        p.pln("i++;");
        p.pO();
        p.pln("if (i==0)");
        p.pln("{");
        p.pI();
        p.pln("bContained = false;");
        p.pO();
        p.pln("}");
        p.pln("if (i==1)");
        p.pln("{");
        p.pI();
        p.pln(" bContained = true;");
        p.pO();
        p.pln("}");
        p.pln("if (i>1)");
        p.pln(" throw new FinderException(\"more than 1 record  has the same primkey.\");");
        p.pln();
        p.pO();
        p.pln("}");// try{




        // Failures in the contains query are only printed. The method then returns bContained as
        // it stands, which is false unless exactly one row was counted.
        p.pln("catch (Exception ex){");
        p.pI();
        p.pln("System.out.println(\"CMP_Contains()" + CMP20Engine.upperFirstLetter(relation.name) + " : \" + ex.getMessage());");
        p.pO();
        p.pln("}");
        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln	("if(rs!=null)");
        p.pI();
        p.pln	("{rs.close();\trs = null;}");
        p.pO();
        p.pln	("if(ps!=null)");
        p.pI();
        p.pln	("{ps.close();\tps = null;}");
        p.pO();
        p.pln	("if(conn!=null)");
        p.pI();
        p.pln	("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}//finally");

        p.pln("return bContained;");
        p.pO();
        p.pln("}");

    }

  private void generateRelationOneToOneFK(IndentingWriter p, CMPBeanMetaData.CmrStru relation) throws IOException,DeploymentException
  {
    Iterator it;
    CMPBeanMetaData.KeyStru keyField = null;
    // A relation naming an ejb with no registered generator stops deployment, because the target's
    // key fields and classes are needed to write both accessors.
    CMPGenerator targetCMPG = CMPGenerator.getCMPBeanDataByBeanName(relation.targetEJB_name);
    //get the target cmp meta by the target ejb name.
    if(targetCMPG == null)
    {
      throw new DeploymentException("No CMPBeanMetaData for this ejb name: " + relation.targetEJB_name);
    }
    // True for a relation from a bean to itself. Both sides then share one set of key field names,
    // so the role passed to getRTBPKCol is what tells the source and target columns apart.
    boolean same = targetCMPG.myMetaData.getEjbName().equals(myMetaData.getEjbName()) ? true : false;
    int i = 0;

    p.pln("public "+relation.type+" get" + CMP20Engine.upperFirstLetter(relation.name) +"(){");
    p.pI();
    p.pln(myMetaData.getPrimKeyClass() +" pk = (" + myMetaData.getPrimKeyClass() + ")" + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
    p.pln("PreparedStatement ps = null;");
    p.pln("Connection conn = null;");
    p.pln("ResultSet rs = null;");
    p.pln(targetCMPG.myMetaData.getLocalClass() + " targetLocal = null;");

    p.pln("try\t{");
    p.pI();
    p.pln("assignPKFields();");
    p.pln("conn = getConnection();");
    p.p("ps = conn.prepareStatement(\"");

    // Starts with " and " because it is appended after the source key conditions. For two target
    // keys A and B it ends as " and A is not null  and B is not null ", so rows whose link is
    // cleared are not matched.
    StringBuffer notNull = new StringBuffer(" and ");
    p.p("select ");
    it = targetCMPG.myMetaData.getKeyFields().iterator();
    while(it.hasNext())
    {
      keyField = (CMPBeanMetaData.KeyStru)it.next();
      String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
      p.p(t_dbcol + " ");
      notNull.append(t_dbcol + " is not null ");
      if(it.hasNext())
      {
        notNull.append(" and ");
        p.p(",");
      }

    }

    p.p(" from " + relation.relation_Table_name +" where ");
    it = myMetaData.getKeyFields().iterator();
    while(it.hasNext())
    {
      keyField = (CMPBeanMetaData.KeyStru)it.next();
      p.p(getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same) + " = ?");
      if(it.hasNext())
      {
        p.p(" and ");
      }
    }
    p.p(notNull);
    p.p("\");");
    p.pln();
    i = 1;
    writeSetPKParameters(p,i);
    //note that here the i is cursor.
    p.pln("rs = ps.executeQuery();");
    p.pln(targetCMPG.myMetaData.getLocalHomeClass() + " targetLocalHome = this.targetLocalHome" + CMP20Engine.upperFirstLetter(relation.name) + ";");
    p.pln();


    p.pln("if(rs.next())");
    p.pln("{");
    p.pI();

    i = 1;
    // Reads the target key from the result set starting at column 1, in the same order as the
    // select list written above.
    writeGetTargetPKParameters(p,i,targetCMPG,relation.fkType,relation.ejb_relation_name,relation.targetRole,same);
    // A NullPointerException or ObjectNotFoundException while building the target local makes the
    // getter return null, meaning no related bean.
    p.pln("try{");
    p.pI();
    writeGetTargetLocal(p,i,targetCMPG);
    p.pO();
    p.pln();
    p.pln("}catch(NullPointerException e)");
    p.pln("{");
    p.pI();
    p.pln("return null;");
    p.pO();
    p.pln("}catch(ObjectNotFoundException ex)");
    p.pln("{");
    p.pI();
    p.pln("return null;");
    p.pO();
    p.pln("}");
    p.pO();
    p.pln("}");
    p.pln();
    p.pln("}");
    p.pO();
    // Other failures are only printed; the getter then returns targetLocal, which stays null
    // unless the lookup finished.
    p.pln("catch(Exception e)");
    p.pln("{");
    p.pI();
    p.pln("e.printStackTrace();");
    p.pO();
    p.pln("}");
    // Resources are closed in reverse order of opening, and each is set to null so a repeated
    // close is skipped.
    p.pln("finally{");
    p.pI();
    p.pln("try{");
    p.pI();
    p.pln("if(rs!=null)");
    p.pI();
    p.pln("{rs.close();\trs = null;}");
    p.pO();
    p.pln("if(ps!=null)");
    p.pI();
    p.pln("{ps.close();\tps = null;}");
    p.pO();
    p.pln("if(conn!=null)");
    p.pI();
    p.pln("{conn.close();\tconn = null;}");
    p.pO();
    p.pO();
    p.pln("}catch(java.sql.SQLException se){");
    p.pI();
    p.pln("se.printStackTrace();");
    p.pO();
    p.pln("}");
    p.pO();
    p.pln("}//finally");

    p.pln("return targetLocal;");
    p.pO();
    p.pln("}");

    p.pln();
    p.pln();

    // The setter updates the relation table directly. A null argument only removes the link;
    // otherwise old links are cleared first and then the new one is written.
    p.pln("public  void  set" + CMP20Engine.upperFirstLetter(relation.name) + "(" + relation.type + " pc"+"){");
    p.pI();
    p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")" + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
    p.pln("boolean paramIsNull = false;");
    p.pln("PreparedStatement ps = null;");
    p.pln("Connection conn = null;");
    p.pln("java.sql.Date pDate = null;//may be no in use.");
    p.pln(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = null;");
    p.pln("try{");
    p.pI();
    p.pln("conn = getConnection();");
    p.pln("if(pc==null)");
    p.pI();
    p.pln("paramIsNull = true;");
    p.pO();
    p.pln("if(paramIsNull)");
    p.pln("{");
    p.pI();
    // The foreign key sits on the target side, so unlinking clears the source-role columns in the
    // row that holds this bean's key.
    if(relation.FKTable.equals("Target"))
    {
      p.p("ps = conn.prepareStatement(\"");
      p.p("update " + relation.relation_Table_name + " set ");
      it = myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
        p.p(t_dbcol + " = null");
        if(it.hasNext())
        {
          p.p(",");
        }
      }
      p.p(" where ");
      it = myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
        p.p(t_dbcol + " = ?");
        if(it.hasNext())
        {
          p.p(" and ");
        }
      }
      p.p("\");");
      p.pln();
      i = 1;
      writeSetPKParameters(p,i);
      p.pln("ps.executeUpdate();");
      p.pln("ps.close();");
      p.pln("ps = null;");
      p.pln("return;");
    }
    // The foreign key sits on the source side, so unlinking clears the target-role columns of this
    // bean's row.
    if(relation.FKTable.equals("Source"))
    {
      p.p("ps = conn.prepareStatement(\"");
      p.p("update " + relation.relation_Table_name + " set ");
      it = targetCMPG.myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
        p.p(t_dbcol + " = null");
        if(it.hasNext())
        {
          p.p(",");
        }
      }
      p.p(" where ");
      it = myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
        p.p(t_dbcol + " = ?");
        if(it.hasNext())
        {
          p.p(" and ");
        }
      }
      p.p("\");");
      p.pln();
      i = 1;
      writeSetPKParameters(p,i);
      p.pln("ps.executeUpdate();");
      p.pln("ps.close();");
      p.pln("ps = null;");
      // In a self-relation with the same cmr name on both ends, the link is stored in both
      // directions. The reverse pointer, in rows whose target-role columns hold this bean's key,
      // is cleared as well.
      if(same && relation.sameCmrName)
      {
        p.p("ps = conn.prepareStatement(\"");
        p.p("update " + relation.relation_Table_name + " set ");
        it = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it.hasNext())
        {
          keyField = (CMPBeanMetaData.KeyStru)it.next();
          String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
          p.p(t_dbcol + " = null");
          if(it.hasNext())
          {
            p.p(",");
          }
        }
        p.p(" where ");
        it = myMetaData.getKeyFields().iterator();
        while(it.hasNext())
        {
          keyField = (CMPBeanMetaData.KeyStru)it.next();
          String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
          p.p(t_dbcol + " = ?");
          if(it.hasNext())
          {
            p.p(" and ");
          }
        }
        p.p("\");");
        p.pln();
        i = 1;
        writeSetPKParameters(p,i);
        p.pln("ps.executeUpdate();");
        p.pln("ps.close();");
        p.pln("ps = null;");
      }
      p.pln("return;");
    }
    p.pO();
    p.pln("}");
    p.pln("if(!paramIsNull)");
    p.pI();
    p.pln(" targetPK = (" + targetCMPG.myMetaData.getPrimKeyClass() + ")"
      + "pc.getPrimaryKey();");
    p.pO();
    // Clears the row that currently points at this bean, so the previous target no longer refers
    // to it before the new link is written.
    if(relation.FKTable.equals("Target"))
    {
      p.p("ps = conn.prepareStatement(\"");
      p.p("update " + relation.relation_Table_name + " set ");
      it = myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
        p.p(t_dbcol + " = null");
        if(it.hasNext())
        {
          p.p(",");
        }
      }
      p.p(" where ");
      it = myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
        p.p(t_dbcol + " = ?");
        if(it.hasNext())
        {
          p.p(" and ");
        }
      }
      p.p("\");");
      p.pln();
      i = 1;
      writeSetPKParameters(p,i);
      p.pln("ps.executeUpdate();");
      p.pln("ps.close();");
      p.pln("ps = null;");
    }
    // Clears any row that already points at the new target, keeping the target tied to at most one
    // source. This is bound with the target key.
    if(relation.FKTable.equals("Source"))
    {
      p.p("ps = conn.prepareStatement(\"");
      p.p("update " + relation.relation_Table_name + " set ");
      it = targetCMPG.myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
        p.p(t_dbcol + " = null");
        if(it.hasNext())
        {
          p.p(",");
        }
      }
      p.p(" where ");
      it = targetCMPG.myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
        p.p(t_dbcol + " = ?");
        if(it.hasNext())
        {
          p.p(" and ");
        }
      }
      p.p("\");");
      p.pln();
      i = 1;
      it = targetCMPG.myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        genSetMethodForSQL(targetCMPG,keyField,p,i++);
      }
      p.pln("ps.executeUpdate();");
      p.pln("ps.close();");
      p.pln("ps = null;");
      p.pln();
      // In the symmetric self-relation, also clears rows that point back at this bean.
      if(same && relation.sameCmrName)
      {
        p.p("ps = conn.prepareStatement(\"");
        p.p("update " + relation.relation_Table_name + " set ");
        it = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it.hasNext())
        {
          keyField = (CMPBeanMetaData.KeyStru)it.next();
          String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
          p.p(t_dbcol + " = null");
          if(it.hasNext())
          {
            p.p(",");
          }
        }
        p.p(" where ");
        it = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it.hasNext())
        {
          keyField = (CMPBeanMetaData.KeyStru)it.next();
          String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
          p.p(t_dbcol + " = ?");
          if(it.hasNext())
          {
            p.p(" and ");
          }
        }
        p.p("\");");
        p.pln();
        i = 1;
        writeSetPKParameters(p,i);
        p.pln("ps.executeUpdate();");
        p.pln("ps.close();");
        p.pln("ps = null;");
        p.pln();
      }
    }
    // Placeholders in the set clause come before those in the where clause, so this bean's key is
    // bound first. The target key then continues from the index writeSetPKParameters returns. With
    // single-column keys: 1 = this key, 2 = target key.
    if(relation.FKTable.equals("Target"))
    {
      p.p("ps = conn.prepareStatement(\"");
      p.p("update " + relation.relation_Table_name + " set ");
      it = myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
        p.p(t_dbcol + " = ?");
        if(it.hasNext())
        {
          p.p(",");
        }
      }
      p.p(" where ");
      it = targetCMPG.myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
        p.p(t_dbcol + " = ?");
        if(it.hasNext())
        {
          p.p(" and ");
        }
      }
      p.p("\");");
      p.pln();
      i = 1;
      i = writeSetPKParameters(p,i);
      it = targetCMPG.myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        genSetMethodForSQL(targetCMPG,keyField,p,i++);
      }
      p.pln("ps.executeUpdate();");
      p.pln("ps.close();");
      p.pln("ps = null;");
      p.pln();
    }
    // Here the set clause takes the target key, so it is bound first and this bean's key follows.
    // With single-column keys: 1 = target key, 2 = this key.
    if(relation.FKTable.equals("Source"))
    {
      p.p("ps = conn.prepareStatement(\"");
      p.p("update " + relation.relation_Table_name + " set ");
      it = targetCMPG.myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
        p.p(t_dbcol + " = ?");
        if(it.hasNext())
        {
          p.p(",");
        }
      }
      p.p(" where ");
      it = myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
        p.p(t_dbcol + " = ?");
        if(it.hasNext())
        {
          p.p(" and ");
        }
      }
      p.p("\");");
      p.pln();
      i = 1;
      it = targetCMPG.myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        genSetMethodForSQL(targetCMPG,keyField,p,i++);
      }
      writeSetPKParameters(p,i);
      p.pln("ps.executeUpdate();");
      p.pln("ps.close();");
      p.pln("ps = null;");
      p.pln();
      // Writes the reciprocal link: the target's row gets this bean's key in its target-role
      // columns. Bind order matches the set-then-where placeholders.
      if(same && relation.sameCmrName)
      {
        p.p("ps = conn.prepareStatement(\"");
        p.p("update " + relation.relation_Table_name + " set ");
        it = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it.hasNext())
        {
          keyField = (CMPBeanMetaData.KeyStru)it.next();
          String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
          p.p(t_dbcol + " = ?");
          if(it.hasNext())
          {
            p.p(",");
          }
        }
        p.p(" where ");
        it = myMetaData.getKeyFields().iterator();
        while(it.hasNext())
        {
          keyField = (CMPBeanMetaData.KeyStru)it.next();
          String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
          p.p(t_dbcol + " = ?");
          if(it.hasNext())
          {
            p.p(" and ");
          }
        }
        p.p("\");");
        p.pln();
        i = 1;
        i = writeSetPKParameters(p,i);
        it = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it.hasNext())
        {
          keyField = (CMPBeanMetaData.KeyStru)it.next();
          genSetMethodForSQL(targetCMPG,keyField,p,i++);
        }
        p.pln("ps.executeUpdate();");
        p.pln("ps.close();");
        p.pln("ps = null;");
        p.pln();
      }

    }
    p.pln();
    i = 1;
    // For each key whose foreign-key column maps to a CMP field of the other bean, the generated
    // code calls that field's getter and discards the result. Keys with no column or no matching
    // field get no call.
    if(relation.FKTable.equals("Target"))
    {
      i = 1;
      it = myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String fkName = getRTBPKCol("FK",keyField,relation.ejb_relation_name,relation.sourceRole,same);
        if(fkName != null)
        {
          String cmpFkFieldName = getFieldNameByFieldDBName(targetCMPG.myMetaData,fkName);
          if(cmpFkFieldName != null)
          {
            p.pln("pc.get" + CMP20Engine.upperFirstLetter(cmpFkFieldName) + "();");
          }
        }
        i = i + 1;
      }
    }
    if(relation.FKTable.equals("Source"))
    {

      i = 1;
      it = targetCMPG.myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String fkName = getRTBPKCol("FK",keyField,relation.ejb_relation_name,relation.targetRole,same);
        if(fkName != null)
        {
          String cmpFkFieldName = getFieldNameByFieldDBName(myMetaData,fkName);
          if(cmpFkFieldName != null)
          {
            p.pln("this.get" + CMP20Engine.upperFirstLetter(cmpFkFieldName) + "();");
          }
        }
        i = i + 1;
      }
    }
    p.pO();
    p.pln("}");
    p.pln("catch(Exception e)");
    p.pln("{");
    p.pI();
    p.pln("e.printStackTrace();");
    p.pO();
    p.pln("}");
    p.pln("finally{");
    p.pI();
    p.pln("try{");
    p.pI();
    p.pln("if(ps!=null)");
    p.pI();
    p.pln("{ps.close();\tps = null;}");
    p.pO();
    p.pln("if(conn!=null)");
    p.pI();
    p.pln("{conn.close();\tconn = null;}");
    p.pO();
    p.pO();
    p.pln("}catch(java.sql.SQLException se){");
    p.pI();
    p.pln("se.printStackTrace();");
    p.pO();
    p.pln("}");
    p.pO();
    p.pln("}//finally");
    p.pO();
    p.pln("}");
  }


/**
 * Emits a getter and a setter for a one-to-one CMR that is stored in a separate relation table.
 * Each side of the relation is identified there by its primary-key columns.
 */
private void generateRelationOneToOne(IndentingWriter p,
                                      CMPBeanMetaData.CmrStru myCmr) throws
            IOException, DeploymentException {
        CMPBeanMetaData.KeyStru keyField = null;
        CMPGenerator targetCMPG = CMPGenerator.
                                  getCMPBeanDataByBeanName(myCmr.targetEJB_name);
        // The target bean's generator must already be registered. Otherwise this fails the
        // deployment instead of emitting code that refers to a missing bean.
        if (targetCMPG == null) {
            throw new DeploymentException("No CMPBeanMetaData for this ejb name: " +
                                          myCmr.targetEJB_name);
        }

        int idx = 0;

        //getXXX读取： myCmr.targetEJB_name
        p.pln("public " + myCmr.type + " get" +
              CMP20Engine.upperFirstLetter(myCmr.name) + "(){");
        p.pI();

        p.pln(myMetaData.getPrimKeyClass() + " pk = (" +
              myMetaData.getPrimKeyClass() +
              ")" + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        //查询外键表用到
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("ResultSet rs = null;");

//这里的targetEJB_name符合cmr的type

        p.pln(targetCMPG.myMetaData.getLocalClass() + " targetLocal = null;");
        p.pln("try\t{");
        p.pI();
        p.pln("assignPKFields();");
        //得到数据库连接和外键表查找语句
        p.pln("conn = getConnection();");
        p.p("ps = conn.prepareStatement(\"");

        //查询外键表是否有已存在的数据。
        p.p("select ");
        // True for a self-relation, where both roles belong to the same bean. It is passed to
        // getRTBPKCol with each role so that the source and target column names are built per
        // role.
        boolean same = targetCMPG.myMetaData.getEjbName().equals(myMetaData.
                getEjbName());

        //select target pk info
        Iterator selectTargetIt = targetCMPG.myMetaData.getKeyFields().
                                    iterator();
        while (selectTargetIt.hasNext()) {
            keyField = (CMPBeanMetaData.KeyStru) selectTargetIt.next();
            p.p(getRTBPKCol(myCmr.fkType, keyField,
                            myCmr.ejb_relation_name, myCmr.targetRole, same) +
                " ");
            if (selectTargetIt.hasNext()) {
                p.p(",");
            }
        }

        p.p(" from " + myCmr.relation_Table_name + " where ");
        //where source pk info.
        Iterator whereSourceIt = this.myMetaData.getKeyFields().iterator();
        while (whereSourceIt.hasNext()) {
            keyField = (CMPBeanMetaData.KeyStru) whereSourceIt.next();
            p.p(getRTBPKCol(myCmr.fkType, keyField,
                            myCmr.ejb_relation_name, myCmr.sourceRole, same) +
                " = ?");
            if (whereSourceIt.hasNext()) {
                p.p(" and ");
            }
        }
        p.p("\");");
        p.pln();
        //writing source pk for relation table
        idx = 1;
        // The where clause above lists this bean's key columns in getKeyFields() order, starting
        // at parameter 1. The binding written here must follow that same order.
        writeSetPKParameters(p, idx);

        p.pln("rs = ps.executeQuery();");

//找到数据库数据，取出目标targetJNDI进行查找。（通过localhome）。
        p.pln(targetCMPG.myMetaData.getLocalHomeClass() +
              " targetLocalHome = this.targetLocalHome" +
              CMP20Engine.upperFirstLetter(myCmr.name) +
              ";");
        p.pln();
        // Only the first matching row is read, since a one-to-one relation expects at most one. If
        // there is no row, or a FinderException occurs, targetLocal stays null and the getter
        // returns null.
        p.pln("if(rs.next())");
        p.pln("{");
        p.pI();
        idx = 1;
        writeGetTargetPKParameters(p, idx, targetCMPG, myCmr.fkType,
                                   myCmr.ejb_relation_name,
                                   myCmr.targetRole,
                                   same);
        writeGetTargetLocal(p, idx, targetCMPG);

        p.pO();
        p.pln();
        p.pln("}");
        p.pln();
        p.pln("}");

        p.pln("catch(javax.ejb.FinderException fe)");
        p.pln("{");
        p.pI();
        p.pln("System.out.println(\"get" + CMP20Engine.upperFirstLetter(myCmr.name) +
              "() has FinderException,will return null.\");");
        p.pO();
        p.pln("}");
        p.pln("catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");

        p.pln("finally{");

        p.pI();
        p.pln("try{");
        p.pI();
        // The resources close in reverse order of opening: result set, then statement, then
        // connection. Each is nulled so it is closed only once.
        p.pln("if(rs!=null)");
        p.pI();
        p.pln("{rs.close();\trs = null;}");
        p.pO();
        p.pln("if(ps!=null)");
        p.pI();
        p.pln("{ps.close();\tps = null;}");
        p.pO();
        p.pln("if(conn!=null)");
        p.pI();
        p.pln("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}//finally");
        p.pln("return targetLocal;");
        p.pO();
        p.pln("}");
        p.pln();
        p.pln("public  void  set" + CMP20Engine.upperFirstLetter(myCmr.name) +
              "(" + myCmr.type + " p" + "){");
        p.pI();
        //setXXX():
        p.pln(myMetaData.getPrimKeyClass() + " pk = (" +
              myMetaData.getPrimKeyClass() +
              ")" + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("boolean paramIsNull = false;");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("java.sql.Date pDate = null;//maybe not in use.");
        //新建targetPK
        p.pln(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK" +
              " = null;");
        // A null argument only clears links. The later insert sits inside if(!paramIsNull), so p
        // == null unlinks this bean and adds nothing.
        p.pln("if(p==null)");
        p.pI();
        p.pln("paramIsNull = true;");
        p.pO();
        p.pln("if(!paramIsNull)");
        p.pI();
        p.pln(" targetPK =" + " (" +
              targetCMPG.myMetaData.
              getPrimKeyClass() + ")" + "p.getPrimaryKey();");
        p.pO();

        p.pln("try{");
        p.pI();
        p.pln("conn = getConnection();");

        //from relation table,remove all record whose pk = this pk.
        p.pln("//delete itself from relation table.");
        // Removing this bean's existing row first keeps it in at most one relation row before the
        // new one is inserted.
        p.p("ps = conn.prepareStatement(\"");
        p.p("delete from " + myCmr.relation_Table_name);
        p.p(" where ");

        Iterator deleteSourceIt = this.myMetaData.getKeyFields().iterator();
        while (deleteSourceIt.hasNext()) {
            keyField = (CMPBeanMetaData.KeyStru) deleteSourceIt.next();
            p.p(getRTBPKCol(myCmr.fkType, keyField,
                            myCmr.ejb_relation_name, myCmr.sourceRole, same) +
                " = ?");
            if (deleteSourceIt.hasNext()) {
                p.p(" and ");
            }
        }
        p.p("\");");
        p.pln();
        idx = 1;
        writeSetPKParameters(p, idx);
        p.pln("ps.executeUpdate();");
        // Each statement is closed before ps is reassigned to the next prepareStatement on the
        // same connection.
        p.pln("ps.close();");
        p.pln("ps = null;");

        // In a self-relation where both roles share one CMR name, this bean may also appear in the
        // target columns. That row is deleted too. This bean's key can be bound here because both
        // roles use the same key fields.
        if (same && myCmr.sameCmrName) {
            p.pln();
            p.pln();
            p.p("ps = conn.prepareStatement(\"");
            p.p("delete from " + myCmr.relation_Table_name);
            p.p(" where ");

            Iterator deleteTargetSelfIt = targetCMPG.myMetaData.getKeyFields().
                                          iterator();
            while (deleteTargetSelfIt.hasNext()) {
                keyField = (CMPBeanMetaData.KeyStru) deleteTargetSelfIt.next();
                p.p(getRTBPKCol(myCmr.fkType, keyField,
                                myCmr.ejb_relation_name, myCmr.targetRole,
                                same) +
                    " = ?");
                if (deleteTargetSelfIt.hasNext()) {
                    p.p(" and ");
                }
            }
            p.p("\");");
            p.pln();
            idx = 1;
            writeSetPKParameters(p, idx);
            p.pln("ps.executeUpdate();");
            p.pln("ps.close();");
            p.pln("ps = null;");
            p.pln();
            p.pln();
        }

        p.pln();

        p.pln("if(!paramIsNull)");
        p.pln("{");
        p.pI();

        //from relation table,remove all record whose pk = this parameter's pk.
        p.pln();
        p.pln("//delete it's target bean from relation table.");

        // The new target may still be linked to another bean. Deleting its row keeps the target
        // side one-to-one as well.
        p.p("ps = conn.prepareStatement(\"");
        p.p("delete from " + myCmr.relation_Table_name);
        p.p(" where ");

        Iterator deleteTargetIt = targetCMPG.myMetaData.getKeyFields().
                                  iterator();
        while (deleteTargetIt.hasNext()) {
            keyField = (CMPBeanMetaData.KeyStru) deleteTargetIt.next();
            p.p(getRTBPKCol(myCmr.fkType, keyField,
                            myCmr.ejb_relation_name, myCmr.targetRole, same) +
                " = ?");
            if (deleteTargetIt.hasNext()) {
                p.p(" and ");
            }
        }
        p.p("\");");
        p.pln();
        idx = 1;

        // These parameters come from targetPK, numbered from 1 in the target's key-field order.
        Iterator iterAllField = targetCMPG.myMetaData.getKeyFields().iterator();
        while (iterAllField.hasNext()) {
            keyField = (CMPBeanMetaData.KeyStru) iterAllField.next();
            genSetMethodForSQL(targetCMPG, keyField, p, idx);
            idx++;
        }
        p.pln("ps.executeUpdate();");
        p.pln("ps.close();");
        p.pln("ps = null;");
        p.pln();
        p.pln();

        // This mirrors the step above for a symmetric self-relation: rows holding the new target
        // in the source columns are also removed.
        if (same && myCmr.sameCmrName) {
            p.p("ps = conn.prepareStatement(\"");
            p.p("delete from " + myCmr.relation_Table_name);
            p.p(" where ");
            Iterator deleteSourceAgainIt = this.myMetaData.getKeyFields().
                                           iterator();
            while (deleteSourceAgainIt.hasNext()) {
                keyField = (CMPBeanMetaData.KeyStru) deleteSourceAgainIt.next();
                p.p(getRTBPKCol(myCmr.fkType, keyField,
                                myCmr.ejb_relation_name, myCmr.sourceRole,
                                same) +
                    " = ?");
                if (deleteSourceAgainIt.hasNext()) {
                    p.p(" and ");
                }
            }
            p.p("\");");
            p.pln();
            idx = 1;

            Iterator iterAllField1 = targetCMPG.myMetaData.getKeyFields().
                                     iterator();
            while (iterAllField1.hasNext()) {
                keyField = (CMPBeanMetaData.KeyStru) iterAllField1.next();
                genSetMethodForSQL(targetCMPG, keyField, p, idx);
                idx++;
            }

            p.pln("ps.executeUpdate();");
            p.pln("ps.close();");
            p.pln("ps = null;");
            p.pln();
            p.pln();
        }

        p.pln("//insert relation into relation table.");
        // The insert text is also collected in sb so it can be emitted again unchanged for the
        // mirrored row of a self-relation.
        StringBuffer sb = new StringBuffer("");
        sb.append("ps = conn.prepareStatement(\"insert into ");
        p.p("ps = conn.prepareStatement(\"insert into ");
        sb.append(myCmr.relation_Table_name);
        p.p(myCmr.relation_Table_name);
        sb.append(" ( ");
        p.p(" ( ");
        Iterator insertSourceIt = this.myMetaData.getKeyFields().iterator();
        while (insertSourceIt.hasNext()) {
            keyField = (CMPBeanMetaData.KeyStru) insertSourceIt.next();
            sb.append(getRTBPKCol(myCmr.fkType, keyField,
                                  myCmr.ejb_relation_name, myCmr.sourceRole,
                                  same));
            p.p(getRTBPKCol(myCmr.fkType, keyField,
                            myCmr.ejb_relation_name, myCmr.sourceRole, same));
            // Every source column is followed by " , ", which relies on at least one target column
            // coming after it. The values list below is built the same way. With no target key
            // fields, the SQL would end in a trailing comma.
            sb.append(" , ");
            p.p(" , ");
        }
        Iterator insertTargetIt = targetCMPG.myMetaData.getKeyFields().
                                  iterator();
        while (insertTargetIt.hasNext()) {
            keyField = (CMPBeanMetaData.KeyStru) insertTargetIt.next();
            sb.append(getRTBPKCol(myCmr.fkType, keyField,
                                  myCmr.ejb_relation_name, myCmr.targetRole,
                                  same));
            p.p(getRTBPKCol(myCmr.fkType, keyField,
                            myCmr.ejb_relation_name, myCmr.targetRole, same));
            if (insertTargetIt.hasNext()) {
                sb.append(" , ");
                p.p(" , ");
            }
        }
        sb.append(" ) ");
        p.p(" ) ");

        sb.append(" values(");
        p.p(" values(");

        Iterator valuesSourceIt = this.myMetaData.getKeyFields().iterator();
        while (valuesSourceIt.hasNext()) {
            p.p("?,");
            sb.append("?,");
            valuesSourceIt.next();
        }
        Iterator valuesTargetIt = targetCMPG.myMetaData.getKeyFields().
                                  iterator();
        while (valuesTargetIt.hasNext()) {
            p.p("?");
            sb.append("?");
            valuesTargetIt.next();
            if (valuesTargetIt.hasNext()) {
                p.p(",");
                sb.append(",");
            }
        }
        p.p(")\");");
        sb.append(")\");");
        p.pln();

        //writing source pk for relation table
        idx = 1;
        // The returned index is used as the first parameter for the target key. Example: with 2
        // source key fields, the source binds ?1 and ?2 and the target starts at ?3.
        idx = writeSetPKParameters(p, idx);

        Iterator insertFieldIt = targetCMPG.myMetaData.getKeyFields().iterator();
        while (insertFieldIt.hasNext()) {
            keyField = (CMPBeanMetaData.KeyStru) insertFieldIt.next();
            genSetMethodForSQL(targetCMPG, keyField, p, idx);
            idx++;
        }

        p.pln("ps.executeUpdate();");
        p.pln("ps.close();");
        p.pln("ps = null;");
        p.pln();
        p.pln();

        // This writes the reversed row: the parameter's key fills the source columns from 1, then
        // this bean's key fills the target columns. That only lines up because both roles are the
        // same bean with the same key fields.
        if (same && myCmr.sameCmrName) {

            p.pln(sb.toString());
            idx = 1;

            Iterator insertSelfFieldIt = targetCMPG.myMetaData.getKeyFields().
                                         iterator();
            while (insertSelfFieldIt.hasNext()) {
                keyField = (CMPBeanMetaData.KeyStru) insertSelfFieldIt.next();
                genSetMethodForSQL(targetCMPG, keyField, p, idx);
                idx++;
            }
            writeSetPKParameters(p, idx);

            p.pln("ps.executeUpdate();");
            p.pln("ps.close();");
            p.pln("ps = null;");
            p.pln();
            p.pln();
        }
        p.pln();
        p.pO();
        p.pln("}");
        p.pO();
        // Any exception in the setter is only printed. Deletes already executed are not undone by
        // the code written here.
        p.pln("}catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");

        p.pln("finally{");

        p.pI();
        p.pln("try{");
        p.pI();
        p.pln("if(ps!=null)");
        p.pI();
        p.pln("{ps.close();\tps = null;}");
        p.pO();
        p.pln("if(conn!=null)");
        p.pI();
        p.pln("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}//finally");
        p.pO();
        p.pln("}");
    }



    /**
     * Emits a getter and setter for a many-to-one relation whose target key is held in columns of
     * relation_Table_name. Each key column is named by getRTBPKCol for the given role; "same"
     * tells it whether source and target are the same bean.
     */
    private void generateRelationManyToOneFK(IndentingWriter p, CMPBeanMetaData.CmrStru relation) throws java.io.IOException, DeploymentException{

		CMPBeanMetaData.KeyStru			keyField = null;
		CMPGenerator	targetCMPG = getCMPBeanDataByBeanName(relation.targetEJB_name);
		if(targetCMPG==null){
			throw new DeploymentException("No CMPBeanMetaData for this ejb name: " + relation.targetEJB_name) ;
		}

		// True for a self-referencing relation, where source and target roles share one bean's key
		// fields and need role-specific column names.
		boolean		same  = (targetCMPG.myMetaData.getEjbName().equals(myMetaData.getEjbName()));		//source & target are same

		p.pln("public "+relation.type+" get"+CMP20Engine.upperFirstLetter(relation.name)+"(){");
		p.pI();

		p.pln(myMetaData.getPrimKeyClass()+" pk = ("+myMetaData.getPrimKeyClass()+")"+myMetaData.getEntityEJBContext()+"_cmp.getPrimaryKey();");
		p.pln("PreparedStatement ps = null;");
		p.pln("Connection conn = null;");
		p.pln("ResultSet rs = null;");
		p.pln(targetCMPG.myMetaData.getLocalClass()+" targetLocal = null;");
		p.pln("try\t{");
		p.pI();
		p.pln();
		p.pln("conn = getConnection();");
		p.p("ps = conn.prepareStatement(\"");

		p.p("select ");
				//   构造出 SQL 针对the ps.
		StringBuffer notNull = new StringBuffer (" and ");

		for(Iterator it = targetCMPG.myMetaData.getKeyFields().iterator();it.hasNext();){
			keyField = (CMPBeanMetaData.KeyStru)it.next();
			String	t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
				p.p(t_dbcol+" ");
				notNull.append(t_dbcol+" is not null ");
				if(it.hasNext()){
			    	notNull.append(" and ");
			    	p.p(",");
				}
		}

		p.p(" from "+relation.relation_Table_name+" where ");
		for(Iterator it1 = myMetaData.getKeyFields().iterator();it1.hasNext();){
           keyField = (CMPBeanMetaData.KeyStru)it1.next();
		   p.p(getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same)+" = ?");
		   if(it1.hasNext()){
		       p.p(" and ");
		   }
		}
		// Rows whose target columns are null count as no relation, so the getter returns null for
		// them.
		p.p(notNull);
	 	p.p("\");");
	 		p.pln();


		int	i=1;

		writeSetPKParameters(p,i);

		p.pln("rs = ps.executeQuery();");
		// The generated class must declare a field named targetLocalHome followed by the
		// capitalized relation name, or the output will not compile.
		p.pln(targetCMPG.myMetaData.getLocalHomeClass() +" targetLocalHome = this.targetLocalHome"+CMP20Engine.upperFirstLetter(relation.name)+";");
		p.pln();
		// Only the first matching row is read; with no row, targetLocal stays null.
		p.pln("if(rs.next())");
		p.pln("{");
		p.pI();
		i = 1;
		writeGetTargetPKParameters(p,i,targetCMPG,relation.fkType,relation.ejb_relation_name,relation.targetRole,same);
		p.pln();

		// A missing target entity, or a null key value during lookup, makes the getter return null
		// instead of failing.
		p.pln("try{");
		p.pI();
		writeGetTargetLocal(p,i,targetCMPG);
		p.pO();
		p.pln();
		p.pln("}catch(NullPointerException e)");
		p.pln("{");
		p.pI();
		p.pln("return null;");
		p.pO();
		p.pln("}catch(ObjectNotFoundException ex)");
		p.pln("{");
		p.pI();
		p.pln("return null;");
		p.pO();
		p.pln("}");
		p.pO();
		p.pln("}");
		p.pln();
		p.pO();
		p.pln("}");

		p.pln("catch(Exception e)");
		p.pln("{");
		p.pI();
		p.pln("e.printStackTrace();");
		p.pO();
		p.pln("}");

		p.pln("finally{");
		p.pI();
		p.pln("try{");
		p.pI();
		p.pln("if(rs!=null)");
		p.pI();
		p.pln("{rs.close();\trs = null;}");
		p.pO();
		p.pln("if(ps!=null)");
		p.pI();
		p.pln("{ps.close();\tps = null;}");
		p.pO();
		p.pln("if(conn!=null)");
		p.pI();
		p.pln("{conn.close();\tconn = null;}");
		p.pO();
		p.pO();
		p.pln("}catch(java.sql.SQLException se){");
		p.pI();
		p.pln("se.printStackTrace();");
		p.pO();
		p.pln("}");
		p.pO();
		p.pln("}//finally");

		p.pln("return targetLocal;");
		p.pO();
		p.pln("}");
		p.pln();
		p.pO();

	//    -------------------  下面是set 部分的正文 -------------------

		p.pln("public  void  set"+CMP20Engine.upperFirstLetter(relation.name)+"("+relation.type+" pc){");
		p.pI();
		p.pln(myMetaData.getPrimKeyClass()+" pk = ("+myMetaData.getPrimKeyClass()+")"+myMetaData.getEntityEJBContext()+"_cmp.getPrimaryKey();");
		p.pln("PreparedStatement ps = null;");
		p.pln("boolean paramIsNull = false;");
		p.pln("Connection conn = null;");
		p.pln("java.sql.Date pDate = null;//may be no in use.");

		p.pln(  targetCMPG.myMetaData.getPrimKeyClass()+" targetPK = null;");
		p.pln("try{");
		p.pI();
		p.pln("conn = getConnection();");
		p.pln("if(pc==null)");
		p.pI();
		p.pln("paramIsNull = true;");
		p.pO();

		// A null argument clears the target columns in the source row, then returns early; the
		// finally block still closes ps and conn.
		p.pln("if(paramIsNull)");
		p.pln("{");
		p.pI();
		p.p("ps = conn.prepareStatement(\"");
		p.p("update "+relation.relation_Table_name+" set ");
		for(Iterator it2 = targetCMPG.myMetaData.getKeyFields().iterator();it2.hasNext();){
            keyField = (CMPBeanMetaData.KeyStru)it2.next();

			String	t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
			p.p(t_dbcol+" = null");
			if(it2.hasNext()){
				p.p(",");
			}
		}
		p.p(" where ");
		for(Iterator it3 = myMetaData.getKeyFields().iterator();it3.hasNext();){
	        keyField = (CMPBeanMetaData.KeyStru)it3.next();
			String	t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
            p.p(t_dbcol+ " = ?");
			if(it3.hasNext()){
				p.p(" and ");
			}
		}
		p.p("\");");
		p.pln();
		i =1;
		writeSetPKParameters(p,i);
		p.pln("ps.executeUpdate();");
		p.pln("ps.close();");
		p.pln("ps = null;");
		p.pln("return;");
		p.pO();
		p.pln("}");

		p.pln("if(!paramIsNull)");
		p.pI();
		p.pln(" targetPK = ("+targetCMPG.myMetaData.getPrimKeyClass()+")"+"pc.getPrimaryKey();");
		p.pO();

		p.p("ps = conn.prepareStatement(\"");
		p.p("update "+relation.relation_Table_name+" set ");
		for(Iterator it4 = targetCMPG.myMetaData.getKeyFields().iterator();it4.hasNext();){
	        keyField = (CMPBeanMetaData.KeyStru)it4.next();
			String	t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
			p.p(t_dbcol+"=?");
			if(it4.hasNext()){
				p.p(",");
			}
		}

		p.p(" where ");
		for(Iterator it5 = myMetaData.getKeyFields().iterator();it5.hasNext();){
	        keyField = (CMPBeanMetaData.KeyStru)it5.next();
			String	t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
            p.p(t_dbcol+" = ?");
			if(it5.hasNext()){
				p.p(" and ");
			}
		}
		p.p("\");");

		p.pln();
		// SET placeholders come before WHERE placeholders, so target key values take indexes 1..n
		// and the source key starts at n+1. With 2 target key fields, the source key binds from
		// index 3.
		i = 1;
		for(Iterator it6 = targetCMPG.myMetaData.getKeyFields().iterator();it6.hasNext();){

			keyField = (CMPBeanMetaData.KeyStru)it6.next();
			genSetMethodForSQL(targetCMPG,keyField,p,i);
			i++;
		}

		writeSetPKParameters(p,i);

//  -------------- 下面处理一下用户需要的反向更新 ----------------
		p.pln("ps.executeUpdate();");

		p.pln();
		i = 1;
		i=1;

		// For each target key column, a call is emitted to the getter of this bean's CMP field
		// mapped to the same column, if one exists. The lookup always uses "FK" as the column
		// kind, whatever relation.fkType holds.
		for(Iterator it7 = targetCMPG.myMetaData.getKeyFields().iterator();it7.hasNext();){
			keyField = (CMPBeanMetaData.KeyStru)it7.next();
			String	fkName = getRTBPKCol("FK",keyField,relation.ejb_relation_name,relation.targetRole,same);

			if(fkName!=null){
				String		cmpFkFieldName = getFieldNameByFieldDBName(myMetaData,fkName);
				if(cmpFkFieldName!=null)
					p.pln( "this.get"+CMP20Engine.upperFirstLetter(cmpFkFieldName)+"();");
			}

			i++;
		}// end of for
// ----------------- end of 反向更新 --------------------------------
		p.pO();
		p.pln("}catch(Exception e)");
		p.pln("{");
		p.pI();
		p.pln("e.printStackTrace();");
		p.pO();
		p.pln("}");
		p.pln("finally{");
		p.pI();
		p.pln("try{");
		p.pI();
		p.pln("if(ps!=null)");
		p.pI();
		p.pln("{ps.close();\tps = null;}");
		p.pO();
		p.pln("if(conn!=null)");
		p.pI();
		p.pln("{conn.close();\tconn = null;}");
		p.pO();
		p.pO();
		p.pln("}catch(java.sql.SQLException se){");
		p.pI();
		p.pln("se.printStackTrace();");
		p.pO();
		p.pln("}");
		p.pO();
		p.pln("}//finally");

		p.pO();
		p.pln("}");
	}

	/**
	 * Emits a getter and setter for a many-to-one relation stored as rows of relation_Table_name.
	 * Each row pairs a source key with a target key.
	 */
	private void generateRelationManyToOne(IndentingWriter p, CMPBeanMetaData.CmrStru relation) throws java.io.IOException, DeploymentException {
		CMPBeanMetaData.KeyStru			keyField = null;
		CMPGenerator	targetCMPG = getCMPBeanDataByBeanName(relation.targetEJB_name);

		if(targetCMPG==null){
			throw new DeploymentException("No CMPBeanMetaData for this ejb name: " + relation.targetEJB_name) ;
		}


		boolean		same  = (targetCMPG.myMetaData.getEjbName().equals(myMetaData.getEjbName()));		//source & target are same

			p.pln("public "+relation.type+" get"+CMP20Engine.upperFirstLetter(relation.name)+"(){");
		p.pI();

		p.pln(myMetaData.getPrimKeyClass()+" pk = ("+myMetaData.getPrimKeyClass()+")"+myMetaData.getEntityEJBContext()+"_cmp.getPrimaryKey();");
		p.pln("PreparedStatement ps = null;");
		p.pln("Connection conn = null;");
		p.pln("ResultSet rs = null;");
		p.pln(targetCMPG.myMetaData.getLocalClass()+" targetLocal = null;");
		p.pln("try\t{");
		p.pI();
		p.pln("conn = getConnection();");
		p.p("ps = conn.prepareStatement(\"");
		p.p("select ");
				//   构造出 SQL 针对the ps.
		for(Iterator it = targetCMPG.myMetaData.getKeyFields().iterator();it.hasNext();){
			keyField = (CMPBeanMetaData.KeyStru)it.next();
			String	t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
				p.p(t_dbcol+" ");
				if(it.hasNext()){
			    	p.p(",");
				}
		}

		p.p(" from "+relation.relation_Table_name+" where ");
		for(Iterator it1 = myMetaData.getKeyFields().iterator();it1.hasNext();){
           keyField = (CMPBeanMetaData.KeyStru)it1.next();
		   p.p(getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same)+" = ?");
		   if(it1.hasNext()){
		       p.p(" and ");
		   }
		}
	 	p.p("\");");
	 	p.pln();


		int	i=1;

		writeSetPKParameters(p,i);

		p.pln("rs = ps.executeQuery();");
		p.pln(targetCMPG.myMetaData.getLocalHomeClass() +" targetLocalHome = this.targetLocalHome"+CMP20Engine.upperFirstLetter(relation.name)+";");
		p.pln();
		p.pln("if(rs.next())");
		p.pln("{");
		p.pI();
		i = 1;
		writeGetTargetPKParameters(p,i,targetCMPG,relation.fkType,relation.ejb_relation_name,relation.targetRole,same);
		// Unlike the FK variant, the lookup is not wrapped here; a FinderException reaches the
		// outer catch below and the getter returns null.
		writeGetTargetLocal(p,i,targetCMPG);
		p.pO();
		p.pln();
		p.pln("}");
		p.pln();
		p.pO();
		p.pln("}");

		// This catch must stay before catch(Exception), or the generated code will not compile,
		// because the broader type would make it unreachable.
		p.pln("catch(javax.ejb.FinderException fe)");
		p.pln("{");
		p.pI();
		p.pln("System.out.println(\"get"+CMP20Engine.upperFirstLetter(relation.name)+"() has FinderException,will return null.\");");
		p.pO();
		p.pln("}");


		p.pln("catch(Exception e)");
		p.pln("{");
		p.pI();
		p.pln("e.printStackTrace();");
		p.pO();
		p.pln("}");

		p.pln("finally{");
		p.pI();
		p.pln("try{");
		p.pI();
		p.pln("if(rs!=null)");
		p.pI();
		p.pln("{rs.close();\trs = null;}");
		p.pO();
		p.pln("if(ps!=null)");
		p.pI();
		p.pln("{ps.close();\tps = null;}");
		p.pO();
		p.pln("if(conn!=null)");
		p.pI();
		p.pln("{conn.close();\tconn = null;}");
		p.pO();
		p.pO();
		p.pln("}catch(java.sql.SQLException se){");
		p.pI();
		p.pln("se.printStackTrace();");
		p.pO();
		p.pln("}");
		p.pO();
		p.pln("}//finally");

		p.pln("return targetLocal;");
		p.pO();
		p.pln("}");
		p.pln();

	// set method begin.

		p.pln("public  void  set"+CMP20Engine.upperFirstLetter(relation.name)+"("+relation.type+" pc){");
		p.pI();
		p.pln(myMetaData.getPrimKeyClass()+" pk = ("+myMetaData.getPrimKeyClass()+")"+myMetaData.getEntityEJBContext()+"_cmp.getPrimaryKey();");
		p.pln("boolean paramIsNull = false;");
		p.pln("PreparedStatement ps = null;");
		p.pln("Connection conn = null;");
		p.pln("java.sql.Date pDate = null;//may be no in use.");
		p.pln(  targetCMPG.myMetaData.getPrimKeyClass()+" targetPK = null;");

		p.pln("if(pc==null)");
		p.pI();
		p.pln("paramIsNull = true;");
		p.pO();

		p.pln("if(!paramIsNull)");
		p.pI();
		p.pln(" targetPK = ("+targetCMPG.myMetaData.getPrimKeyClass()+")"+"pc.getPrimaryKey();");
		p.pO();

		p.pln("try{");
		p.pI();

		p.pln("conn = getConnection();");
		// The setter always deletes the existing link row first, so a null argument just removes
		// the relation. A non-null argument then inserts one fresh row, leaving at most one link
		// per source key.
		p.p("ps = conn.prepareStatement(\"");
		p.p("delete from "+relation.relation_Table_name);

		p.p(" where ");
		for(Iterator it2 = myMetaData.getKeyFields().iterator();it2.hasNext();){
	        keyField = (CMPBeanMetaData.KeyStru)it2.next();
			String	t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
            p.p(t_dbcol+ " = ?");
			if(it2.hasNext()){
				p.p(" and ");
			}
		}
		p.p("\");");
		p.pln();
		i = 1;
		writeSetPKParameters(p,1);
		p.pln("ps.executeUpdate();");
		p.pln("ps.close();");
		p.pln("ps = null;");
		p.pln();

		p.pln("if(!paramIsNull)");
		p.pln("{");
		p.pI();
		p.p("ps = conn.prepareStatement(\"insert into ");
		p.p(relation.relation_Table_name);
		p.p(" ( ");
		// Each source column is followed by " , ", so the list relies on the target having at
		// least one key field to close it.
		for(Iterator it3 = myMetaData.getKeyFields().iterator();it3.hasNext();){
			keyField = (CMPBeanMetaData.KeyStru)it3.next();
			p.p(getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same));
			p.p(" , ");
		}

		for(Iterator it4 = targetCMPG.myMetaData.getKeyFields().iterator();it4.hasNext();){
	        keyField = (CMPBeanMetaData.KeyStru)it4.next();

			String	t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
			p.p(t_dbcol);
			if(it4.hasNext()){
				p.p(" , ");
			}
		}
		p.p(" ) ");
		p.p(" values(");
		// Placeholder order matches the column list: source key fields first, then target key
		// fields.
		for(Iterator it5 = myMetaData.getKeyFields().iterator();it5.hasNext();){
			p.p("?,");
			it5.next();
		}

		for(Iterator it6 = targetCMPG.myMetaData.getKeyFields().iterator();it6.hasNext();){
 			p.p("?");
			it6.next();
			if(it6.hasNext()){
				p.p(",");
			}
		}
		p.p(")\");");
		p.pln();
		i = 1;
		// writeSetPKParameters returns the next free index. With 2 source key fields, target key
		// values bind from index 3.
		i = writeSetPKParameters(p,i);

		for(Iterator it7 = targetCMPG.myMetaData.getKeyFields().iterator();it7.hasNext();){
			keyField = (CMPBeanMetaData.KeyStru)it7.next();
			genSetMethodForSQL(targetCMPG,keyField,p,i);
			i++;
		}

		p.pln("ps.executeUpdate();");
		p.pln("ps.close();");
		p.pln("ps = null;");
		p.pO();
		p.pln("}");

		p.pO();
		p.pln("}catch(Exception e)");
		p.pln("{");
		p.pI();
		p.pln("e.printStackTrace();");
		p.pO();
		p.pln("}");
		p.pln("finally{");
		p.pI();
		p.pln("try{");
		p.pI();
		p.pln("if(ps!=null)");
		p.pI();
		p.pln("{ps.close();\tps = null;}");
		p.pO();
		p.pln("if(conn!=null)");
		p.pI();
		p.pln("{conn.close();\tconn = null;}");
		p.pO();
		p.pO();
		p.pln("}catch(java.sql.SQLException se){");
		p.pI();
		p.pln("se.printStackTrace();");
		p.pO();
		p.pln("}");
		p.pO();
		p.pln("}//finally");

		p.pO();
		p.pln("}");
	}




    // Writes the accessors and SQL helpers for a one-to-many relation kept by a foreign key.
    private void generateRelationOneToManyFK(IndentingWriter p, CMPBeanMetaData.CmrStru relation) throws IOException, DeploymentException {
        // keyField is reused by every key loop below and carries no value from one loop to the
        // next.
        CMPBeanMetaData.KeyStru keyField = null;
        // Deployment fails when the target bean name has no generator registered.
        CMPGenerator targetCMPG = CMPGenerator.getCMPBeanDataByBeanName(relation.targetEJB_name);
        if (targetCMPG == null) {
            throw new DeploymentException("No CMPBeanMetaData for this ejb name: " + relation.targetEJB_name);
        }
        // same is true when the relation points back at the same bean. It is passed to every
        // getRTBPKCol call together with the role.
        boolean same = targetCMPG.myMetaData.getEjbName().equals(myMetaData.getEjbName());
        // get 方法每次调用都重新加载关联集合
        p.pln("public " + relation.type + " get" + CMP20Engine.upperFirstLetter(relation.name) + "(){");
        // pI and pO raise and lower the writer's indent. They must pair up, or the rest of the
        // generated file is indented wrongly.
        p.pI();
        p.pln("try{");
        p.pI();
        // An empty relation.name throws StringIndexOutOfBoundsException here, while the code is
        // being generated.
        p.pln("CMP_Load" + relation.name.substring(0, 1).toUpperCase() + relation.name.substring(1) + "();");
        p.pO();
        p.pln("}catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pln("return this." + relation.name + ";");
        p.pO();
        p.pln("}");
        p.pln();
        p.pln();
        p.pln("private void CMP_Load" + relation.name.substring(0, 1).toUpperCase() + relation.name.substring(1) + "() throws SQLException {");
        p.pI();
        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")" + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("ResultSet rs = null;");
        // The field is cleared before the query, so it holds only rows read by this load. It stays
        // empty if the query fails.
        p.pln("this." + relation.name + ".clearAllElements();");
        p.pln(targetCMPG.myMetaData.getLocalClass() + " targetLocal = null;");
        p.pln("try{");
        p.pI();
        p.pln();
        p.pln("conn = getConnection();");
        // With target key fields a and b and a source key id, this yields text like "select A ,B
        // from T where ID = ?". The column names come from getRTBPKCol.
        p.p("ps = conn.prepareStatement(\"");
        p.p("select ");
        for (Iterator it = targetCMPG.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same);
            p.p(t_dbcol + " ");
            if (it.hasNext()) {
                p.p(",");
            }
        }
        p.p(" from " + relation.relation_Table_name + " where ");
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same) + " = ?");
            if (it.hasNext()) {
                p.p(" and ");
            }
        }
        p.p("\");");
        p.pln();

        // set Parameters
        int i = 1;
        // writeSetPKParameters returns the next free parameter index. Every generated method here
        // that calls it also declares a local pk beforehand; CMP_RemoveFrom does neither.
        i = this.writeSetPKParameters(p, i);
        p.pln("rs = ps.executeQuery();");
        // Each relation reads its own local home field, named targetLocalHome plus the capitalised
        // relation name. The generated class must declare that field.
        p.pln(targetCMPG.myMetaData.getLocalHomeClass() + " targetLocalHome = this.targetLocalHome" + CMP20Engine.upperFirstLetter(relation.name) + ";");
        p.pln();
        p.pln("while(rs.next())");
        p.pI();
        p.pln("{");
        p.pI();
        // Result set columns are read from index 1, in the order of the select list built above,
        // which lists the target key fields.
        i = 1;
        this.writeGetTargetPKParameters(p, i, targetCMPG, relation.fkType, relation.ejb_relation_name, relation.targetRole, same);
        p.pln("try{");
        p.pI();
        this.writeGetTargetLocal(p, i, targetCMPG);
        // 查找 target 实体失败时, targetLocal 置为 null, 该实体不加入集合
        p.pln();
        p.pO();
        p.pln("}catch(NullPointerException e)");
        p.pln("{");
        p.pI();
        p.pln("targetLocal = null;");
        p.pO();
        p.pln("}catch(ObjectNotFoundException ex)");
        p.pln("{");
        p.pI();
        p.pln("targetLocal = null;");
        p.pO();
        p.pln("}");

        p.pln("if(targetLocal != null)");
        p.pI();
        //为一个 target 实体加入到本实体集合尾部
        if (relation.type.endsWith("Collection")) {
            p.pln("this." + relation.name + ".addLast(targetLocal);");
        }
        if (relation.type.endsWith("Set")) {
            p.pln("this." + relation.name + ".add2(targetLocal);");
        }
        // The two pO calls undo both the indent opened before the loop's brace and the one inside
        // it, which balances the while block.
        p.pO();
        p.pO();
        p.pln("}");
        p.pO();
        p.pO();
        p.pln("}");
        p.pln("catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln("if(rs!=null)");
        p.pI();
        p.pln("{rs.close();\trs = null;}");
        p.pO();
        p.pln("if(ps!=null)");
        p.pI();
        p.pln("{ps.close();\tps = null;}");
        p.pO();
        p.pln("if(conn!=null)");
        p.pI();
        p.pln("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}//finally");
        p.pO();
        p.pO();
        p.pln("}");
        p.pln();

        // 生成的 set 方法用来实现 elements 的替换
        p.pln("public  void  set" + CMP20Engine.upperFirstLetter(relation.name) + "(" + relation.type + " pc" + "){");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln("CMP_Assign" + relation.name.substring(0, 1).toUpperCase() + relation.name.substring(1) + "(pc);");
        // pc is emptied only when it is a different object from the relation field. When the
        // caller passes the field itself, clearing it would wipe the elements CMP_Assign just
        // added.
        p.pln("if(pc!=this." + relation.name + ")");
        p.pln("pc.clear();");
        p.pO();
        p.pln("}catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}");
        p.pln();
        p.pln();
        p.pln();

        p.pln("public  void  CMP_Assign" + CMP20Engine.upperFirstLetter(relation.name) + "(" + relation.type + " pc" + "){");
        p.pI();
        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")" + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("java.sql.Date pDate = null;//maybe not in use.");
        p.pln(targetCMPG.myMetaData.getLocalClass() + " targetLocal = null;");
        p.pln(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = null;");
        p.pln("try{");
        p.pI();
        //给本实体主键赋值
        p.pln("assignPKFields();");
        // The argument is copied into pAL before the relation field is cleared, because pc may be
        // that very field. Clearing first would leave nothing to assign.
        p.pln("ArrayList pAL = new ArrayList();");
        p.pln("for(Iterator itpc = pc.iterator();itpc.hasNext();)");
        p.pI();
        p.pln("pAL.add(itpc.next());");
        p.pO();
        p.pln("this." + relation.name + ".clearAllElements();");
        p.pln("conn = getConnection();");
        // Assignment runs in two phases on one connection. This update detaches every row whose
        // source-role key equals this bean's key, then the loop below reattaches each element, so
        // rows for elements absent from pc are left with null foreign keys.
        p.p("ps = conn.prepareStatement(\"update ");
        p.p(relation.relation_Table_name + " set ");
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same);
            p.p(t_dbcol + " = null");
            if (it.hasNext()) {
                p.p(",");
            }
        }
        p.p(" where ");
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same);
            p.p(t_dbcol + " = ?");
            if (it.hasNext()) {
                p.p(" and ");
            }
        }
        p.p("\");");
        p.pln();

        // set Parameters
        i = 1;
        i = this.writeSetPKParameters(p, i);
        p.pln("ps.executeUpdate();");
        // The statement is closed before the loop prepares a new one on the same connection. The
        // finally block closes only whichever ps is current.
        p.pln("if(ps!=null)");
        p.pI();
        p.pln("{ps.close();\tps = null;}");
        p.pO();


        p.pln("Iterator it = pAL.iterator();");
        p.pln("while(it.hasNext())");
        p.pln("{");
        p.pI();
        p.pln("targetLocal = (" + targetCMPG.myMetaData.getLocalClass() + ")" + "(it.next());");
        p.pln("targetPK = (" + targetCMPG.myMetaData.getPrimKeyClass() + ")targetLocal.getPrimaryKey();");
        p.p("ps = conn.prepareStatement(\"update ");
        p.p(relation.relation_Table_name + " set ");
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same);
            p.p(t_dbcol + " = ?");
            if (it.hasNext()) {
                p.p(",");
            }
        }
        p.p(" where ");
        for (Iterator it = targetCMPG.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same);
            p.p(t_dbcol + " = ?");
            if (it.hasNext()) {
                p.p(" and ");
            }
        }
        p.p("\");");
        p.pln();

        // set Parameters
        i = 1;
        // Parameter order follows the SQL text: this bean's key fills the set clause first, and
        // the returned index carries on into the target key for the where clause. With one source
        // key and two target keys, the indexes are 1, then 2 and 3.
        i = this.writeSetPKParameters(p, i);
        for (Iterator it = targetCMPG.myMetaData.getKeyFields().iterator(); it.hasNext(); i++) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            genSetMethodForSQL(targetCMPG, keyField, p, i);
        }
        p.pln("ps.executeUpdate();");
        p.pln("if(ps!=null)");
        p.pI();
        p.pln("{ps.close();\tps = null;}");
        p.pO();
        p.pln();
            //为一个 target 实体加入到本实体集合尾部
        if (relation.type.endsWith("Collection")) {
            p.pln("this." + relation.name + ".addLast(targetLocal);");
        }
        if (relation.type.endsWith("Set")) {
            p.pln("this." + relation.name + ".add2(targetLocal);");
        }

        // 对本实体每个外键列, 生成对 target 实体相应字段 get 方法的调用
        i = 1;
        // This lookup passes "FK" rather than relation.fkType. A null column name, or a column
        // with no matching field in the target metadata, emits nothing. The emitted getter call's
        // result is discarded.
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext(); i++) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String fkName = getRTBPKCol("FK", keyField, relation.ejb_relation_name, relation.sourceRole, same);
            if (fkName != null) {
                String cmpFkFieldName = getFieldNameByFieldDBName(targetCMPG.myMetaData, fkName);
                if (cmpFkFieldName != null) {
                    p.pln("targetLocal.get" + CMP20Engine.upperFirstLetter(cmpFkFieldName) + "();");
                }
            }
        }

        p.pO();
        p.pln("}");
        p.pln("}");
        p.pln("catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln("if(ps!=null)");
        p.pI();
        p.pln("{ps.close();\tps = null;}");
        p.pO();

        p.pln("if(conn!=null)");
        p.pI();
        p.pln("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}//finally");
        p.pO();
        p.pO();
        p.pln("}");
        p.pln();
        p.pln();

        // o must implement the target local interface. A failed cast is caught by the generic
        // catch below and only printed.
        p.pln("public void CMP_AddTo" + CMP20Engine.upperFirstLetter(relation.name) + "(Object o){");
        p.pI();
        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")" + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("java.sql.Date pDate = null;//maybe not in use.");
        p.pln("assignPKFields();");
        p.pln("try{");
        p.pI();
        p.pln("conn = getConnection();");

        p.pln( targetCMPG.myMetaData.getLocalClass() + " targetLocal = " + "("+targetCMPG.myMetaData.getLocalClass() +")o;");
        p.p(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = ");
        p.p( "(" +targetCMPG.myMetaData.getPrimKeyClass()+")");
        p.p("(targetLocal.getPrimaryKey());");
        p.pln();

        p.p("ps = conn.prepareStatement(\"update ");
        p.p(relation.relation_Table_name + " set ");
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same);
            p.p(t_dbcol + " = ?");
            if (it.hasNext()) {
                p.p(",");
            }
        }
        p.p(" where ");
        for (Iterator it = targetCMPG.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same);
            p.p(t_dbcol + " = ?");
            if (it.hasNext()) {
                p.p(" and ");
            }
        }
        p.p("\");");
        p.pln();

        // set Parameters
        i = 1;
        i = this.writeSetPKParameters(p, i);
        for (Iterator it = targetCMPG.myMetaData.getKeyFields().iterator(); it.hasNext(); i++) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            genSetMethodForSQL(targetCMPG, keyField, p, i);
        }
        p.pln("ps.executeUpdate();");
        p.pln();

        i = 1;
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext(); i++) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String fkName = getRTBPKCol("FK", keyField, relation.ejb_relation_name, relation.sourceRole, same);
            if (fkName != null) {
                String cmpFkFieldName = getFieldNameByFieldDBName(targetCMPG.myMetaData, fkName);
                if (cmpFkFieldName != null) {
                    p.pln("targetLocal.get" + CMP20Engine.upperFirstLetter(cmpFkFieldName) + "();");
                }
            }
        }

        p.pO();
        p.pln("}");
        p.pln("catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln("if(ps!=null)");
        p.pI();
        p.pln("{ps.close();\tps = null;}");
        p.pO();

        p.pln("if(conn!=null)");
        p.pI();
        p.pln("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}//finally");
        p.pO();
        p.pln("}");
        p.pln();
        p.pln();

        // The where clause of the generated update uses only the target key, so the row's foreign
        // key is set to null whichever bean it currently points at.
        p.pln("public void CMP_RemoveFrom" + CMP20Engine.upperFirstLetter(relation.name) + "(Object o){");
        p.pI();
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("java.sql.Date pDate = null;//maybe not in use.");
        p.pln("assignPKFields();");
        p.pln("try{");
        p.pI();
        p.pln("conn = getConnection();");
        p.pln( targetCMPG.myMetaData.getLocalClass() + " targetLocal = " + "("+targetCMPG.myMetaData.getLocalClass() +")o;");
        p.p(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = ");
        p.p( "(" +targetCMPG.myMetaData.getPrimKeyClass()+")");
        p.p("(targetLocal.getPrimaryKey());");
        p.pln();

        p.p("ps = conn.prepareStatement(\"update ");
        p.p(relation.relation_Table_name + " set ");
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same);
            p.p(t_dbcol + " = null");
            if (it.hasNext()) {
                p.p(",");
            }
        }
        p.p(" where ");
        for (Iterator it = targetCMPG.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same);
            p.p(t_dbcol + " = ?");
            if (it.hasNext()) {
                p.p(" and ");
            }
        }
        p.p("\");");
        p.pln();

        // set Parameters
        i = 1;
        // Only the target key is bound, starting at 1, because this statement has no placeholder
        // for this bean's key.
        for (Iterator it = targetCMPG.myMetaData.getKeyFields().iterator(); it.hasNext(); i++) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            genSetMethodForSQL(targetCMPG, keyField, p, i);
        }
        p.pln("ps.executeUpdate();");

        i = 1;
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext(); i++) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String fkName = getRTBPKCol("FK", keyField, relation.ejb_relation_name, relation.sourceRole, same);
            if (fkName != null) {
                String cmpFkFieldName = getFieldNameByFieldDBName(targetCMPG.myMetaData, fkName);
                if (cmpFkFieldName != null) {
                    p.pln("targetLocal.get" + CMP20Engine.upperFirstLetter(cmpFkFieldName) + "();");
                }
            }
        }

        p.pO();
        p.pln("}");
        p.pln("catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln("if(ps!=null)");
        p.pI();
        p.pln("{ps.close();\tps = null;}");
        p.pO();

        p.pln("if(conn!=null)");
        p.pI();
        p.pln("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}//finally");
        p.pO();
        p.pln("}");
        p.pln();
        p.pln();

        p.pln("public void CMP_Clear" + CMP20Engine.upperFirstLetter(relation.name) + "(){");
        p.pI();
        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")" + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("java.sql.Date pDate = null;//maybe not in use.");
        p.pln("assignPKFields();");
        p.pln("try{");
        p.pln("conn = getConnection();");
        // This line is written into the generated source as a comment.
        p.pln("//delete " + this.myMetaData.getEjbName() + " from relation table " + relation.relation_Table_name);
        p.p("ps = conn.prepareStatement(\"update ");

        p.p(relation.relation_Table_name + " set ");
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());

            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same);
            p.p(t_dbcol + " = null");
            if (it.hasNext()) {
                p.p(",");
            }
        }
        p.p(" where ");
        // Matches on this bean's own key, so every target row that refers to this bean is
        // detached.
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same);
            p.p(t_dbcol + " = ?");
            if (it.hasNext()) {
                p.p(" and ");
            }
        }
        p.p("\");");
        p.pln();

        // set Parameters
        i = 1;
        i = this.writeSetPKParameters(p, i);
        p.pln("ps.executeUpdate();");
        p.pln();

        p.pln("}");
        p.pln("catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();

        p.pln("if(ps!=null)");
        p.pI();
        p.pln("{ps.close();\tps = null;}");
        p.pO();

        p.pln("if(conn!=null)");
        p.pI();
        p.pln("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}");
        p.pln();
        p.pln();

        p.pln("public boolean CMP_Contains" + CMP20Engine.upperFirstLetter(relation.name) + "(Object o){");
        p.pI();
        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")" + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("ResultSet rs = null;");
        p.pln("java.sql.Date pDate = null;//maybe not in use.");
        p.pln("boolean bContained = false;");
        p.pln("assignPKFields();");
        p.pln("try{");
        p.pI();
        p.pln("conn = getConnection();");

        p.p( targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = ");
        p.p( "(" +targetCMPG.myMetaData.getPrimKeyClass()+")");
        p.p("(((" + targetCMPG.myMetaData.getLocalClass() + ")o).getPrimaryKey());");
        p.pln();

        p.p("ps = conn.prepareStatement(\"select * from ");
        p.p(relation.relation_Table_name);
        p.p(" where ");
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same) + " = ? ");
            if (it.hasNext()) {
                p.p(" and ");
            }
        }
        // The joining " and " is always written, so both key lists must be non-empty. Every where
        // clause in this method likewise needs at least one key field, or the SQL ends in a bare
        // "where" or a dangling "and".
        p.p(" and ");
        for (Iterator it = targetCMPG.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same) + " = ? ");
            if (it.hasNext()) {
                p.p(" and ");
            }
        }

        p.p("\");");
        p.pln();

        // set Parameters
        i = 1;
        i = this.writeSetPKParameters(p, i);

        for (Iterator it = targetCMPG.myMetaData.getKeyFields().iterator(); it.hasNext(); i++) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            genSetMethodForSQL(targetCMPG, keyField, p, i);
        }
        p.pln("rs = ps.executeQuery();");
        // This i belongs to the generated method and counts matching rows; it has nothing to do
        // with the generator's parameter index.
        p.pln("int i = 0;");
        p.pln("while(rs.next())");
        p.pI();
        p.pln("i++;");
        p.pO();
        p.pln("if (i==0)");
        p.pln("{");
        p.pI();
        p.pln("bContained = false;");
        p.pO();
        p.pln("}");
        p.pln("if (i==1)");
        p.pln("{");
        p.pI();
        p.pln(" bContained = true;");
        p.pO();
        p.pln("}");

        // Two or more matching rows raise FinderException. The catch below only prints it, so the
        // method then returns false.
        p.pln("if (i>1)");
        p.pln(" throw new FinderException(\"more than 1 record  has the same primkey.\");");
        p.pln();
        p.pO();
        p.pln("}");
        p.pln("catch (Exception ex){");
        p.pI();
        p.pln("System.out.println(\"CMP_Contains()" + CMP20Engine.upperFirstLetter(relation.name) + " : \" + ex.getMessage());");
        p.pO();
        p.pln("}");
        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln("if(rs!=null)");
        p.pI();
        p.pln("{rs.close();\trs = null;}");
        p.pO();
        p.pln("if(ps!=null)");
        p.pI();
        p.pln("{ps.close();\tps = null;}");
        p.pO();
        p.pln("if(conn!=null)");
        p.pI();
        p.pln("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}//finally");
        p.pln("return bContained;");
        p.pO();
        p.pln("}");
    }

	/**
	 * Writes the source text of the one-to-many relation accessors for a
	 * container-managed entity: the getter, the loader, the setter, the assign
	 * method, and the add, remove, clear and contains helpers that issue SQL
	 * against the relation table.
	 */
	private void generateRelationOneToMany(IndentingWriter p,
			CMPBeanMetaData.CmrStru relation) throws IOException, DeploymentException {
		CMPBeanMetaData.KeyStru keyField = null;
		//get targetCMPG
		CMPGenerator targetCMPG = CMPGenerator
				.getCMPBeanDataByBeanName(relation.targetEJB_name);
		// A target ejb name with no registered generator stops deployment here instead of emitting
		// code that references an unknown local class.
		if (targetCMPG == null)
			throw new DeploymentException("No CMPBeanMetaData for this ejb name: "
							+ relation.targetEJB_name);
		// same stays true only when the target bean has this bean's ejb name, so the relation
		// points back at its own bean. Every column lookup below receives it together with a role,
		// so the source and target columns of such a relation can get different names.
		boolean same = true;
		if (!targetCMPG.myMetaData.getEjbName().equals(
				myMetaData.getEjbName()))
			same = false;
		
		//generate get method 		
		p.pln("public " + relation.type + " get"
				+ CMP20Engine.upperFirstLetter(relation.name)
				+ "(){");
		p.pI();
		p.pln("try{");
		p.pI();
		// The getter swallows any load failure and still returns the field. Because the loader
		// empties the field first, a failed load can leave it empty or partly filled.
		p.pln("CMP_load"
				+ relation.name.substring(0, 1).toUpperCase()
				+ relation.name.substring(1) + "();");
		p.pO();
		p.pln("}catch(Exception e)");
		p.pln("{");
		p.pI();
		p.pln("e.printStackTrace();");
		p.pO();
		p.pln("}");

		p.pln("return this." + relation.name + ";");

		p.pO();
		p.pln("}");
		p.pln();
		p.pln();
		//generate load method
		p.pln("private void CMP_load"
				+ relation.name.substring(0, 1).toUpperCase()
				+ relation.name.substring(1) + "() throws SQLException {");
		p.pI();

		p.pln(myMetaData.getPrimKeyClass() + " pk = ("
				+ myMetaData.getPrimKeyClass() + ")"
				+ myMetaData.getEntityEJBContext()
				+ "_cmp.getPrimaryKey();");
		p.pln("PreparedStatement ps = null;");
		p.pln("Connection conn = null;");
		p.pln("ResultSet rs = null;");
		// The in-memory collection is emptied before the query refills it, so repeated get calls
		// do not pile up duplicate entries.
		p.pln("this." + relation.name + ".clearAllElements();");
		p.pln(targetCMPG.myMetaData.getLocalClass() + " targetLocal = null;");
		p.pln("try{");
		p.pI();
		p.pln("conn = getConnection();");
		p.p("ps = conn.prepareStatement(\"");
		//generate sql string
		p.p("select ");
		// The select list holds the target key columns in key-field order, with commas only
		// between them. For two key fields it reads "a ,b ".
		Iterator it = targetCMPG.myMetaData.getKeyFields().iterator();
		while (it.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
							relation.ejb_relation_name,
							relation.targetRole, same)
					+ " ");
			if (it.hasNext()) {
				p.p(",");
			}
		}
		p.p(" from " + relation.relation_Table_name
				+ " where ");
		Iterator it1 = myMetaData.getKeyFields().iterator();
		while (it1.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it1
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
							relation.ejb_relation_name,
							relation.sourceRole, same)
					+ " = ?");
			if (it1.hasNext()) {
				p.p(" and ");
			}
		}
		p.p("\");");
		p.pln();

		//generate setXXX() for sql
		int i = 1;
		// The source key values are bound from index 1 in the same order as the where clause
		// above. The returned index is the next free parameter.
		i = writeSetPKParameters(p, i);

		//execute sql
		p.pln("rs = ps.executeQuery();");
		p.pln();
		//get the target home
		p.pln(targetCMPG.myMetaData.getLocalHomeClass()
				+ " targetLocalHome = this.targetLocalHome"
				+ CMP20Engine.upperFirstLetter(relation.name) + ";");
		//get the targetLocal, and add it in the collection
		p.pln("while(rs.next())");
		p.pln("{");
		p.pI();

		// Result columns are read from 1 because the select list holds only the target key
		// columns, in the same order as the target key fields.
		i = 1;
		//get the targetPK
		writeGetTargetPKParameters(p, i, targetCMPG,
									   relation.fkType,
									   relation.ejb_relation_name,
									   relation.targetRole, same);
		i = writeGetTargetLocal(p, i, targetCMPG);
		p.pln();

		// Only relation types ending in Collection or Set get an add call. For any other type, the
		// rows that are read are not stored.
		if (relation.type.endsWith("Collection"))
			p.pln("this." + relation.name
					+ ".addLast(targetLocal);");
		if (relation.type.endsWith("Set"))
			p.pln("this." + relation.name + ".add2(targetLocal);");

		p.pO();
		p.pln("}");
		//end of ResultSet
		p.pO();
		p.pln("}");
		//deal some Exception
		p.pln("catch(javax.ejb.FinderException fe)");
		p
				.pln("{");
		p.pI();
		p
				.pln("System.out.println(\"get"
						+ CMP20Engine
								.upperFirstLetter(relation.name)
						+ "() has FinderException,will return null.\");");
		p.pO();
		p.pln("}");
		p
				.pln("catch(Exception e)");
		p
				.pln("{");
		p.pI();
		p.pln("e.printStackTrace();");
		p.pO();
		p.pln("}");
		p.pln("finally{");
		p.pI();
		p.pln("try{");
		p.pI();
		p.pln("if(rs!=null)");
		p.pI();
		p.pln("{rs.close();\trs = null;}");
		p.pO();
		p.pln("if(ps!=null)");
		p.pI();
		p.pln("{ps.close();\tps = null;}");
		p.pO();
		p.pln("if(conn!=null)");
		p.pI();
		p.pln("{conn.close();\tconn = null;}");
		p.pO();
		p.pO();
		p.pln("}catch(java.sql.SQLException se){");
		p.pI();
		p.pln("se.printStackTrace();");
		p.pO();
		p.pln("}");
		p.pO();
		p.pln("}//finally");
		p.pO();
		//end of try,catch,finally
		p.pO();
		//end of method
		p.pln("}");
		p.pln();

		//generate set method
		p
				.pln("public  void  set"
						+ CMP20Engine
								.upperFirstLetter(relation.name)
						+ "(" + relation.type + " pc"
						+ "){");
		p.pI();
		p.pln("try{");
		p.pI();
		p.pln("assign_CMP_"
				+ relation.name.substring(0, 1).toUpperCase()
				+ relation.name.substring(1) + "(pc);");
		// The caller's collection is emptied only when it is a different object from the field.
		// Its elements have already been copied into this relation by assign.
		p
				.pln("if(pc!=this."
						+ relation.name + ")");
		p.pln("pc.clear();");
		p.pO();
		p.pln("}catch(Exception e)");
		p.pln("{");
		p.pI();
		p.pln("e.printStackTrace();");
		p.pO();
		p.pln("}");
		p.pO();
		//end of method
		p.pln("}");
		p.pln();
		p.pln();
		//generate assign method
		p.pln("public  void  assign_CMP_"
						+ CMP20Engine
								.upperFirstLetter(relation.name)
						+ "(" + relation.type + " pc"
						+ "){");
		p.pI();

		p.pln(myMetaData.getPrimKeyClass() + " pk = ("
				+ myMetaData.getPrimKeyClass() + ")"
				+ myMetaData.getEntityEJBContext()
				+ "_cmp.getPrimaryKey();");

		p.pln("PreparedStatement ps = null;");
		p.pln("Connection conn = null;");
		p.pln("java.sql.Date pDate = null;//maybe not in use.");
		p.pln(targetCMPG.myMetaData.getLocalClass() + " targetLocal = null;");
		p.pln(targetCMPG.myMetaData.getPrimKeyClass()
				+ " targetPK = null;");

		p.pln("try{");
		p.pI();
		p.pln("assignPKFields();");
		// The elements are copied into pAL before this.<name> is cleared. If pc is the field
		// itself, clearing first would lose every element to be assigned.
		p.pln("ArrayList pAL = new ArrayList();");
		p.pln("for(Iterator itpc = pc.iterator();itpc.hasNext();)");
		p.pI();
		p.pln("pAL.add(itpc.next());");
		p.pO();
		p
				.pln("this." + relation.name
						+ ".clear();");

		p.pln("conn = getConnection();");

		//delete every record which has the same sourcePK in the relation
		//table
		p.p("ps = conn.prepareStatement(\"delete from ");
		p.p(relation.relation_Table_name + " where ");
		Iterator it2 = myMetaData.getKeyFields().iterator();
		while (it2.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it2
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
							relation.ejb_relation_name,
							relation.sourceRole, same)
					+ " = ?");
			if (it2.hasNext()) {
				p.p(" and ");
			}
		}
		p.p("\");");
		p.pln();
		//generate setXXX() for sql
		i = 1;
		// The returned index is not needed, because this statement binds only the source key.
		writeSetPKParameters(p, i);
		//execute sql
		p.pln("ps.executeUpdate();");
		// Each statement is closed before ps is reused. The finally block only closes the last
		// one.
		p.pln("ps.close();");
		p.pln("ps = null;");

		//delete every record which has the same targetPK
		p.pln("Iterator it = pAL.iterator();");
		p.pln("while(it.hasNext())");
		p.pln("{");
		p.pI();
		p.pln("targetLocal = ("
				+ targetCMPG.myMetaData.getLocalClass() + ")"
				+ "(it.next());");
		p.pln("targetPK = ("
				+ targetCMPG.myMetaData.getPrimKeyClass()
				+ ")targetLocal.getPrimaryKey();");
		p.p("ps = conn.prepareStatement(\"delete from ");
		p.p(relation.relation_Table_name + " where ");
		Iterator it3 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it3.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it3
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
							relation.ejb_relation_name,
							relation.targetRole, same)
					+ " = ?");
			if (it3.hasNext()) {
				p.p(" and ");
			}
		}
		p.p("\");");
		p.pln();
		// Each prepared statement numbers its parameters from 1 again. The target key fields take
		// indexes 1 to m.
		i = 1;
		Iterator iterAllField = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (iterAllField.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) iterAllField
					.next();
			genSetMethodForSQL(targetCMPG, keyField, p, i);
			i++;
		}
		//execute
		p.pln("ps.executeUpdate();");
		p.pln("ps.close();");
		p.pln("ps = null;");

		p.pln();

		//insert
		p.pln();
		p.p("ps = conn.prepareStatement(\"insert into ");
		p.p(relation.relation_Table_name);
		p.p(" ( ");
		// Every source key column is followed by " , " without a check, because the target columns
		// always follow. This relies on the target having at least one key field. With one source
		// key and two target keys the result is "( s , t1 , t2 ) values(?,?,?)".
		Iterator it4 = myMetaData.getKeyFields().iterator();
		while (it4.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it4
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
					relation.ejb_relation_name,
					relation.sourceRole, same));
			p.p(" , ");

		}
		Iterator it5 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it5.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it5
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
							relation.ejb_relation_name,
							relation.targetRole, same));
			if (it5.hasNext()) {
				p.p(" , ");
			}
		}
		p.p(" ) ");
		p.p(" values(");
		Iterator it6 = myMetaData.getKeyFields().iterator();
		while (it6.hasNext()) {
			p.p("?,");
			it6.next();
		}
		Iterator it7 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it7.hasNext()) {
			p.p("?");
			it7.next();
			if (it7.hasNext()) {
				p.p(",");
			}
		}
		p.p(")\");");
		p.pln();
		//generate setXXX() for sql
		i = 1;
		// Source keys are bound first, then target keys continue from the returned index. This
		// matches the column order of the insert.
		i = writeSetPKParameters(p, i);

		Iterator it8 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it8.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it8
					.next();
			genSetMethodForSQL(targetCMPG, keyField, p, i);
			i++;
		}
		//execute
		p.pln("ps.executeUpdate();");
		p.pln("ps.close();");
		p.pln("ps = null;");

		//add the targetLocal into the one-to-many Collection
		if (relation.type.endsWith("Collection"))
			p.pln("this." + relation.name
					+ ".addLast(targetLocal);");
		// The loop also adds each target to the in-memory collection, so the field matches the
		// relation table without a reload.
		if (relation.type.endsWith("Set"))
			p
					.pln("this." + relation.name
							+ ".add2(targetLocal);");

		p.pO();
		p.pln("}");
		p.pln("}");
		//exception
		p.pln("catch(Exception e)");
		p.pln("{");
		p.pI();
		p.pln("e.printStackTrace();");
		p.pO();
		p.pln("}");
		p.pln("finally{");
		p.pI();
		p.pln("try{");
		p.pI();
		p.pln("if(ps!=null)");
		p.pI();
		p.pln("{ps.close();\tps = null;}");
		p.pO();
		p.pln("if(conn!=null)");
		p.pI();
		p.pln("{conn.close();\tconn = null;}");
		p.pO();
		p.pO();
		p.pln("}catch(java.sql.SQLException se){");
		p.pI();
		p.pln("se.printStackTrace();");
		p.pO();
		p.pln("}");
		p.pO();
		p.pln("}//finally");
		p.pO();
		p.pO();
		p.pln("}");
		p.pln();
		p.pln();
		//add method
		p
				.pln("public void CMP_AddTo"
						+ CMP20Engine
								.upperFirstLetter(relation.name)
						+ "(Object o){");
		p.pI();
		p.pln(myMetaData.getPrimKeyClass() + " pk = ("
				+ myMetaData.getPrimKeyClass() + ")"
				+ myMetaData.getEntityEJBContext()
				+ "_cmp.getPrimaryKey();");
		p.pln("PreparedStatement ps = null;");
		p.pln("Connection conn = null;");
		p.pln("java.sql.Date pDate = null;//maybe not in use.");
		p.pln("assignPKFields();");
		p.pln("try{");
		p.pI();
		p.pln("conn = getConnection();");
		p.p(targetCMPG.myMetaData.getPrimKeyClass()
				+ " targetPK = ");
		p.p("("
				+ targetCMPG.myMetaData.getPrimKeyClass()
				+ ")");
		p.p("((("
				+ targetCMPG.myMetaData.getLocalClass()
				+ ")o).getPrimaryKey());");
		p.pln();

		//delete every record which has the same targetPK
		p.p("ps = conn.prepareStatement(\"delete from ");
		p.p(relation.relation_Table_name + " where ");
		Iterator iterKeyField = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (iterKeyField.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) iterKeyField
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
					relation.ejb_relation_name,
					relation.targetRole, same)
					+ " = ?");
			if (iterKeyField.hasNext()) {
				p.p(" and ");
			}
		}
		p.p("\");");
		p.pln();
		i = 1;
		Iterator it9 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it9.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it9.next();
			genSetMethodForSQL(targetCMPG, keyField, p, i);
			i++;
		}
		//execute
		p.pln("ps.executeUpdate();");
		p.pln("ps.close();");
		p.pln("ps = null;");
		p.pln();
		//insert into relation table
		p.p("ps = conn.prepareStatement(\"insert into ");
		p.p(relation.relation_Table_name);
		p.p(" ( ");
		Iterator it10 = myMetaData.getKeyFields().iterator();
		while (it10.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it10
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
					relation.ejb_relation_name,
					relation.sourceRole, same));
			p.p(" , ");
		}
		Iterator it11 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it11.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it11
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
							relation.ejb_relation_name,
							relation.targetRole, same));
			if (it11.hasNext()) {
				p.p(" , ");
			}
		}
		p.p(" ) ");
		p.p(" values(");
		Iterator it12 = myMetaData.getKeyFields().iterator();
		while (it12.hasNext()) {
			p.p("?,");
			it12.next();
		}
		Iterator it13 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it13.hasNext()) {
			p.p("?");
			it13.next();
			if (it13.hasNext()) {
				p.p(",");
			}
		}
		p.p(")\");");
		p.pln();
		//generate setXXX() for sql
		i = 1;
		i = writeSetPKParameters(p, i);
		Iterator it14 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it14.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it14
					.next();
			genSetMethodForSQL(targetCMPG, keyField, p, i);
			i++;
		}
		//execute
		p.pln("ps.executeUpdate();");
		p.pln("ps.close();");
		p.pln("ps = null;");
		p.pO();
		p.pln("}");
		p.pln("catch(Exception e)");
		p.pln("{");
		p.pI();
		p.pln("e.printStackTrace();");
		p.pO();
		p.pln("}");
		p.pln("finally{");
		p.pI();
		p.pln("try{");
		p.pI();
		p.pln("if(ps!=null)");
		p.pI();
		p.pln("{ps.close();\tps = null;}");
		p.pO();
		p.pln("if(conn!=null)");
		p.pI();
		p.pln("{conn.close();\tconn = null;}");
		p.pO();
		p.pO();
		p.pln("}catch(java.sql.SQLException se){");
		p.pI();
		p.pln("se.printStackTrace();");
		p.pO();
		p.pln("}");
		p.pO();
		p.pln("}//finally");
		p.pO();
		p.pln("}");
		p.pln();
		p.pln();
		//remove method
		p
				.pln("public void CMP_RemoveFrom"
						+ CMP20Engine
								.upperFirstLetter(relation.name)
						+ "(Object o){");
		p.pI();
		p.pln(myMetaData.getPrimKeyClass() + " pk = ("
				+ myMetaData.getPrimKeyClass() + ")"
				+ myMetaData.getEntityEJBContext()
				+ "_cmp.getPrimaryKey();");
		p.pln("PreparedStatement ps = null;");
		p.pln("Connection conn = null;");
		p.pln("java.sql.Date pDate = null;//maybe not in use.");

		p.pln("assignPKFields();");

		p.pln("try{");
		p.pI();
		p.pln("conn = getConnection();");
		p.p(targetCMPG.myMetaData.getPrimKeyClass()
				+ " targetPK = ");
		p.p("("
				+ targetCMPG.myMetaData.getPrimKeyClass()
				+ ")");
		p.p("((("
				+ targetCMPG.myMetaData.getLocalClass()
				+ ")o).getPrimaryKey());");
		p.pln();

		//delete the record in the relation table
		p.p("ps = conn.prepareStatement(\"delete from ");
		p.p(relation.relation_Table_name + " where ");
		Iterator it15 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it15.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it15
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
							relation.ejb_relation_name,
							relation.targetRole, same)
					+ " = ?");
			if (it15.hasNext()) {
				p.p(" and ");
			}
		}
		p.p("\");");
		p.pln();
		i = 1;
		Iterator it16 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it16.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it16
					.next();
			genSetMethodForSQL(targetCMPG, keyField, p, i);
			i++;
		}
		//execute
		p.pln("ps.executeUpdate();");
		p.pO();
		p.pln("}");
		p.pln("catch(Exception e)");
		p.pln("{");
		p.pI();
		p.pln("e.printStackTrace();");
		p.pO();
		p.pln("}");
		p.pln("finally{");
		p.pI();
		p.pln("try{");
		p.pI();
		p.pln("if(ps!=null)");
		p.pI();
		p.pln("{ps.close();\tps = null;}");
		p.pO();
		p.pln("if(conn!=null)");
		p.pI();
		p.pln("{conn.close();\tconn = null;}");
		p.pO();
		p.pO();

		p.pln("}catch(java.sql.SQLException se){");
		p.pI();
		p.pln("se.printStackTrace();");
		p.pO();
		p.pln("}");
		p.pO();
		p.pln("}//finally");
		p.pO();
		p.pln("}");
		p.pln();
		p.pln();
		//clear method
		p.pln("public void CMP_Clear"
				+ CMP20Engine
						.upperFirstLetter(relation.name) + "(){");
		p.pI();
		p.pln(myMetaData.getPrimKeyClass() + " pk = ("
				+ myMetaData.getPrimKeyClass() + ")"
				+ myMetaData.getEntityEJBContext()
				+ "_cmp.getPrimaryKey();");
		p.pln("PreparedStatement ps = null;");
		p.pln("Connection conn = null;");
		p.pln("java.sql.Date pDate = null;//maybe not in use.");
		p.pln("assignPKFields();");
		p.pln("try{");
		p.pln("conn = getConnection();");
		// Clear removes only rows from the relation table. Neither this bean's collection field
		// nor the target beans are touched.
		p.pln("//delete "+myMetaData.getEjbName()+" from relation table "+relation.relation_Table_name);
		p.p("ps = conn.prepareStatement(\"delete from ");
		p.p(relation.relation_Table_name + " where ");
		CMPBeanMetaData.KeyStru field = null;
		//delete every record which has the same sourcePK
		Iterator it17 = myMetaData.getKeyFields().iterator();
		while (it17.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it17
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
					relation.ejb_relation_name,
					relation.sourceRole, same)
					+ " = ? ");
			if (it17.hasNext()) {
				p.p(" and ");
			}
		}

		p.p("\");");
		p.pln();
		i = 1;
		i = writeSetPKParameters(p,	i);
		//execute
		p.pln("ps.executeUpdate();");
		p.pln();
		p.pln("}");
		p.pln("catch(Exception e)");
		p.pln("{");
		p.pI();
		p.pln("e.printStackTrace();");
		p.pO();
		p.pln("}");
		p.pln("finally{");
		p.pI();
		p.pln("try{");
		p.pI();
		p.pln("if(ps!=null)");
		p.pI();
		p.pln("{ps.close();\tps = null;}");
		p.pO();
		p.pln("if(conn!=null)");
		p.pI();
		p.pln("{conn.close();\tconn = null;}");
		p.pO();
		p.pO();
		p.pln("}catch(java.sql.SQLException se){");
		p.pI();
		p.pln("se.printStackTrace();");
		p.pO();
		p.pln("}");
		p.pO();
		p.pln("}");
		p.pO();

		p.pln("}");
		p.pln();
		p.pln();
		//contains method
		p.pln("public boolean CMP_Contains"
				+ CMP20Engine
						.upperFirstLetter(relation.name) + "(Object o){");
		p.pI();
		p.pln(myMetaData.getPrimKeyClass() + " pk = ("
				+ myMetaData.getPrimKeyClass() + ")"
				+ myMetaData.getEntityEJBContext()
				+ "_cmp.getPrimaryKey();");
		p.pln("PreparedStatement ps = null;");
		p.pln("Connection conn = null;");
		p.pln("ResultSet rs = null;");
		p.pln("java.sql.Date pDate = null;//maybe not in use.");
		p.pln("boolean bContained = false;");
		p.pln("assignPKFields();");
		p.pln("try{");
		p.pI();
		p.pln("conn = getConnection();");
		p.p(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = ");
		p.p("(" + targetCMPG.myMetaData.getPrimKeyClass() + ")");
	    p.p("((("
				+ targetCMPG.myMetaData.getLocalClass()
				+ ")o).getPrimaryKey());");
		p.pln();
		p.p("ps = conn.prepareStatement(\"select * from "
				+ relation.relation_Table_name);
		p.p(" where ");
		Iterator it18 = myMetaData.getKeyFields().iterator();
		while (it18.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it18
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
							relation.ejb_relation_name,
							relation.sourceRole, same)
					+ " = ? ");
			if (it18.hasNext()) {
				p.p(" and ");
			}
		}
		// This " and " joins the source and target conditions. Both key lists must be non-empty
		// for the where clause to parse.
		p.p(" and ");
		Iterator it19 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it19.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it19
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
							relation.ejb_relation_name,
							relation.targetRole, same)
					+ " = ? ");
			if (it19.hasNext()) {
				p.p(" and ");
			}
		}
		p.p("\");");
		p.pln();
		i = 1;
		// Parameters are bound as source keys first, then target keys, in the same order as the
		// where clause.
		i = writeSetPKParameters(p, i);

		Iterator it20 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it20.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it20
					.next();
			genSetMethodForSQL(targetCMPG, keyField, p, i);
			i++;
		}
		//execute
		p.pln("rs = ps.executeQuery();");
		// This i is a local of the generated method, unrelated to the generator's parameter index.
		p.pln("int i = 0;");
		p.pln("while(rs.next())");
		p.pI();
		p.pln("i++;");
		p.pO();
		p.pln("if (i==0)");
		p.pln("{");
		p.pI();
		p.pln("bContained = false;");
		p.pO();
		p.pln("}");
		p.pln("if (i==1)");
		p.pln("{");
		p.pI();
		p.pln(" bContained = true;");
		p.pO();
		p.pln("}");
		// More than one matching row raises a FinderException. The catch below only prints it, so
		// a duplicated link makes the method return false.
		p.pln("if (i>1)");
		p.pln(" throw new FinderException(\"more than 1 record  has the same primkey.\");");
		p.pln();
		p.pO();
		p.pln("}");
		p.pln("catch (Exception ex){");
		p.pI();
		p.pln("System.out.println(\"CMP_Contains()"
				+ CMP20Engine.upperFirstLetter(relation.name)
				+ " : \" + ex.getMessage());");
		p.pO();
		p.pln("}");
		p.pln("finally{");
		p.pI();
		p.pln("try{");
		p.pI();
		p.pln("if(rs!=null)");
		p.pI();
		p.pln("{rs.close();\trs = null;}");
		p.pO();

		p.pln("if(ps!=null)");
		p.pI();
		p.pln("{ps.close();\tps = null;}");
		p.pO();
		p.pln("if(conn!=null)");
		p.pI();
		p.pln("{conn.close();\tconn = null;}");
		p.pO();
		p.pO();
		p.pln("}catch(java.sql.SQLException se){");
		p.pI();
		p.pln("se.printStackTrace();");
		p.pO();
		p.pln("}");
		p.pO();
		p.pln("}//finally");

		p.pln("return bContained;");
		p.pO();
		p.pln("}");

	}

  /**
   * Linear scan over all registered beans, where the first match wins and null means none. Every
   * registered bean needs a non-null ejb name, or equals throws.
   */
  public static CMPGenerator getCMPBeanDataByBeanName(String beanName) {
    Iterator itAllBeanMetaData = beanMetaDatas.iterator();
    while (itAllBeanMetaData.hasNext()) {
      CMPGenerator pf = (CMPGenerator) itAllBeanMetaData.next();
      if (pf.myMetaData.getEjbName().equals(beanName))
        return pf;
    }
    return null;
  }

  public static CMPGenerator getCMPBeanDataByAbstractSchemaName(String absName) {
    Iterator itAllBeanMetaData = beanMetaDatas.iterator();
    while (itAllBeanMetaData.hasNext()) {
      CMPGenerator pf = (CMPGenerator) itAllBeanMetaData.next();
      if (pf.myMetaData.getAbstractSchemaName().equals(absName))
        return pf;
    }
    return null;
  }

  public static CMPGenerator getCMPBeanDataFromLocalClassName(String localClassName) {
    Iterator itAllBeanMetaData = beanMetaDatas.iterator();
    while (itAllBeanMetaData.hasNext()) {
      CMPGenerator pf = (CMPGenerator) itAllBeanMetaData.next();
      // Beans without a local class are skipped instead of failing.
      if (pf.myMetaData.getLocalClass() != null && pf.myMetaData.getLocalClass().equals(localClassName))
        return pf;
    }
    return null;
  }

  public static CMPGenerator getCMPBeanDataFromRemoteClassName(String remoteClassName) {
    Iterator itAllBeanMetaData = beanMetaDatas.iterator();
    while (itAllBeanMetaData.hasNext()) {
      CMPGenerator pf = (CMPGenerator) itAllBeanMetaData.next();
      // Beans without a remote class are skipped instead of failing.
      if (pf.myMetaData.getRemoteClass() != null && pf.myMetaData.getRemoteClass().equals(remoteClassName))
        return pf;
    }
    return null;
  }

  /**
   * Case-sensitive match on the column name that returns the first hit, or null.
   */
  public static String getFieldNameByFieldDBName(CMPBeanMetaData ejb, String fieldDBName) {
    Iterator it = ejb.getCMPFields().iterator();
    while (it.hasNext()) {
      CMPBeanMetaData.CmpStru cs = (CMPBeanMetaData.CmpStru) it.next();
      if (cs.dbName.equals(fieldDBName))
        return cs.name;
    }
    return null;
  }

  public static String getFieldDBNameByFieldName(CMPBeanMetaData ejb, String fieldName) {
    Iterator it = ejb.getCMPFields().iterator();
    while (it.hasNext()) {
      CMPBeanMetaData.CmpStru cs = (CMPBeanMetaData.CmpStru) it.next();
      if (cs.name.equals(fieldName))
        return cs.dbName;
    }
    return null;
  }

  /**
   * For every registered bean, sets each key field's column name from the cmp field of the same
   * name. Throws if a key has no such field, unless it is the generated "pk<EjbName>" key. Does
   * nothing if no beans are registered.
   */
  static public void setKeyFieldsDBName()
      throws Exception {
    Iterator it = beanMetaDatas.iterator();
    while (it.hasNext()) {
      CMPGenerator myEJB = (CMPGenerator) it.next();
        Iterator itKeyFields = myEJB.myMetaData.getKeyFields().iterator();
        while (itKeyFields.hasNext()) {
          CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru)itKeyFields.next();
          CMPBeanMetaData.CmpStru cs = myEJB.getCmpStruByFieldName(keyField.name);
          // a generated "pk<EjbName>" key has no matching cmp field and uses its own name as column
          if(cs == null && keyField.name.equals("pk" + CMP20Engine.upperFirstLetter(myEJB.myMetaData.getEjbName()))){
            keyField.dbname = "pk" + CMP20Engine.upperFirstLetter(myEJB.myMetaData.getEjbName());
          }
          else{
            if(cs == null) throw new Exception("error when lookup key field " + keyField.name + "'s cmp field for "+ myEJB.myMetaData.getEjbName());
            keyField.dbname = cs.dbName;
          }
        }
        itKeyFields = myEJB.myMetaData.getKeyFields().iterator();
        while (itKeyFields.hasNext()) {
          CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru) itKeyFields.next();
        }
    }

  }

  public static void beforeTransform(String[] args) {
    baseTypeMapToObject.put("int", "Integer");
    baseTypeMapToObject.put("double", "Double");
    baseTypeMapToObject.put("long", "Long");
    baseTypeMapToObject.put("float", "Float");
    baseTypeMapToObject.put("String", "String");
    // Both spellings of String map to the same name, so either form resolves.
    baseTypeMapToObject.put("java.lang.String", "String");
    baseTypeMapToObject.put("boolean", "Boolean");
  
  }

  public void processKeyFields() {
	
    CMPBeanMetaData beanMetaData = this.myMetaData;
    try{  
      // Compound keys are skipped; only the first key field of a single-field key gets its type
      // here.
      if (!beanMetaData.isCompoundKey){
        Iterator itKey = beanMetaData.getKeyFields().iterator();
        if (itKey.hasNext()) {
          CMPBeanMetaData.KeyStru key = (CMPBeanMetaData.KeyStru) itKey.next();
          CMPBeanMetaData.CmpStru field;
          field = this.getCmpStruByFieldName(key.name);
          if (field == null) {
            throw new Exception("no pk field " + key.name +
                                " in cmp fields of bean " + myMetaData.ejbName);
          }
          key.type = field.type;
        }
      }
    }
    catch(Exception ex){
      // The error is only printed and not rethrown, so key.type stays unset and the caller carries
      // on.
      ex.printStackTrace();
    }
  }



  
  /**
   * Emits one ejbFind method per finder query. Collection and Enumeration finders keep their
   * declared return type; every other finder returns the bean's primary key class. Parameters are
   * named p1..pN in declaration order.
   */
  private void generateEjbFindMethod(IndentingWriter p) throws Exception {
    CMPBeanMetaData.FindStru findS = null;
    int i = 0;
    Collection findM = myMetaData.getfind_Query();
    p.pln();
    p.pln();
    p.pln();
    p.pln("/****************************************************/");
    p.pln("//follow is ejbFind methods");
    for (Iterator iter = findM.iterator(); iter.hasNext(); ) {
      findS = (CMPBeanMetaData.FindStru) iter.next();
      p.p("public ");
      if (findS.returnType.endsWith("Collection") ||
          findS.returnType.endsWith("Enumeration")
              )
        p.p(findS.returnType + " ");
      else
        p.p(myMetaData.getPrimKeyClass() + " ");
      p.p("ejb" + CMP20Engine.upperFirstLetter(findS.methodName) );
      p.p("(");
      i = 1;
      for (Iterator iter1 = findS.parameters.iterator(); iter1.hasNext(); ) {
        p.p( (String) iter1.next() + " p" + i);
        i++;
        if (iter1.hasNext()) {
          p.p(",");
        }
      }
      p.p(")");
      p.pln();
      p.pln(" throws FinderException {");
      p.pI();
      
      //check null pointer
      i = 1;
      // Only parameters whose class is a known bean local or remote interface get a null guard. A
      // null one makes the finder return an empty ArrayList, an empty Vector enumeration or null
      // without querying. Other parameters are not checked.
      for (Iterator iter1 = findS.parameters.iterator(); iter1.hasNext(); i++) {
        String className1 = (String) iter1.next();
        CMPGenerator cmpg1 = CMPGenerator.getCMPBeanDataFromLocalClassName(className1);
        if (cmpg1 == null) {
          cmpg1 = CMPGenerator.getCMPBeanDataFromRemoteClassName(className1);
          if (cmpg1 == null) {
            continue;
          }
          p.pln("if(p" + i + "==null)");
          p.pI();
          if (findS.returnType.endsWith("Collection")) {
            p.pln("return new ArrayList();");
          } else if (findS.returnType.endsWith("Enumeration")) {
            p.pln("return (new Vector()).elements();");
          } else {
            p.pln("return null;");
          }
          p.pO();
          continue;
        } else {
           p.pln("if(p" + i + "==null)");
           p.pI();
           if (findS.returnType.endsWith("Collection")) {
             p.pln("return new ArrayList();");
           } else if (findS.returnType.endsWith("Enumeration")) {
             p.pln("return (new Vector()).elements();");
           } else {
             p.pln("return null;");
           }
           p.pO();
        }
      }
      
      p.pln();
      p.pln("PreparedStatement ps = null;");
      p.pln("Connection conn = null;");
      p.pln("ResultSet rs = null;");
      if (findS.returnType.endsWith("Collection") ||
          findS.returnType.endsWith("Enumeration")) {
        if (findS.returnType.endsWith("Collection")) {
          p.pln("ArrayList al = new ArrayList();");
        } else if (findS.returnType.endsWith("Enumeration")) {
          p.pln("Vector al = new Vector();");
        }
      } else {
        p.pln(myMetaData.getPrimKeyClass() + " beanPK = null;");
      }
      p.pln("try {");
      p.pI();
      p.pln("conn = getConnection();");
      p.pln("ps = conn.prepareStatement(\"" + findS.sql + "\");");
      i = 1;

      Object[] paramOrder = findS.paramOrder.toArray();
      Object[] paramTypes = findS.parameters.toArray();

      String dbtype = (String) CMPBeanMetaData.jarName2DBType.get(ejbJarSimpleName);

      int sqlcolpos = 0;
      // paramOrder lists, for each SQL placeholder in turn, the 1-based index of the finder
      // parameter bound there. For example, [2,1] binds p2 at position 1 and p1 at position 2.
      for (int m1 = 0; m1 < paramOrder.length; m1++) {
        i = ( (Integer) paramOrder[m1]).intValue();
        String className = (String) paramTypes[i - 1];
        // sqlcolpos is the JDBC placeholder index. It is kept apart from i because a bean
        // reference parameter takes one placeholder for each key field of its bean.
        sqlcolpos++;

        // "char" has no dot, so it is named explicitly. Every other dotted class except String,
        // Timestamp and BigDecimal needs conversion before binding, while primitives and those
        // three fall through to the direct setter at the end.
        if (className.equals("char") ||
            (className.indexOf('.') != -1 &&
             !className.equals("java.lang.String") &&
             !className.equals("java.sql.Timestamp") &&
             !className.equals("java.math.BigDecimal"))) {
          //char && basetype' wrapper Class && dates && ejb/remo object
          if (className.equals("java.util.Date") ||
              className.equals("java.sql.Date")) {
            // For these databases a date parameter is bound as a Timestamp. For any other database
            // the java.sql.Date goes through the setter chosen by typeTransfer.
            if (dbtype.equals("oracle") || dbtype.equals("sqlserver") ||
                dbtype.equals("mysql") || dbtype.equals("db2") ||
                dbtype.equals("postgresql")) {
              p.pln("java.sql.Date t_d" + i +
                    " = new java.sql.Date(p" + i + ".getTime());");
              p.pln("ps.setTimestamp(" + sqlcolpos + "," +
                    "new Timestamp(t_d" + i + ".getTime()));");
            }
            else {
              p.pln("java.sql.Date t_d" + i +
                    " = new java.sql.Date(p" + i + ".getTime());");
              p.pln("ps.set" + CMP20Engine.typeTransfer(className) + "(" +
                    sqlcolpos + "," +
                    "t_d" + i + ");");
            }

          }
          else {
            String basetype = CMP20Engine.getBaseType(className);
            if (basetype != null) { //java.lang.Integer
              p.pln("ps.set" + CMP20Engine.typeTransfer(className) + "(" +
                  sqlcolpos + "," +
                  "p" + i + "." + basetype + "Value());");
            }
            else if (className.equals("java.lang.Character")) {
              p.pln("ps.setString(" + sqlcolpos + "," + "p" + i +
                  ".toString());");
            }
            else if (className.equals("char")) {
              p.pln("ps.setString(" + sqlcolpos + "," + "(new Character(p" +
                  i + ")).toString());");
            }
            else if (className.equals("java.lang.Object")) {
              // java.lang.Object is rejected at deployment, since no setter or key mapping can be
              // chosen for it.
              throw new DeploymentException(myMetaData.getEjbName() +
                  " error in \"" +
                                          findS.ejb_query +
                                          "\" ,java.lang.Object can not serve as parameter.");
            }
            //ejb/server's remote/local object: bind its primary key fields
            else {
              CMPGenerator cmpg1 = CMPGenerator.
                  getCMPBeanDataFromLocalClassName(className);
              if (cmpg1 == null) { //is remote object
                cmpg1 = CMPGenerator.getCMPBeanDataFromRemoteClassName(
                    className);
              }
              // A dotted class that is neither a wrapper nor a bean interface fails deployment
              // here.
              if (cmpg1 == null) { //is base type or others
                throw new DeploymentException(
                    "No this EJBQL param type:" + className);
              }
              for (Iterator iter2 = cmpg1.myMetaData.getKeyFields().iterator();
                  iter2.hasNext(); ) {
                CMPBeanMetaData.KeyStru keyS = (CMPBeanMetaData.KeyStru) iter2.
                                             next();
                if (cmpg1.myMetaData.isCompoundKey) {
                  // With a compound key, getPrimaryKey() is cast to the key class and each named
                  // field is bound.
                  p.pln("ps.set" + CMP20Engine.typeTransfer(keyS.type) + "(" +
                        sqlcolpos + "," +
                        "((" + cmpg1.myMetaData.getPrimKeyClass() + ")" +
                        "p" + i + ".getPrimaryKey() )." + keyS.name + ");");
                }
                else if (keyS.type.equals("java.lang.String") ||
                         keyS.type.equals("java.sql.Timestamp") ||
                         keyS.type.equals("java.sql.Date")) {
                  p.pln("ps.set" + CMP20Engine.typeTransfer(keyS.type) + "(" +
                        sqlcolpos + "," +
                        "(" + cmpg1.myMetaData.getPrimKeyClass() + ")" +
                        "p" + i + ".getPrimaryKey() " + ");");
                }
                else if (keyS.type.equals("java.util.Date")) {
                  // A java.util.Date key is converted to java.sql.Date before binding.
                  p.pln("ps.set" + CMP20Engine.typeTransfer(keyS.type) + "(" +
                        sqlcolpos + "," +
                        "new java.sql.Date( ((" +
                        cmpg1.myMetaData.getPrimKeyClass() + ")" +
                        "(p" + i + ".getPrimaryKey())).getTime() ) " + ");");
                }
                else {
                  // Any other single key is a wrapper, bound through its primitive value, e.g.
                  // intValue() for an Integer key.
                  p.pln("ps.set" +
                        CMP20Engine.typeTransfer(CMP20Engine.getBaseType(cmpg1.myMetaData.getPrimKeyClass())) + "(" +
                        sqlcolpos + "," +
                        "((" + cmpg1.myMetaData.getPrimKeyClass() + ")" + "p" +
                        i + ".getPrimaryKey() )." +
                        CMP20Engine.getBaseType(cmpg1.myMetaData.getPrimKeyClass()) + "Value() );");
                }
                // Each key field of the referenced bean takes its own placeholder.
                sqlcolpos++;
              }
              p.pln();
            }
          }
        }
        else {
          //primitive types, String, Timestamp and BigDecimal are bound directly
          p.pln("ps.set" + CMP20Engine.typeTransfer(className) + "(" +
                sqlcolpos + "," + "p" + i + ");");
        }
      }

      p.pln("rs = ps.executeQuery();");
      if (findS.returnType.endsWith("Collection") ||
          findS.returnType.endsWith("Enumeration")) {
        p.pln();
        p.pln("while(rs.next())");
        p.pln("{");
        p.pI();
      }
      else {
        p.pln();
        // ii counts rows so the single-object finder can reject zero or several matches after the
        // loop. beanPK keeps the key of the last row read.
        p.pln("int ii = 0;");
        p.pln("while(rs.next())");
        p.pln("{");
        p.pI();
        p.pln("ii++;");
      }

      i = 1;

      // Key fields are read by column name into t_pp1..t_ppN in getKeyFields order. The
      // compound-key assignment below walks the same order, so t_ppN always lands on the Nth key
      // field.
      for (Iterator iter2 = myMetaData.getKeyFields().iterator();
           iter2.hasNext(); ) {
        CMPBeanMetaData.KeyStru keyS = (CMPBeanMetaData.KeyStru) iter2.next();
        //only the single-object finder reads oracle dates through getTimestamp
        if (!(findS.returnType.endsWith("Collection") ||
              findS.returnType.endsWith("Enumeration")) &&
            ((String)CMPBeanMetaData.jarName2DBType.get(ejbJarSimpleName)).equals("oracle") &&
            (keyS.type.equals("java.util.Date") ||
             keyS.type.equals("java.sql.Date")
            )) {
          // Only the single-object finder on oracle reads date keys through getTimestamp and
          // narrows them to java.sql.Date.
          p.pln("java.sql.Date t_pp" + (i) +
                " = " + "new java.sql.Date((rs.getTimestamp(\"" +
                keyS.dbname + "\")).getTime());");
        }
        else {
          String basetype = CMP20Engine.getBaseType(keyS.type);
          if (basetype != null) {
            p.pln(keyS.type + " t_pp" + (i) + " = " + "new " +
                  keyS.type + "(rs.get" + CMP20Engine.typeTransfer(basetype) +
                  "(" +
                  "\"" + keyS.dbname + "\"));");
          }
          else {
            if (keyS.type.equals("char")) {
              // A char key is the first character of the column string.
              p.pln(keyS.type + " t_pp" + (i) + " = " +
                    "(rs.getString(" + "\"" + keyS.dbname +
                    "\")).charAt(0);");
            }
            else if (keyS.type.equals("java.lang.Character")) {
              p.pln(keyS.type + " t_pp" + (i) + " = " + "new Character" +
                    "((rs.getString(" + "\"" + keyS.dbname + "\")).charAt(0));");
            }
            else {
              p.pln(keyS.type + " t_pp" + (i) + " = " + "rs.get" +
                    CMP20Engine.typeTransfer(keyS.type) + "(" +
                    "\"" + keyS.dbname + "\");");
            }
          }
        }
        i++;
      }
      //multi-object finders build a local t_pk per row, single-object finders fill beanPK
      String pkName;
      String pkAssign;
      if (findS.returnType.endsWith("Collection") ||
          findS.returnType.endsWith("Enumeration")) {
        pkName = "t_pk";
        pkAssign = myMetaData.getPrimKeyClass() + " t_pk = ";
      }
      else {
        pkName = "beanPK";
        pkAssign = "beanPK = ";
      }
      if (!myMetaData.getPrimKeyClass().equals("java.util.Date") &&
          !myMetaData.getPrimKeyClass().equals("java.sql.Date")) {
        if (myMetaData.isCompoundKey) {
          p.p(pkAssign);
          p.p("new " + myMetaData.getPrimKeyClass() + "();");
          p.pln();
          i = 1;
          for (Iterator iter2 = myMetaData.getKeyFields().iterator(); iter2.hasNext(); ) {
            CMPBeanMetaData.KeyStru keyS = (CMPBeanMetaData.KeyStru) iter2.next();
            p.pln(pkName + "." + keyS.name + " = t_pp" + i + ";");
            i++;
          }
        }
        else {
          // With a single-field key, t_pp1 holds the only column. A wrapper key field is rebuilt
          // from its primitive, e.g. a java.lang.Integer field gives "new
          // java.lang.Integer(t_pp1.intValue())"; an int field gives "new java.lang.Integer(t_pp1)".
          p.p(pkAssign);
          p.p("new " + myMetaData.getPrimKeyClass() + "(");
          String basetype = getKeyValueBaseType(myMetaData);
          if (basetype != null) {
            p.p("t_pp1." + basetype + "Value()");
          }
          else if (myMetaData.getPrimKeyClass().equals("java.lang.Character")) {
            p.p( "t_pp1.charValue()");
          }
          else {
            p.p("t_pp1");
          }
          p.p(");");
        }
      }
      else {
        // Date keys are rebuilt from t_pp1's millisecond value, turning the read java.sql.Date
        // into the key class.
        p.p(pkAssign);
        p.p("new " + myMetaData.getPrimKeyClass() + "(");
        p.p( "t_pp1.getTime()");
        p.p(");");
      }
      p.pln();
      if (findS.returnType.endsWith("Collection") ||
          findS.returnType.endsWith("Enumeration")) {
        p.pln("al.add(t_pk);");
        p.pO();
        p.pln("}"); //while
      }
      else {
        p.pO();
        p.pln("}"); //while
        // Both throws sit inside the generated try, so the catch below rethrows them as a plain
        // FinderException carrying their text; an ObjectNotFoundException does not reach the
        // caller as its own type.
        p.pln("if(ii>1)");
        p.pI();
        p.pln("throw new FinderException(\"more than 1 record find in finder method :" + findS.methodName + "\");");
        p.pO();

        p.pln("if(ii==0)");
        p.pI();
        p.pln("throw new ObjectNotFoundException(\"no object found in finder method :" + findS.methodName + "\");");
        p.pO();

        p.pO();
      }

      p.pln("}");
      p.pln("catch(Exception e)");
      p.pln("{");
      p.pI();
      p.pln("throw new FinderException(e.toString());");
      p.pO();
      p.pln("}");
      p.pln("finally{");
      p.pI();
      // Close failures are printed, not thrown, so they never replace the finder's result or its
      // FinderException.
      p.pln("try{");
      p.pI();
      p.pln("if(rs!=null)");
      p.pI();
      p.pln("{rs.close();	rs = null;}");
      p.pO();
      p.pln("if(ps!=null)");
      p.pI();
      p.pln("{ps.close();	ps = null;}");
      p.pO();
      p.pln("if(conn!=null)");
      p.pI();
      p.pln("{conn.close();	conn = null;}");
      p.pO();
      p.pO();
      p.pln("}catch(java.sql.SQLException se){");
      p.pI();
      p.pln("se.printStackTrace();");
      p.pO();
      p.pln("}");
      p.pO();
      p.pln("}//finally");
      if (findS.returnType.endsWith("Collection") ||
          findS.returnType.endsWith("Enumeration")) {
        p.pO();
        if (findS.returnType.endsWith("Collection")) {
          p.pln("return al;");
        }
        if (findS.returnType.endsWith("Enumeration")) {
          p.pln("return al.elements();");
        }
      }
      else {
        p.pln("return beanPK;");
      }
      p.pO();
      p.pln("}");
      p.pln();
    }

    p.pln();
  }

    /**
     * Emits one public method per select query. The first branch returns values of a CMP field;
     * the second returns entity objects found by primary key. Each emitted pI() must be matched by
     * a pO() so the generated braces stay indented consistently.
     */
    private void generateEjbSelectMethod(IndentingWriter writer) throws Exception{
        CMPBeanMetaData.FindStru findstru=null;
        int i=0;
      // Every element must be a CMPBeanMetaData.SelectStru; the cast below fails on anything else.
      // An empty collection emits only the banner comment.
      Collection selectQueries = myMetaData.getselect_Query();
      writer.pln();
      writer.pln();
      writer.pln();
      writer.pln("/****************************************************/");
      writer.pln("//follow is ejbSelect methods");
      Iterator itAllSelectMethod=selectQueries.iterator();

      while(itAllSelectMethod.hasNext() ){

      CMPBeanMetaData.SelectStru selectstru =
                    (CMPBeanMetaData.SelectStru) itAllSelectMethod.next();

      writer.p("public ");
      writer.p(selectstru.returnType +" "); //returnType
      writer.p(selectstru.methodName); //methodName
      writer.p("(");
      // Parameters are named p1..pN in declaration order, and the binding code below refers to
      // them by that same index. For example, (String, int) gives p1 and p2.
      i = 1;
      for ( Iterator itp = selectstru.parameters.iterator();itp.hasNext(); )
      {
          writer.p( ( (String) itp.next()) + " p" + i);
          i++;
          if (itp.hasNext())
              writer.p(",");
      }
      writer.p(")");
        writer.pln();
      writer.pln(" throws FinderException ");
        writer.pln("{");
        writer.pI();
        writer.pln("PreparedStatement ps = null;");
        writer.pln("Connection conn = null;");
        writer.pln("ResultSet rs = null;");

      // A non-null resultCmpFieldName means the query returns a field value rather than a bean
      // reference.
      if ( selectstru.resultCmpFieldName != null) //is cmp field
      {
          
          String valueType = getFieldTypeByFieldName(selectstru.resultBeanName,selectstru.resultCmpFieldName);
          // The initializer keeps value definitely assigned for the "return value" emitted after
          // the try block, since rows assign it only inside the while loop.
          if (   valueType.equals("int")
              || valueType.equals("short")
              || valueType.equals("long")
              || valueType.equals("double")
              || valueType.equals("float")
              || valueType.equals("byte"))
          {
              // Numeric primitives start at a cast zero, which gives one form for byte, short,
              // int, long, float and double.
              writer.pln(valueType + " value = (" + valueType + ")0;");
          }
          else if ( valueType.equals("char") )
          {
              writer.pln(valueType + " value = '0';");
              
          }
          else if (valueType.equals("boolean") )
           {
              writer.pln(valueType + " value = false;");
           }

          else
         {
              // Any other type, wrappers and Object included, is treated as a reference and starts
              // at null.
              writer.pln(valueType + " value = null;");

         }
          

      }

      else//cmp field not exist
      {

          // The result bean must be known to getCMPBeanDataByBeanName; otherwise deployment stops
          // with the method, result bean and this bean named in the message.
          CMPGenerator resultCMPG = getCMPBeanDataByBeanName(selectstru.
              resultBeanName);
          if (resultCMPG == null) {
              throw new DeploymentException(selectstru.methodName
                                            + "\n--666666----" +
                                            selectstru.resultBeanName +
                                            "\n----333---33---" +
                                            myMetaData.getEjbName());
          }
   

      // The declared type of resultLocal follows result_type_mapping: the local interface for
      // "Local" and the remote interface for "Remote".
      if(selectstru.result_type_mapping.equals("Local")){
         writer.pln(resultCMPG.myMetaData.getLocalClass()+" resultLocal = null;");
      }
      if(selectstru.result_type_mapping.equals("Remote")){
           writer.pln(resultCMPG.myMetaData.getRemoteClass()+" resultLocal = null;");
      }
      }



     // The container is chosen by the suffix of the declared return type: ArrayList for
     // Collection, HashSet for Set, and Vector for Enumeration, because al.elements() is returned
     // later. Any other return type gets no al and is treated as a single result.
     if(selectstru.returnType.endsWith("Collection") ||
     selectstru.returnType.endsWith("Set") ||
     selectstru.returnType.endsWith("Enumeration") ){
     if(selectstru.returnType.endsWith("Collection")){
     writer.pln("ArrayList al = new ArrayList();");
     }else if(selectstru.returnType.endsWith("Set")){
     writer.pln("HashSet al = new HashSet();");
     }else if(selectstru.returnType.endsWith("Enumeration")){
     writer.pln("Vector al = new Vector();");
     }
     }


     writer.pln("try {");
     writer.pI();
     writer.pln("conn = getConnection();");

     i=0;
      if ( selectstru.resultCmpFieldName != null)
      {
          // The SQL is pasted into a Java string literal, so it must not contain unescaped double
          // quotes or line breaks.
          writer.pln("ps = conn.prepareStatement(\""+selectstru.sql+"\");");
          // Each paramOrder entry is the 1-based number of the method parameter that fills the
          // next placeholder. For example, [2,1] binds p2 to the first ? and p1 to the second.
          Object[] porders = selectstru.paramOrder.toArray();
          i=1;
          Object[] params = selectstru.parameters.toArray();
          int pii=0;
          for (int j = 0; j < porders.length; j++) 
          {
            int ii = ( (Integer) porders[j]).intValue();

            String s = (String) params[ii - 1];
            // pii is the JDBC placeholder position, advanced once per paramOrder entry.
            pii++;

            // Treated as an object: char, and every dotted type except String, Timestamp and
            // BigDecimal. Those three and the other primitives are passed straight to the matching
            // setter.
            if ( s.equals("char") ||
               (s.indexOf('.') != -1&&
                   !(s.equals("java.lang.String"))&&!(s.equals("java.sql.Timestamp"))&&!(s.equals("java.math.BigDecimal"))) )//is Obj
                 {    //java.math.BigDecimal is set directly like String and Timestamp
              if (s.equals("java.util.Date")||s.equals("java.sql.Date"))
              {
                  String jarSimpName = ejbJarSimpleName;
                  // jarName2DBType must map ejbJarSimpleName to a non-null type, because equals is
                  // called on the result.
                  String dbtype = (String) CMPBeanMetaData.jarName2DBType.get(
                      jarSimpName);
                  // For oracle the date is bound as a Timestamp built from a java.sql.Date copy.
                  // Other databases get the setter chosen by typeTransfer.
                  if (dbtype.equals("oracle"))
                  {
                writer.pln("java.sql.Date t_d" + ii + " = new java.sql.Date(p" +
                           ii + ".getTime());");
                writer.pln("ps.setTimestamp(" + pii + "," + "new Timestamp(t_d" + ii +".getTime()));");
                  }
                  else{
                      writer.pln("java.sql.Date t_d" + ii + " = new java.sql.Date(p" +
                               ii + ".getTime());");
                    writer.pln("ps.set" + CMP20Engine.typeTransfer(s) + "(" +
                               pii + ","+"t_d"+ii+");");
                  }
              }
              else{
                  // A non-null base type names the primitive that the wrapper unwraps to through
                  // its xxxValue() method.
                  String baseType=CMP20Engine.getBaseType(s);
                  if (baseType!=null) {
                      writer.pln("ps.set"+CMP20Engine.typeTransfer(s)+"("+pii+","+"p"+ii +"."+baseType+"Value());");
                  }else if (s.equals("java.lang.Character")) {
                      // Character and char are bound as one-character strings.
                      writer.pln("ps.setString("+pii+","+"p"+ii +".toString());");
                  } else if (s.equals("char")) {
                      writer.pln("ps.setString("+pii+","+"(new Character(p"+ii +")).toString());");
                  }
                  else{

                  // Object cannot be mapped to a bean, so it is rejected before the bean lookup.
                  if (s.equals("java.lang.Object")) {
                      throw new DeploymentException(myMetaData.getEjbName()+
                          " error in \""+selectstru.ejb_query+
                          "\" ,java.lang.Object can not serve as parameter.");
                  }


                  // Any remaining parameter type must be a local or a remote interface of a known
                  // bean; the local interface is tried first.
                  CMPGenerator paramCMPG = getCMPBeanDataFromLocalClassName(s);
                  if (paramCMPG == null) {
                      paramCMPG = getCMPBeanDataFromRemoteClassName(s);
                  }
                  if (paramCMPG == null) {
                      throw new DeploymentException("No this EJBQL param type:" +
                          s);

                  }
                  // A bean parameter is bound through the fields of its primary key, one setter
                  // per key field.
                  Collection keyStrus = paramCMPG.myMetaData.getKeyFields();
                  for (Iterator it1 = keyStrus.iterator(); it1.hasNext(); ) {
                      CMPBeanMetaData.KeyStru ks = (CMPBeanMetaData.KeyStru) it1.
                          next();
                      //map the key field
                      if (paramCMPG.myMetaData.isCompoundKey) {
                          //the primary key class is compound primary key;
                          //read the key field from the primary key object
                          writer.pln("ps.set" +
                                     CMP20Engine.typeTransfer(ks.type) + "(" +
                                     pii + "," +
                                     "((" +
                                     paramCMPG.myMetaData.getPrimKeyClass() +
                                     ")" + "p" + ii + ".getPrimaryKey() )." +
                                     ks.name + ");");

                      }
                      else {
                          // A single-field key of one of these types is bound as the cast primary
                          // key itself.
                          if (ks.type.equals("java.lang.String")||ks.type.equals("java.sql.Timestamp")||ks.type.equals("java.sql.Date"))//is String
                          {
                              writer.pln("ps.set" +
                                         CMP20Engine.typeTransfer(ks.type) +
                                         "(" + pii + "," + "(" +
                                         paramCMPG.myMetaData.getPrimKeyClass() +
                                         ")" + "p" + ii + ".getPrimaryKey() " +
                                         ");");
                          }
                          else{
                              // A java.util.Date key is converted to java.sql.Date before it is
                              // bound.
                              if(ks.type.equals("java.util.Date")){
                                                    writer.pln("ps.set" +
                                          CMP20Engine.typeTransfer(ks.type) + "(" +
                                          pii + "," + "new java.sql.Date( ((" +
                                          paramCMPG.myMetaData.getPrimKeyClass() +
                                          ")" + "(p" + ii + ".getPrimaryKey())).getTime() ) " +
                                          ");");
                              }
                              else{
                                // Any other single key is taken to be a wrapper and unwrapped to
                                // its primitive.
                                String baseKS_Type = CMP20Engine.
                                      getBaseType(paramCMPG.myMetaData.getPrimKeyClass());
                                writer.pln("ps.set" + CMP20Engine.typeTransfer(baseKS_Type) + "(" +
                                      pii + "," + "((" +
                                      paramCMPG.myMetaData.getPrimKeyClass() +
                                      ")" + "p" + ii + ".getPrimaryKey() )." +
                                      baseKS_Type + "Value() " +
                                      ");");
                              }
                          }
                      }
                      pii++;
                  }
                  writer.pln();
                  }
              }
         }else {

        writer.pln("ps.set"+CMP20Engine.typeTransfer(s)+"("+pii+","+"p"+ii +");");
                 } //not object

      }//for

        writer.pln("rs = ps.executeQuery();");
            // Any return type other than Collection, Set or Enumeration expects exactly one row;
            // ii counts the rows.
            if(!(selectstru.returnType.endsWith("Collection") ||
               selectstru.returnType.endsWith("Set") ||
               selectstru.returnType.endsWith("Enumeration")) ){
          //single value: exactly one record must be found
          String valueType = getFieldTypeByFieldName(
                  selectstru.resultBeanName, selectstru.resultCmpFieldName);
          //use result field get method ,return the field result
          String baseType = CMP20Engine.getBaseType(valueType);
          writer.pln();
          writer.pln("int ii=0;");
          writer.pln("while(rs.next())");
          writer.pln("{");
          writer.pI();
          writer.pln("ii++;");
          // Wrapper field types are read through the primitive getter and then boxed. For example,
          // Integer becomes new Integer(rs.getInt(1)).
          if (baseType != null) //wrapper of numeric type
              {
             writer.p("value = new "+ valueType + "(rs.get");
             writer.p(CMP20Engine.typeTransfer(baseType)+"(1");
             writer.p("));");
          }
          else { //not numeric cmp field
              String jarSimpName = ejbJarSimpleName;
              String dbtype = (String) CMPBeanMetaData.jarName2DBType.get(
                      jarSimpName);
	    	// On oracle, date fields are read as a Timestamp and rebuilt through getTime(), which
	    	// mirrors the Timestamp binding above.
	    	if (dbtype.equals("oracle")
	    			&&(valueType.equals("java.util.Date")
	    					||valueType.equals("java.sql.Date")))
	    	{
	  	      writer.p ( "value = new "+ valueType +"((rs.getTimestamp(1)).getTime());");		  						
	    	}
	    	else if (valueType.equals("char"))
	    	{
		           // char fields are read as a string and take its first character; an empty or
		           // null column fails at this point.
		           writer.pln("value = rs.getString(1).charAt(0);");
	    	}
	    	else if (valueType.equals("java.lang.Character"))
	    	{
		           writer.pln("value = new Character((rs.getString(1)).charAt(0));");
	    	}
	    	else if (valueType.equals("java.lang.Object"))
	    	{
		           // Object fields are read from the first column through
		           // CMP20Engine.getBlobResultObject.
		           writer.pln("value = CMP20Engine.getBlobResultObject(rs,1);");
	    	}
              else {
                  writer.p ("value = rs.get");
                  writer.p(CMP20Engine.typeTransfer(valueType)+"(1");
                  writer.p(");");
              }

          } //not numeric cmp field

          writer.pln();
          writer.pO();
          writer.pln("}");
          // Zero rows raises ObjectNotFoundException and more than one row raises FinderException.
          // Both throws sit inside the try block emitted above.
          writer.pln("if(ii==0)");
	  writer.pI();
          writer.pln("throw new ObjectNotFoundException(\"no results found in method "+selectstru.methodName+"\");");
	  writer.pO();
          writer.pln("if(ii>1)");
	  writer.pI();
          writer.pln("throw new FinderException(\"more than 1 records  found in method "+selectstru.methodName+"\");" );
          writer.pO();
          writer.pln("}");
          writer.pln("catch(Exception e)");
          writer.pln("{");
          writer.pI();
          writer.pln("throw new FinderException(e.toString());");
          writer.pO();
          writer.pln("}");
          // The cleanup closes rs, then ps, then conn. A SQLException from close is printed and
          // not rethrown, so it cannot hide the result or the FinderException.
          writer.pln("finally{");
          writer.pI();
          writer.pln("try{");
          writer.pI();
          writer.pln("if(rs!=null)");
          writer.pI();
          writer.pln("{rs.close();\trs = null;}");
          writer.pO();
          writer.pln("if(ps!=null)");
          writer.pI();
          writer.pln("{ps.close();\tps = null;}");
          writer.pO();
          writer.pln("if(conn!=null)");
          writer.pI();
          writer.pln("{conn.close();\tconn = null;}");
          writer.pO();
          writer.pO();
          writer.pln("}catch(java.sql.SQLException se){");
          writer.pI();
          writer.pln("se.printStackTrace();");
          writer.pO();
          writer.pln("}");
          writer.pO();
          writer.pln("}//finally");
          writer.pO();
          writer.pln("return value;");
          writer.pO();
          writer.pln("}");
          writer.pln();
          
        }
        else {
            writer.pln();
            // Each row adds column 1, converted the same way as in the single-value case, to al.
            writer.pln("while(rs.next())");
            writer.pln("{");
            writer.pI();

          String valueType = getFieldTypeByFieldName(
                  selectstru.resultBeanName, selectstru.resultCmpFieldName);
          //use result field get method ,return the field result
          String baseType = CMP20Engine.getBaseType(valueType);
          if (baseType != null) //wrapper of numeric type
              {
             writer.p("value = new "+ valueType + "(rs.get");
             writer.p(CMP20Engine.typeTransfer(baseType)+"(1");
             writer.p("));");
          }
          else { //not numeric cmp field
              String jarSimpName = ejbJarSimpleName;
              String dbtype = (String) CMPBeanMetaData.jarName2DBType.get(
                      jarSimpName);
	    	if (dbtype.equals("oracle")
	    			&&(valueType.equals("java.util.Date")
	    					||valueType.equals("java.sql.Date")))
	    	{
	  	      writer.p ( "value = new "+ valueType +"((rs.getTimestamp(1)).getTime());");		  						
	    	}
	    	else if (valueType.equals("char"))
	    	{
		           writer.pln("value = rs.getString(1).charAt(0);");
	    	}
	    	else if (valueType.equals("java.lang.Character"))
	    	{
		           writer.pln("value = new Character((rs.getString(1)).charAt(0));");
	    	}
	    	else if (valueType.equals("java.lang.Object"))
	    	{
		           writer.pln("value = CMP20Engine.getBlobResultObject(rs,1);");
	    	}
              else {
                  writer.p ("value = rs.get");
                  writer.p(CMP20Engine.typeTransfer(valueType)+"(1");
                  writer.p(");");
              }

          } //not numeric cmp field
                            
          writer.pln();
          writer.pln("al.add(value);");
          writer.pO();
          writer.pln("}");
          writer.pln("}");
          writer.pln("catch(Exception e)");
          writer.pln("{");
          writer.pI();
          writer.pln("throw new FinderException(e.toString());");
          writer.pO();
          writer.pln("}");
          writer.pln("finally{");
          writer.pI();
          writer.pln("try{");
          writer.pI();
          writer.pln("if(rs!=null)");
          writer.pI();
          writer.pln("{rs.close();\trs = null;}");
          writer.pO();
          writer.pln("if(ps!=null)");
          writer.pI();
          writer.pln("{ps.close();\tps = null;}");
          writer.pO();
          writer.pln("if(conn!=null)");
          writer.pI();
          writer.pln("{conn.close();\tconn = null;}");
          writer.pO();
          writer.pO();
          writer.pln("}catch(java.sql.SQLException se){");
          writer.pI();
          writer.pln("se.printStackTrace();");
          writer.pO();
          writer.pln("}");
          writer.pO();
          writer.pln("}//finally");
          writer.pO();

          // Collection and Set return al directly. Enumeration returns a view of the Vector's
          // elements.
          if(selectstru.returnType.endsWith("Collection") || selectstru.returnType.endsWith("Set") ){
              writer.pln("return al;");
          }
          if(selectstru.returnType.endsWith("Enumeration") ){
              writer.pln("return al.elements();");
          }
          writer.pO();
          writer.pln("}");
          writer.pln();
        }
        
     
      }            else
     {   CMPGenerator resultCMPG = getCMPBeanDataByBeanName(selectstru.
         resultBeanName);

        String resultEJBRefName = "";
        boolean isSelf =false;

            try{
                        myMetaData.getEJBRefs().iterator();

                        // A query whose result is this bean itself reaches its home through the
                        // entity context instead of JNDI.
                        if( resultCMPG.myMetaData.getEjbName().equals(myMetaData.getEjbName()))
                        {
                                isSelf=true;
                        }

                    // These JNDI checks throw into the local catch, which only prints the
                    // exception, so generation continues with a null JNDI name.
                    if(resultCMPG.myMetaData.localJNDIName==null &&
                       selectstru.result_type_mapping.equals("Local") &&!isSelf
                       ) {
                          throw new Exception(
                            "bean that ejbSelect will find  has no local jndi. ---" +
                            selectstru.methodName);

                    }
                    if(resultCMPG.myMetaData.JNDIName==null &&
                       selectstru.result_type_mapping.equals("Remote") && !isSelf
                       ) {
                          throw new Exception(
                            "bean that ejbSelect will find  has no jndi. ---" +
                            selectstru.methodName);

                    }
           }catch(Exception _e_xx){_e_xx.printStackTrace();}

                    if(!isSelf){
                    if(selectstru.result_type_mapping.equals("Local")){

                  // The local home comes back from the lookup as a plain cast.
                  writer.pln("Context local_ctx = new InitialContext();");
                  //write get local home interface code
                        writer.p("Object obj = local_ctx.lookup(");
                        writer.p("\"" + resultCMPG.myMetaData.localJNDIName +
                                 "\");");
                        writer.pln();
                        writer.pln(resultCMPG.myMetaData.getLocalHomeClass() +
                                 " resultLocalHome = (" +
                                 resultCMPG.myMetaData.getLocalHomeClass() + ")obj;");
                        writer.pln();
                        writer.pln();
                    }
                 if(selectstru.result_type_mapping.equals("Remote")){

                 writer.pln("Context local_ctx = new InitialContext();");
                 //write get remote home interface code
                       writer.p("Object obj = local_ctx.lookup(");
                       writer.p("\"" + resultCMPG.myMetaData.JNDIName +
                                "\");");
                       writer.pln();
                       // A remote home reference from JNDI must pass through
                       // PortableRemoteObject.narrow before the cast. Both branches name it
                       // resultLocalHome so that the later findByPrimaryKey line stays the same.
                       writer.pln(resultCMPG.myMetaData.getHomeClass() +
                                " resultLocalHome = (" +
                       resultCMPG.myMetaData.getHomeClass() +")PortableRemoteObject.narrow(obj,"+resultCMPG.myMetaData.getHomeClass()+".class);");
                                			       writer.pln();
                       writer.pln();
                    }

                    }
                    else{
                  // For a self-reference the home comes from the generated "<context>_cmp" object,
                  // cast to this bean's local home class.
                  writer.pln(myMetaData.getLocalHomeClass() +
                                 " resultLocalHome = (" +
                                 myMetaData.getLocalHomeClass() + ")"+
                                 myMetaData.getEntityEJBContext()+"_cmp.getEJBLocalHome();");
                                  writer.pln();


                    }

      writer.pln("ps = conn.prepareStatement(\""+selectstru.sql+"\");");
      //set value to sql "?, map the parameter order
      Object[] porders=selectstru.paramOrder.toArray();
      i=1;
      // Parameters are taken in declaration order (i is 1-based), and paramOrder is searched for
      // each one. A parameter referred to by several placeholders is bound once at each position.
      for ( Iterator it = selectstru.parameters.iterator(); it.hasNext(); ) 
	  {
              String s = (String) it.next();
              int pii=0;//真正set的值的位置,可能要多个   
	      for (int j = 0; j < porders.length; j++) 
	      {
                  int xx = ( (Integer) porders[j]).intValue();
                  // The placeholder position is the index of the matching paramOrder entry plus
                  // one. For example, with [2,1] p1 is bound at position 2.
                  if (xx == i) {
                      pii = j + 1;
                      String baseType = CMP20Engine.getBaseType(s);
                      // Unlike the field branch, BigDecimal falls into the object path here and is
                      // unwrapped only if getBaseType gives it a base type.
                      if (s.indexOf('.') != -1
                              && !(s.equals("java.lang.String")) && !(s.equals("java.sql.Timestamp")))//is Obj  
                      {
                          if (baseType != null) {
                              writer.pln("ps.set" + CMP20Engine.typeTransfer(baseType) + "(" + pii + ","
                                         + "p" + i + "." + baseType + "Value());");
                          } else if (s.equals("java.util.Date")||s.equals("java.sql.Date")) {
				    	String jarSimpName = ejbJarSimpleName;
				    	String dbtype = (String) CMPBeanMetaData.jarName2DBType.get(jarSimpName);
				    	if (dbtype.equals("oracle")) {
					  writer.pln ("java.sql.Date t_d" + i + " = new java.sql.Date(p" + i + ".getTime());");
					  writer.pln("ps.setTimestamp("+pii+","+"new Timestamp(t_d"+i+".getTime()));");
				    	} else {
					  writer.pln ("java.sql.Date t_d" + i + " = new java.sql.Date(p" + i + ".getTime());");
					 writer.pln("ps.set" + CMP20Engine.typeTransfer(s) + "(" + pii + ","+"t_d"+i+");");
				    	}
                          } else {
                              // A bean-typed parameter must be a local or a remote interface of a
                              // known bean; otherwise deployment stops.
                              CMPGenerator paramCMPG = getCMPBeanDataFromLocalClassName(s);
                              if (paramCMPG == null) {
                                  paramCMPG = getCMPBeanDataFromRemoteClassName(s);
                              }
                              if (paramCMPG == null) {
                                  throw new DeploymentException(
                                          "param not suppor now : " + selectstru.methodName + " in " + myMetaData.getEjbName());
                              }
                              Collection keyStrus = paramCMPG.myMetaData.getKeyFields();
                              for (Iterator it1 = keyStrus.iterator(); it1.hasNext();) {
                                  CMPBeanMetaData.KeyStru ks = (CMPBeanMetaData.KeyStru) it1.
                                          next();
                                                           //map the key field
                                  if (paramCMPG.myMetaData.isCompoundKey) {
                                      //the primary key class is compound primary key;
                                      //read the key field from the primary key object
                                      writer.pln("ps.set" + CMP20Engine.typeTransfer(ks.type) + "(" + pii + "," +
                                                 "((" + paramCMPG.myMetaData.getPrimKeyClass() + ")" + "p" + i +
                                                 ".getPrimaryKey() )." + ks.name +				   				       ");");                              }
                                  else {
                                      if (ks.type.equals("java.lang.String")||ks.type.equals("java.sql.Timestamp")||ks.type.equals("java.sql.Date"))//is String
                                      {
                                          writer.pln("ps.set" + CMP20Engine.typeTransfer(ks.type) + "(" + pii + "," +
                                                                             "(" + paramCMPG.myMetaData.getPrimKeyClass() + ")" + "p" + i +
                                                                             ".getPrimaryKey() " +
                                                                             ");");
                                      }
                                      else {
                                          if(ks.type.equals("java.util.Date")){
                                                                                writer.pln("ps.set" +
                                                      CMP20Engine.typeTransfer(ks.type) + "(" +
                                                      pii + "," + "new java.sql.Date( ((" +
                                                      paramCMPG.myMetaData.getPrimKeyClass() +
                                                      ")" + "(p" + i + ".getPrimaryKey())).getTime() ) " +
                                                      ");");
                                          }
                                          else{
                                        String baseKS_Type =
                                                CMP20Engine.getBaseType(paramCMPG.myMetaData.getPrimKeyClass());
                                        writer.pln("ps.set" +
                                                   CMP20Engine.typeTransfer(
                                                baseKS_Type) + "(" +
                                                   pii + "," + "((" +
                                                   paramCMPG.myMetaData.
                                                   getPrimKeyClass() +
                                                   ")" + "p" + i +
                                                   ".getPrimaryKey() )." +
                                                   baseKS_Type + "Value() " +
                                                   ");");
                                          }
                                      }
                                  }
                              }
                              writer.pln();
                          }
                      } else {
                          // Primitives, String and Timestamp are bound directly.
                          writer.pln("ps.set" + CMP20Engine.typeTransfer(s) + "(" + pii + "," + "p" + i + ");");
                      }
                  }              
	      } 
		  i++;
	  }//for   

      writer.pln("rs = ps.executeQuery();");

       if(!(selectstru.returnType.endsWith("Collection") ||
          selectstru.returnType.endsWith("Set") ||
          selectstru.returnType.endsWith("Enumeration")) ){

          writer.pln();
          // Only the first row is used; the key columns are read from it by their database names.
          writer.pln("rs.next();");

      i=1;
      // Key fields are read into value1..valueN in getKeyFields order, and the primary key
      // constructor receives them in that same order.
      for (Iterator it=resultCMPG.myMetaData.getKeyFields().iterator();it.hasNext();) {
        CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru)it.next();
        String baseKeyType=CMP20Engine.getBaseType(keyField.type);
        // Non-wrapper key types are read with their own getter. Wrapper types are read as a
        // primitive and then boxed.
        if(baseKeyType==null){
                writer.p(keyField.type+" value"+i + " = rs.get");
                writer.p(CMP20Engine.typeTransfer(keyField.type)+"(\"");
                writer.p(keyField.dbname+"\");");

         }else{
                writer.p(keyField.type+" value"+i + " = "+"new "+keyField.type+"(rs.get");
                writer.p(CMP20Engine.typeTransfer(baseKeyType)+"(\"");
                writer.p(keyField.dbname+"\"));");
            }
         i++;
      }
      writer.pln();
      writer.p(resultCMPG.myMetaData.getPrimKeyClass() + " resultPK = new ");
      writer.p(resultCMPG.myMetaData.getPrimKeyClass()+"(");
      String baseTypeOfKeyClass=getKeyValueBaseType(resultCMPG.myMetaData);
      // A Date primary key is constructed from the millisecond value of value1.
      if(resultCMPG.myMetaData.getPrimKeyClass().equals("java.util.Date")||resultCMPG.myMetaData.getPrimKeyClass().equals("java.sql.Date")){
                        writer.p("value1.getTime()");
      }
      else{
          // A key class with no base type is built from all key values, so for a compound key its
          // constructor must take them in key field order.
          if(baseTypeOfKeyClass==null ){
                      i=1;
                      for (Iterator it=resultCMPG.myMetaData.getKeyFields().iterator();it.hasNext();) {
                        CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru)it.next();
                        writer.p("value"+i);
                        if(it.hasNext() ){writer.p(",");}
                        i++;
                      }
          }else{
              // A wrapper primary key is built from the unwrapped single key value.
              writer.p("value1."+baseTypeOfKeyClass+"Value()");
          }
      
      }
      writer.p(");");
      writer.pln();
      // The row supplies only the key; the bean itself comes from the result home's
      // findByPrimaryKey.
      writer.pln("resultLocal = resultLocalHome.findByPrimaryKey(resultPK);");
      
      writer.pln("}");
          writer.pln("catch(Exception e)");
          writer.pln("{");
          writer.pI();
          writer.pln("throw new FinderException(e.toString());");
         writer.pO();
          writer.pln("}");
          writer.pln("finally{");
          writer.pI();
          writer.pln("try{");
          writer.pI();
          writer.pln("if(rs!=null)");
          writer.pI();
          writer.pln("{rs.close();\trs = null;}");
          writer.pO();
          writer.pln("if(ps!=null)");
          writer.pI();
          writer.pln("{ps.close();\tps = null;}");
          writer.pO();
          writer.pln("if(conn!=null)");
          writer.pI();
          writer.pln("{conn.close();\tconn = null;}");
          writer.pO();
          writer.pO();
          writer.pln("}catch(java.sql.SQLException se){");
          writer.pI();
          writer.pln("se.printStackTrace();");
          writer.pO();
          writer.pln("}");
         writer.pO();
          writer.pln("}//finally");
         writer.pO();
          // Returns the local or remote reference chosen above.
          writer.pln("return resultLocal;");
	  writer.pO();
         writer.pln("}");
          writer.pln();

                  
      }
      else {
      
          
      
                  writer.pln();
                  // For collection results each row's key is turned into a bean through
                  // findByPrimaryKey and added to al, so one lookup is made per row.
                  writer.pln("while(rs.next())");
                  writer.pln("{");
                  writer.pI();


                  i=1;
                  for (Iterator it=resultCMPG.myMetaData.getKeyFields().iterator();it.hasNext();) {
                    CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru)it.next();
                    String baseKeyType=CMP20Engine.getBaseType(keyField.type);
                    if(baseKeyType==null){
                            writer.p(keyField.type+" value"+i + " = rs.get");
                            writer.p(CMP20Engine.typeTransfer(keyField.type)+"(\"");
                            writer.p(keyField.dbname+"\");");

                     }else{
                            writer.p(keyField.type+" value"+i + " = "+"new "+keyField.type+"(rs.get");
                            writer.p(CMP20Engine.typeTransfer(baseKeyType)+"(\"");
                            writer.p(keyField.dbname+"\"));");
                        }
                     i++;
                  }
                  writer.pln();

                  writer.p(resultCMPG.myMetaData.getPrimKeyClass() + " resultPK = new ");
                  writer.p(resultCMPG.myMetaData.getPrimKeyClass()+"(");
                  String baseTypeOfKeyClass=getKeyValueBaseType(resultCMPG.myMetaData);
                  if(resultCMPG.myMetaData.getPrimKeyClass().equals("java.util.Date")||resultCMPG.myMetaData.getPrimKeyClass().equals("java.sql.Date")  ){
                                    writer.p("value1.getTime()");
                  }
                  else{
                      if(baseTypeOfKeyClass==null ){
                                          i=1;
                                          for (Iterator it=resultCMPG.myMetaData.getKeyFields().iterator();it.hasNext();) {
                                            CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru)it.next();
                                            writer.p("value"+i);
                                            if(it.hasNext() ){writer.p(",");}
                                            i++;
                                          }
                      }else{
                          writer.p("value1."+baseTypeOfKeyClass+"Value()");
                      }
                  
                  }
                  writer.p(");");
                  writer.pln();
                  writer.pln("resultLocal = resultLocalHome.findByPrimaryKey(resultPK);");
                  writer.pln("al.add(resultLocal);");
                  writer.pO();
                  writer.pln("}");
                  writer.pln("}");
                  writer.pln("catch(Exception e)");
                  writer.pln("{");
                  writer.pI();
                  writer.pln("throw new FinderException(e.toString());");
                 writer.pO();
                  writer.pln("}");
                  writer.pln("finally{");
                  writer.pI();
                  writer.pln("try{");
                  writer.pI();
                  writer.pln("if(rs!=null)");
                  writer.pI();
                  writer.pln("{rs.close();\trs = null;}");
                  writer.pO();
                  writer.pln("if(ps!=null)");
                  writer.pI();
                  writer.pln("{ps.close();\tps = null;}");
                  writer.pO();
                  writer.pln("if(conn!=null)");
                  writer.pI();
                  writer.pln("{conn.close();\tconn = null;}");
                  writer.pO();
                  writer.pO();
                  writer.pln("}catch(java.sql.SQLException se){");
                  writer.pI();
                  writer.pln("se.printStackTrace();");
                  writer.pO();
                  writer.pln("}");
                 writer.pO();
                  writer.pln("}//finally");
                 writer.pO();
                  
                  if(selectstru.returnType.endsWith("Collection") || selectstru.returnType.endsWith("Set") ){
                      writer.pln("return al;");
                  }
                  if(selectstru.returnType.endsWith("Enumeration") ){
                      writer.pln("return al.elements();");
                  }
                
				  writer.pO();
                 writer.pln("}");
                  writer.pln();
        } 
      }
     }
        
    }
    

	
	/**
	 * Returns the type of the first matching field in the first bean with this name. Returns null
	 * when the bean or the field is absent, or when no bean has been collected yet.
	 */
	public static String getFieldTypeByFieldName(String beanName,String fieldName){
		//在系统中所有的CMP bean 中定位所要找的bean，
		//并在该bean的所有cmp字段中定位所要找的字段
		//找不到，返回null
		Iterator it = beanMetaDatas.iterator();
		while(it.hasNext()){
		  CMPGenerator pf = (CMPGenerator)it.next();
		  if(pf.myMetaData.getEjbName().equals(beanName)){
		  	Iterator itAll = pf.myMetaData.getCMPFields().iterator();
		  	while( itAll.hasNext() ){
				CMPBeanMetaData.CmpStru field = (CMPBeanMetaData.CmpStru) itAll.next();
				if (field.name.equals(fieldName))	{
					return field.type;  
				}
		  	}
		  }
		}
		return null;
	}

  private static void compileCMPSourceFiles( String appDirectory,boolean deleteCMP ){

    String ss = "";
    Iterator it = beanMetaDatas.iterator();
    while( it.hasNext() ){
      CMPGenerator beanPF = (CMPGenerator)it.next();
      ss = ss + appDirectory + System.getProperty( "file.separator" ) + beanPF.ejbJarSimpleName
      																 + System.getProperty( "path.separator" );
		 if( it.hasNext() ){
			ss = ss + System.getProperty( "path.separator" );
		 }
    }

    Vector t_cargs = new Vector( );
    String cp = "." + System.getProperty( "path.separator" ) + System.getProperty( "java.class.path" ) +
                System.getProperty( "path.separator" ) + ss;

    // Throws ClassCastException if the context loader is not a URLClassLoader. Each URL's path is
    // appended so javac sees the same classes as the running loader.
    URL[] urls = ((URLClassLoader)Thread.currentThread().getContextClassLoader()).getURLs();
   for (int i = 0; i < urls.length; i++){
     cp =cp + System.getProperty( "path.separator" ) + urls[i].getFile();
   }
   
    t_cargs.add( "-classpath" );
    t_cargs.add( cp );

	ArrayList files = new ArrayList();
	int loc;
	String classfileName;

    Iterator it1 = beanMetaDatas.iterator();
    while( it1.hasNext() ){
      CMPGenerator beanPF = (CMPGenerator)it1.next();
        loc = beanPF.myMetaData.getEjbClass().lastIndexOf( '.' );
        classfileName = appDirectory
									+ System.getProperty("file.separator")
									+ beanPF.ejbJarSimpleName
									+ System.getProperty("file.separator")
									+ beanPF.myMetaData.getpackageName().replace('.', System.getProperty("file.separator").charAt(0))
									+ System.getProperty("file.separator")
									+ beanPF.myMetaData.getEjbClass().substring(loc + 1) + "_CMP.java";
        // Beans that share one ejb class map to the same _CMP.java path, so each path is passed to
        // javac only once.
        if(!files.contains(classfileName)){
        	files.add(classfileName);
      	t_cargs.add( appDirectory + System.getProperty( "file.separator" ) + beanPF.ejbJarSimpleName
					+ System.getProperty("file.separator") + beanPF.myMetaData.getpackageName().replace('.', System.getProperty("file.separator").charAt(0))
					+ System.getProperty("file.separator") + beanPF.myMetaData.getEjbClass().substring(loc + 1)
					+ "_CMP.java" );
        }
    }

    String[] t_args = new String[ t_cargs.size( ) ];

    t_cargs.copyInto( t_args );

    Main compiler = new Main();

    compiler.compile( t_args );
    // Only the generated .java sources are removed; the compiled classes stay in the module
    // directories so they get repacked.
    if( deleteCMP ){
    	Iterator itfiles_delete = files.iterator();
    	while(itfiles_delete.hasNext()){
			String fdn = (String)itfiles_delete.next();
			if( fdn.endsWith( ".java" ) ){
				File fd = new File( fdn);
				fd.delete( );
			}
    	}
    }
  }

	public void generateSQLWaitForOut() {
		SQLGenerator sg = new SQLGenerator( this );
		sg.work();
	}

	/**
	 * 该接口实现Container的用户对jar/ear 包进行对CMP2.0的转换
	 * 传入的参数包括需要进行转换的jar/ear文件的路径，jar/ear文件名称
	 * 以及PKUAS安装的路径
	 * 并在其虚机中进行转换的工作
	 */
	public static boolean work(String earDir,String appName,String pkuas) {
		/**
		 * @param String earDir 应用程序所在的文件目录
		 * @param String appName 应用程序的名称
		 * @param String pkuas PKUAS安装的路径
		 */

		cmpLogger.info("PKUAS CMP2.0 Container Tool now starting ......");

		String[] args = new String[0];
		beforeTransform( args );

    try {
    	String cmpxml = pkuas + System.getProperty("file.separator") + "conf" + System.getProperty("file.separator") + "cmp.xml";
			DBUtil.initCMPDataBaseCfgAndDebugOption( cmpxml );
    } catch (DeploymentException de) {
      	de.printStackTrace();
    }

		ClassLoader c = Thread.currentThread().getContextClassLoader();
		MyURLClassLoader cl = null;
		try{
			//取得以当前目录为根目录的URL
		  URL[] urls= new URL[1];
    	// "." resolves against the JVM working directory, not the PKUAS install path.
    	urls[0]= new File(".").toURL();

			// The parent is the previous context loader, so server classes still resolve through
			// delegation.
			cl = new MyURLClassLoader(urls,c); //父节点为当前线程的上下文classloader
			Thread.currentThread().setContextClassLoader( cl );
		}	catch(Exception e){e.printStackTrace();}

		try {

			//应用程序的容器TEMP目录
			String pkuas_temp_Dir = pkuas + System.getProperty("file.separator")
									+ "repository" + System.getProperty("file.separator")
									+ "work" + System.getProperty("file.separator")
									+ "localhost";

			File app = new File(earDir, appName);
			//解包到的目录
			int len = appName.length();
			// Assumes a four-character extension. For example, "shop.ear" unpacks into tmp/shop. A
			// name shorter than 4 characters throws, and the outer catch handles it.
			String appName1 = appName.substring(0, len - 4);
			File appDirFile = new File(pkuas_temp_Dir + System.getProperty("file.separator")
										+ "tmp", appName1);
			appDirFile.mkdir();
			JarMaker.unpackJar(app, appDirFile);

       	 	       	
			//搜索解包的目录，将目录下符合要求的jar/ear包解开
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".jar") || name.endsWith(".ear");
				}
			};

			File[] ejbFiles = appDirFile.listFiles(filter);
			for (int j = 0; j < ejbFiles.length; j++) {
				//只有jar/ear文件需要被处理
				String ejbJarName = (ejbFiles[j]).getName();
				// Each nested archive gets a sibling directory named without its extension, e.g.
				// orders.jar goes to orders/.
				String ejbName = ejbJarName.substring(0, ejbJarName.length() - 4);
				File ejbJar = new File(appDirFile.getAbsolutePath(), ejbName);
				ejbJar.mkdir();

				JarMaker.unpackJar(ejbFiles[j], ejbJar);
			}

			//开始处理每个jar包中的xml文件，跟PKUAS通过
			//因为跟PKUAS进行了联系，我们再次使用PKUAS中已经定义的方法
			//直接查找所有jar包的目录，找到每个目录中的xml数据元的文件
			if(!parseTransform(appDirFile.getAbsolutePath())){ //如果有进行CMP的module则返回true，否则跳过下面代码
								 //直接进行jar包处理
					JarMaker.deleteDir(appDirFile); //删除解包目录
					return false;
			}
			//把sql语句都打印在一个文件中
			File SQLScriptFile = new File( pkuas + System.getProperty("file.separator")
									+ "repository" + System.getProperty("file.separator")
									+ "work" + System.getProperty("file.separator")
									+ "localhost"
									, appName1 + "_SQL.txt" );
			FileOutputStream sqlfout = new FileOutputStream( SQLScriptFile );
			IndentingWriter sqlp = new IndentingWriter(new java.io.OutputStreamWriter(sqlfout));
			
			
			//所有的需要处理的module 列,测试用_finaltest	
			new ArrayList();
			//需要处理的module的迭代器
			Iterator itBeanPack1 = allTransformedBeanClass.iterator();
			//find all the different *.ejb file to make a judge whether two different module are in one jar file
			//  if a jar file been scaned then skip it
			ArrayList jars = new ArrayList();
			// Each distinct module directory is added to the loader once. The jars list keeps
			// first-seen order, and later steps rewrite the XML and repack each module in that
			// order.
			while (itBeanPack1.hasNext()) {
				 TransformModule beanPack1 = (TransformModule)itBeanPack1.next();
				 //found which ejb jar will be used in the classloader
				 int index = beanPack1.moduleName.lastIndexOf(".");
				 String jarDir = appDirFile.getAbsolutePath() + System.getProperty("file.separator")
						   + beanPack1.moduleName.substring(0, index);
				 if( !jars.contains(beanPack1.moduleName)){//这些jar都位于同一个目录：应用程序的AppDirFile.getAbsolutePath()
						cl.addAUrl(new File(jarDir).toURL());
						jars.add(beanPack1.moduleName);
				 }
			}

			Thread.currentThread().setContextClassLoader( cl );

			Iterator itBeanPack = allTransformedBeanClass.iterator();
			while (itBeanPack.hasNext()) {
				//得到需要处理的module
				 TransformModule beanPack = (TransformModule)itBeanPack.next();
				 //找到与这个ejb包相对应的database.xml文档
				 int index = beanPack.moduleName.lastIndexOf(".");
				 String metaInfoDir = new String( appDirFile.getAbsolutePath() + System.getProperty("file.separator")
											+ beanPack.moduleName.substring( 0, index ) + System.getProperty("file.separator")
											+ "META-INF" + System.getProperty("file.separator") ); 
				 File jarDataBaseXml = new File(metaInfoDir, "database.xml"); //得到database.xml的文件句柄
				 // File.length() is 0 both for a missing and for an empty database.xml, so either
				 // case skips the module.
				 if( jarDataBaseXml.length() == 0 ) continue; //无数据库表与之相对应，不应处理

				 //此处需要解开包，还要处理xml
				 CMPGenerator myEJBCMPGenerator = new CMPGenerator(metaInfoDir + "ejb-jar.xml",
									 appDirFile.getAbsolutePath() , beanPack.ejbName
									 ,beanPack.moduleName);
				 
				 myEJBCMPGenerator.parsePKUASXMLForJNDI(metaInfoDir + "pkuas-ejb.xml",beanPack.moduleName);
				 
				 //在querys中生成具体的Creates解析（主要解析参数类型）
				 //目前Creates的解析只支持jar内部的类,所以必须传入相应的jar TEMP目录
				 myEJBCMPGenerator.myMetaData.parseEJBCreateMethods(appDirFile.getAbsolutePath());
				 
				 //解析database.xml
		   myEJBCMPGenerator.parseDataBaseFile( 
						metaInfoDir + "database.xml", myEJBCMPGenerator.ejbJarSimpleName, appDirFile.getAbsolutePath() );

		   //解析select和find方法
		   myEJBCMPGenerator.parseForSelectAndFindMethod( appDirFile.getAbsolutePath() + System.getProperty("file.separator") 
						+ beanPack.moduleName.substring( 0, index ) 
						+ System.getProperty("file.separator") + "META-INF" + System.getProperty("file.separator") + "ejb-jar.xml" ,appDirFile.getAbsolutePath());

		   //记录系统中所有的CMP bean metadata
		   beanMetaDatas.add( myEJBCMPGenerator );
				   
		   //处理复合主键   
		   myEJBCMPGenerator.processKeyFields();
				 
		   //Test代码
		   if( CMP20Engine.needLogEjbDuringParsing ){
		      myEJBCMPGenerator.logMetaData( pkuas_temp_Dir );
		   }
			}
			
			//由于复合只涉及单表操作，所以我们把复合主键的处理放到这里，以保证复合主键使用的课检性
			//根据名字将主键的数据库名字中以下斜线分隔开	
			Iterator it = null;
			// Runs once after every bean is collected, because key handling here works over the
			// whole set, not one bean.
			setKeyFieldsDBName();
			
			//检查主键种类(PK_MFK),对于复合主键,设定检测到的表字段类型作为其子键值的实际类型
			checkPKName();

			it = beanMetaDatas.iterator();
			//针对每个cmp bean ,产生其处理后的源文件
			while( it.hasNext( ) ){
					CMPGenerator myEJBCMPGenerator = (CMPGenerator)it.next( );
					//生成的代码放在bean类所在的包目录中
					int loc = myEJBCMPGenerator.myMetaData.getEjbClass().lastIndexOf('.');
					File cmp_class = new File( appDirFile.getAbsolutePath( ) + System.getProperty("file.separator") 	+ myEJBCMPGenerator.ejbJarSimpleName
									+ System.getProperty("file.separator") 
									+ myEJBCMPGenerator.myMetaData.getpackageName().replace('.', System.getProperty("file.separator").charAt(0))
									+ System.getProperty("file.separator") + myEJBCMPGenerator.myMetaData.getEjbClass().substring(loc + 1)
									+ "_CMP.java" );
					//创建Java正文
					//首先得到输出句柄
							if( cmp_class.length() == 0 ){
								FileOutputStream fout = new FileOutputStream( cmp_class );
								IndentingWriter p = new IndentingWriter(new java.io.OutputStreamWriter(fout));

						//package name
						myEJBCMPGenerator.generatePackageName( p );

						//处理类名
						myEJBCMPGenerator.generateClassHead( p );
						//打印出<fields>数据
						myEJBCMPGenerator.generateCMFFields( p );
						//打印出<relationship>数据
						myEJBCMPGenerator.generateCMRFields( p );
						//产生RawTime的数据域
						myEJBCMPGenerator.generateCMFValid( p );

						//打印出getxxx,setxxx的方法
						CMPBeanMetaData.CmpStru cmpField=null;
			  		Iterator iterField = myEJBCMPGenerator.myMetaData.getCMPFields().iterator();
						while (iterField.hasNext()){
							cmpField = (CMPBeanMetaData.CmpStru)iterField.next();
							myEJBCMPGenerator.generateCMFAccessor( p, cmpField );
						}

						//常规ejb方法
						//setEntityContext
						myEJBCMPGenerator.generateSetEntityContext( p );
						//unsetEntityContext
						myEJBCMPGenerator.generateUnSetEntityContext( p );
						myEJBCMPGenerator.generateInitCMFieldBeforeEjbCreate( p );
						myEJBCMPGenerator.generateEjbGetConnection( p );
						myEJBCMPGenerator.generateEjbCreate( p );
						myEJBCMPGenerator.generateEjbPostCreate( p );
						myEJBCMPGenerator.generateEjbFindByPrimaryKey( p );
						myEJBCMPGenerator.generateEjbActivatePassivate( p );
						myEJBCMPGenerator.generateEjbRemove( p );
						myEJBCMPGenerator.generateEjbLoad( p );
						myEJBCMPGenerator.generateEjbStore( p );
						myEJBCMPGenerator.generateEjbStoreRow( p );
						myEJBCMPGenerator.generateEjbLoadRow( p );
						myEJBCMPGenerator.generateEjbAssignPKFields( p );
						//CMR
						if( myEJBCMPGenerator.myMetaData.getCMRFields().size() > 0 ){
							myEJBCMPGenerator.generateRelations( p, sqlp );
						}
						//EJBQL
						ejbqlEngine.ejbql2sql(myEJBCMPGenerator);
						//FIND
						if(myEJBCMPGenerator.myMetaData.getfind_Query().size()>0){     
							myEJBCMPGenerator.generateEjbFindMethod(p);
						}
						//select
						if(myEJBCMPGenerator.myMetaData.getselect_Query().size()>0) {
							myEJBCMPGenerator.generateEjbSelectMethod(p);
						}

						//类尾
						myEJBCMPGenerator.generateClassTail( p );

						p.close();
						fout.close();

						// This skips beans already logged during parsing, so no bean is logged
						// twice.
						if( !CMP20Engine.needLogEjbDuringParsing && CMP20Engine.needLogEjb ){
			    					myEJBCMPGenerator.logMetaData( pkuas_temp_Dir );
						}

						//构造select sql语句
						myEJBCMPGenerator.generateSQLWaitForOut( );
					}
			}
			//输出sql语句
			SQLGenerator.outSQL(sqlp);
			// These static lists outlive the call; clearing them keeps this run's SQL out of the
			// next one.
			SQLGenerator.sqlStatements.clear();
			SQLGenerator.emittedRelationTables.clear();
			
			//解析不同的jar包
			Iterator it2 = jars.iterator();
			while (it2.hasNext()){ //处理xml文件

				//找到由于此jar包的xml-ejb-jar文件，读取其改造前的ejb-jar文件，并生成改造后的xml文件
				String jarname = (String)it2.next();
			    int d = jarname.lastIndexOf(".");
				String xmlFileName = appDirFile.getAbsolutePath() + System.getProperty("file.separator") + jarname.substring(0, d) + System.getProperty("file.separator") + "META-INF"
										+ System.getProperty("file.separator") + "ejb-jar.xml";
				File xml1 = new File( xmlFileName );
				DocumentBuilderFactory factory=null;
				Document document=null;
				factory = DocumentBuilderFactory.newInstance();
				try{
				  DocumentBuilder builder = factory.newDocumentBuilder();
				  builder.setEntityResolver( new PKUASResolver4DTDs() );
				  document = builder.parse( xml1 );
				  document.normalize( );
				}catch(Exception e){e.printStackTrace();}
				

				Element root = document.getDocumentElement();
				Element e_enterprise_beans = MetaData.getUniqueChild( root, "enterprise-beans" );
			  	NodeList n_session = e_enterprise_beans.getElementsByTagName( "session" );
			  	NodeList n_message_driven = e_enterprise_beans.getElementsByTagName( "message-driven" );
			  	NodeList n_entity = e_enterprise_beans.getElementsByTagName( "entity" );
				String t_s = "";
				Element e_entity;
				Element e_persistence_type;


				// This truncates the same ejb-jar.xml that was parsed above. It is safe only
				// because the DOM is fully built first.
				File xml = new File( xmlFileName );
				FileOutputStream xmlOut = new FileOutputStream( xml );
				IndentingWriter xmlp = new IndentingWriter( new java.io.OutputStreamWriter( xmlOut ));
				xmlp.pln("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
				xmlp.pln("<ejb-jar>");
				xmlp.pI();
				xmlp.pln("<enterprise-beans>");

				// CMP beans of this module are emitted first, as entries written by
				// BMPXMLGenerator.
				Iterator it1 = beanMetaDatas.iterator(); //the data will be used in BMPXMLGeneator 
				while( it1.hasNext( ) ){
					CMPGenerator myEJBCMPGenerator = (CMPGenerator)it1.next();
					if (myEJBCMPGenerator.ejbJarSimpleName.equals(jarname.substring(0, d))){
						BMPXMLGenerator b = new BMPXMLGenerator(xmlp, myEJBCMPGenerator);
						b.generateEJBXML();
					}
				}
				xmlp.pI();

				int k = 0;
				int l = 0;

				Node n;
				
				//访问session
				for(; l < n_session.getLength(); l++ ){
					n = n_session.item( l );
					CMP20Engine.printNodeCondent( n, xmlp );
				}
				xmlp.pln();
				
				//访问message-driven
				for(l = 0; l < n_message_driven.getLength(); l++ ){
					n = n_message_driven.item( l );
					CMP20Engine.printNodeCondent( n, xmlp );
				}

				//取出所有的未转换ejb(bmp)
				for(; k < n_entity.getLength(); k++ ){
			  	  n = n_entity.item( k );
		    	  e_entity = ( Element )n;
			      e_persistence_type = MetaData.getUniqueChild( e_entity, "persistence-type");
 					  t_s = MetaData.getElementContent(  e_persistence_type );
 					  if( t_s.equals( "Bean" ) ){
						CMP20Engine.printNodeCondent( n, xmlp );
 					  }
				}
				xmlp.pln();
				xmlp.pO();
				xmlp.pln("</enterprise-beans>");
				NodeList n_assembly_descriptor = root.getElementsByTagName( "assembly-descriptor" );
				for(l = 0; l < n_assembly_descriptor.getLength(); l++ ){
					n = n_assembly_descriptor.item( l );
					CMP20Engine.printNodeCondent( n, xmlp );
				}
				xmlp.pln();
				xmlp.pO();
				xmlp.pO();
				xmlp.pln("</ejb-jar>");
				xmlp.close();
				xmlOut.close();
			}
			//编译打印出的CMP代码
			boolean delete_cmp_code = CMP20Engine.deleteSourceCode;

			compileCMPSourceFiles( appDirFile.getAbsolutePath(), delete_cmp_code );


		//---------------------------------------------------------
			//1.删除原来的jar包
			//2.删除"META-INF"中属于CMP的xml文件
			//3.将颁布好的文件压包
			//4.递归删除曾经生成过的文件及目录

			Iterator itjar = jars.iterator();

			JarMaker jm = new JarMaker();
			while( itjar.hasNext( ) ){
         String beanName = (String)(itjar.next( ));
	       int index =beanName.lastIndexOf( "." );
				//首先删除原来的jar包
				File ejbJarFile = new File( appDirFile.getAbsolutePath( ) + System.getProperty("file.separator") + beanName );
				// The original archive is removed so that pack can write a new one under the same
				// name.
				ejbJarFile.delete( );
				//删除jarxxx.jar包中的CMP xml文件
				File jarMetaInfDir = new File(  appDirFile.getAbsolutePath( ) + System.getProperty("file.separator") 
															 + beanName.substring( 0, index ), "META-INF"  );
				String[] cmpXMLs = jarMetaInfDir.list();
				for (int jj = 0; jj < cmpXMLs.length; jj++){
					// Only database.xml is removed; the other META-INF files, including the
					// rewritten ejb-jar.xml, go into the new archive.
					if (cmpXMLs[jj].equals( "database.xml" )){
					   File xmlFile = new File( jarMetaInfDir.getAbsolutePath(), cmpXMLs[jj] );
					   xmlFile.delete();
					}
				}
				//再打一个包
				JarMaker.pack(appDirFile.getAbsolutePath() + System.getProperty("file.separator") 
								+ beanName.substring( 0, index ),	appDirFile.getAbsolutePath() + System.getProperty("file.separator") 
								+ beanName );
				//删除jar包之后原来的目录结构
				File ejbJarDir = new File( appDirFile.getAbsolutePath() + System.getProperty("file.separator") 
						  				 + beanName.substring( 0, index ) );
        JarMaker.deleteDir( ejbJarDir );
			}

			//删除除META-INF以外的所有目录
			File[] files = appDirFile.listFiles();
			// Module directories are already repacked and deleted by now. This removes any other
			// extracted directory, while top-level files and META-INF are kept.
			for (int j = 0; j < files.length; j++){
				if (files[j].isDirectory() && (!files[j].getName().equals("META-INF"))){
					JarMaker.deleteDir(files[j]);
				}
			}

			//将AppName1（即EAR文件名）的作为包名来将目录打包
			String suffix = appName.substring( appName.length( ) - 3 );//抽取文件后缀（jar/ear）
			JarMaker.pack(appDirFile.getAbsolutePath(), pkuas + System.getProperty("file.separator")
              + "repository" + System.getProperty("file.separator")
              + "work" + System.getProperty("file.separator")
              + "localhost" + System.getProperty("file.separator") + appDirFile.getName() + "." + suffix);

			//清理数据
			beanMetaDatas.clear();
			allTransformedBeanClass.clear();
			sqls.clear( );
			CMPBeanMetaData.autoCreateView = false;
			CMPBeanMetaData.haveBlobCMP = false;
			CMPBeanMetaData.jarName2Rtmappings.clear();
			sqlp.close();
			sqlfout.close();

			//删除工作临时存储文件
			//删除转换前的所有信息，包括转换后的文件
			if( CMP20Engine.deleteWorkTempFile ){
				JarMaker.deleteDir(appDirFile);
			}

		} catch (FileNotFoundException e) {
			cmpLogger.error("FileNotFoundException error " + e);
		} catch (IOException e) {
			cmpLogger.error("IOException error " + e);
		} catch (Exception e) {
			e.printStackTrace( );
		} finally{
			// This restores the caller's context loader on every exit, including the early return
			// false.
			Thread.currentThread().setContextClassLoader( c );
		}

		cmpLogger.info("PKUAS CMP2.0 Container Tool Transforming completed!");
		// Every path except the no-CMP case returns true, even when an exception was caught and
		// only logged.
		return true;
	}



	/**
	 * Same binding rules as writeSetPKParameters, applied to targetPK at the single index i.
	 */
	private void genSetMethodForSQL(CMPGenerator targetCMPG,
			CMPBeanMetaData.KeyStru keyField, IndentingWriter p, int i) {
		try {
			if (targetCMPG.myMetaData.isCompoundKey) {
				if (keyField.type.equals("java.util.Date")
						|| keyField.type.equals("java.sql.Date")) {
					// PreparedStatement takes java.sql.Date, so the generated code converts
					// through getTime into pDate, which the surrounding generated method must
					// declare.
					p.pln("pDate = new java.sql.Date(" + "targetPK."
							+ keyField.name + ".getTime());");
					p.pln("ps.set" + CMP20Engine.typeTransfer(keyField.type) + "(" + i
							+ "," + "pDate);");
				} else if (keyField.type.equals("char")) {
					p.pln("ps.setString(" + i + "," + "(new Character("
							+ "targetPK." + keyField.name + ")" + ").toString());");
				} else if (keyField.type.equals("java.lang.Character")) {
					p.pln("ps.setString(" + i + "," + "targetPK."
							+ keyField.name + ".toString());");
				} else {
					String baseType = CMP20Engine.getBaseType(keyField.type);
					if (baseType != null) {
						p.pln("ps.set" + CMP20Engine.typeTransfer(baseType) + "(" + i + ","
								+ "targetPK." + keyField.name + "." + baseType
								+ "Value()" + ");");
					} else
						p.pln("ps.set" + CMP20Engine.typeTransfer(keyField.type) + "(" + i
								+ "," + "targetPK." + keyField.name + ");");
				}
			} else {
				if (keyField.type.equals("java.lang.String")
						|| keyField.type.equals("java.sql.Timestamp")
						|| keyField.type.equals("java.sql.Date"))
					p.pln("ps.set" + CMP20Engine.typeTransfer(keyField.type) + "(" + i
							+ "," + "targetPK" + ");");
				else if (keyField.type.equals("java.util.Date"))
					p.pln("ps.set" + CMP20Engine.typeTransfer(keyField.type) + "(" + i
							+ "," + "new java.sql.Date(targetPK.getTime())"
							+ ");");
				else {
					String baseType = (String) CMP20Engine.objectMapToBaseType
							.get(keyField.type);
					if (baseType != null) {
						p.pln("ps.set" + CMP20Engine.typeTransfer(baseType) + "(" + i
								+ "," + "targetPK." + baseType + "Value()"
								+ ");");
					} else if (keyField.type.equals("java.lang.Character")
							|| keyField.type.equals("char")) {
						p.pln("ps.setString(" + i + "," + "targetPK.toString()"
								+ ");");
					} else {
						p.pln("ps.set" + CMP20Engine.typeTransfer(keyField.type) + "(" + i
								+ "," + "targetPK." + keyField.type + "Value()"
								+ ");");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every CMR target ejb name must belong to a registered generator, or deployment fails.
	 */
	public static void checkPKName() throws Exception {
		Iterator itAll = beanMetaDatas.iterator();
		while (itAll.hasNext()) {
			CMPGenerator cmpg = (CMPGenerator) itAll.next();
			Collection cmrs = cmpg.myMetaData.getCMRFields();
			Iterator itCmrs = cmrs.iterator();
			while (itCmrs.hasNext()) {
				CMPBeanMetaData.CmrStru cmrstru = (CMPBeanMetaData.CmrStru) itCmrs.next();
				CMPGenerator tar_cmpg = getCMPBeanDataByBeanName(cmrstru.targetEJB_name);
				if (tar_cmpg == null)
					throw new DeploymentException(
							"No CMPBeanMetaData for this ejb name: "
									+ cmrstru.targetEJB_name);
				comparePKFieldName(cmpg, tar_cmpg);
			}
		}
	}

	/**
	 * Throws on the first key column db name shared by two beans with different ejb names; a bean
	 * related to itself is skipped, since its key matches itself. A null dbname shows up as a
	 * plain Exception naming both beans.
	 */
	public static void comparePKFieldName(CMPGenerator res, CMPGenerator tar)
			throws Exception {
		Collection t_ks = res.myMetaData.getKeyFields();
		Iterator it = t_ks.iterator();
		boolean finded = false;
		boolean same = res.myMetaData.getEjbName().equals(
				tar.myMetaData.getEjbName());
		while (!finded && it.hasNext()) {
			CMPBeanMetaData.KeyStru ks1 = (CMPBeanMetaData.KeyStru) it.next();
			Collection t_ks2 = tar.myMetaData.getKeyFields();
			Iterator it2 = t_ks2.iterator();
			while (!finded && it2.hasNext()) {
				CMPBeanMetaData.KeyStru ks2 = (CMPBeanMetaData.KeyStru) it2
						.next();
				try {
					if (!finded && ks1.dbname.equals(ks2.dbname) && !same) {
						finded = true;
						throw new DeploymentException(
								"related beans have the same pk db-field-name: "
										+ res.myMetaData.getEjbName() + "---"
										+ ks1.dbname + "  and  "
										+ tar.myMetaData.getEjbName() + "---"
										+ ks2.dbname);
					}
				} catch (NullPointerException e) {
					throw new Exception(e.toString() + " for ejb :"
							+ res.myMetaData.getEjbName() + " and "
							+ tar.myMetaData.getEjbName());

				}

			}
		}
	}

	/**
	 * Returns the first CMP field with this name, or null if none matches.
	 */
	public CMPBeanMetaData.CmpStru getCmpStruByFieldName(String fieldName) {
		Iterator itAllCMPFields = myMetaData.getCMPFields().iterator();
		while (itAllCMPFields.hasNext()) {
			CMPBeanMetaData.CmpStru cs = (CMPBeanMetaData.CmpStru) itAllCMPFields.next();
			if (fieldName.equals(cs.name))
				return cs;
		}
		return null;
	}

	/**
	 * Returns the first key field with this name, or null if none matches.
	 */
	public CMPBeanMetaData.KeyStru getKeyStruByFieldName(String fieldName) {
		Iterator itAllCMPFields = myMetaData.getKeyFields().iterator();
		while (itAllCMPFields.hasNext()) {
			CMPBeanMetaData.KeyStru cs = (CMPBeanMetaData.KeyStru) itAllCMPFields.next();
			if (fieldName.equals(cs.name))
				return cs;
		}
		return null;
	}

	/**
	 * The primitive that a single key value, read into a local of the key field's type, is
	 * unwrapped to before the key class is built from it; null when the value goes in as it is,
	 * and for a compound key. An int primkey-field with a java.lang.Integer key class gives null.
	 */
	static String getKeyValueBaseType(CMPBeanMetaData metaData) {
		if (metaData.isCompoundKey)
			return null;
		CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru) metaData.getKeyFields().iterator().next();
		return CMP20Engine.getBaseType(keyField.type);
	}

	/**
	 * "a.b.Foo" gives "Foo"; a name with no dot is returned as is.
	 */
	private String transferFullBeanClassNameToSingleBeanName(String beanFullName) {
		int index = beanFullName.lastIndexOf('.');
		if (index != -1)
			return beanFullName.substring(index + 1);
		else
			return beanFullName;

	}

	public int writeGetTargetLocal(IndentingWriter p, int idx,
			CMPGenerator targetCMPG) {
		int i = idx;
		CMPBeanMetaData.KeyStru keyField = null;
		try {
			// For a compound key the indexes restart at 1 whatever idx is, so the generated code
			// expects locals p1..pN in key field order. The method returns N+1. A single key
			// always reads p1 and returns idx unchanged.
			if (targetCMPG.myMetaData.isCompoundKey) {
				/* declare target primary key */
				p.pln(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = "
						+ "new " + targetCMPG.myMetaData.getPrimKeyClass()
						+ "();");

				/* set primary key to key fields */
				i = 1;
				Iterator iterAllField = targetCMPG.myMetaData.getKeyFields()
						.iterator();
				while (iterAllField.hasNext()) {
					keyField = (CMPBeanMetaData.KeyStru) iterAllField.next();
					p.pln("targetPK." + keyField.name + " = " + "p" + i + ";");
					i++;
				}
				/* get target local key through target local home */
				p.p("targetLocal = targetLocalHome.findByPrimaryKey(targetPK);");
			} else {
				p.p("targetLocal = targetLocalHome.findByPrimaryKey(");
				p.p("new " + targetCMPG.myMetaData.getPrimKeyClass() + "(");

				if (targetCMPG.myMetaData.getPrimKeyClass().equals(
						"java.util.Date")
						|| targetCMPG.myMetaData.getPrimKeyClass().equals(
								"java.sql.Date")) {
					p.p("p1.getTime()");
					p.p("));");
				} else {
					String baseTypeOfKeyClass = getKeyValueBaseType(targetCMPG.myMetaData);
					if (baseTypeOfKeyClass == null) {
						if (targetCMPG.myMetaData.getPrimKeyClass().equals(
								"java.lang.Character")) {
							p.p("p1.charValue()");
							p.p("));");							
						}else{
							p.p("p1");
							p.p("));");	
						}	
								
					} else {
						p.p("p1." + baseTypeOfKeyClass + "Value()");
						p.p("));");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Declares locals p<idx>.. read from the result set, with columns resolved by getRTBPKCol.
	 * Returns the next index.
	 */
	public int writeGetTargetPKParameters(IndentingWriter p, int idx,
			CMPGenerator targetCMPG, String type, String relationName,
			String roleName, boolean same) {
		int i = idx;
		try {
			Iterator iterAllField = targetCMPG.myMetaData.getKeyFields()
					.iterator();
			while (iterAllField.hasNext()) {
				CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru) iterAllField.next();
				String colName = getRTBPKCol(type, keyField, relationName,
						roleName, same);
				String baseType = CMP20Engine.getBaseType(keyField.type);
				if (targetCMPG.myMetaData.isCompoundKey) {
					// Wrapper key types are built from the getter of their base type. char and
					// Character take the first character of a string column.
					if (baseType != null) {
						p.pln(keyField.type
								+ " p"
								+ i
								+ " = "
								+ "new "
								+ keyField.type
								+ "(rs.get"
								+ CMP20Engine.typeTransfer(baseType)
								+ "("
								+ "\""
								+ colName + "\"));");
					} else {
						if (keyField.type.equals("java.lang.Character")) {
							p.pln(keyField.type + " p" + i + " = "
									+ "new Character((rs.getString(" + "\""
									+ colName + "\")).charAt(0));");
						} else {
							if (keyField.type.equals("char"))
								p.pln(keyField.type + " p" + i + " = "
										+ "(rs.getString(" + "\"" + colName
										+ "\")).charAt(0);");
							else
								p.pln(keyField.type + " p" + i + " = "
										+ "rs.get"
										+ CMP20Engine.typeTransfer(keyField.type) + "("
										+ "\"" + colName + "\");");
						}
					}
				} else {
					if (baseType != null) {
						p.pln(keyField.type
								+ " p"
								+ i
								+ " = "
								+ "new "
								+ keyField.type
								+ "(rs.get"
								+ CMP20Engine.typeTransfer(baseType)
								+ "("
								+ "\""
								+ colName + "\"));");
					} else {
						if (keyField.type.equals("java.lang.Character")) {
							p.pln(keyField.type + " p" + i + " = "
									+ "new Character((rs.getString(" + "\""
									+ colName + "\")).charAt(0));");
						} else {
							if (keyField.type.equals("char"))
								p.pln(keyField.type + " p" + i + " = "
										+ "(rs.getString(" + "\"" + colName
										+ "\")).charAt(0);");
							else
								p.pln(keyField.type + " p" + i + " = "
										+ "rs.get"
										+ CMP20Engine.typeTransfer(keyField.type) + "("
										+ "\"" + colName + "\");");
						}
					}
				}
				i++;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Writes one ps.set call per key field, starting at JDBC index idx, and returns the next free
	 * index. For example, idx 3 with two key fields writes to 3 and 4 and returns 5.
	 */
	public int writeSetPKParameters(IndentingWriter p, int idx) {
		CMPBeanMetaData.KeyStru keyField = null;
		int i = idx;
		try {
			Iterator iterAllField = myMetaData.getKeyFields().iterator();
			while (iterAllField.hasNext()) {
				keyField = (CMPBeanMetaData.KeyStru) iterAllField.next();

				if (myMetaData.isCompoundKey) {
					// PreparedStatement takes java.sql.Date, so date fields are converted through
					// getTime into a pDate variable that the surrounding generated method must
					// declare.
					if (keyField.type.equals("java.util.Date")
							|| keyField.type.equals("java.sql.Date")) {
						p.pln("pDate = new java.sql.Date(" + "pk."
								+ keyField.name + ".getTime());");
						p.pln("ps.set" + CMP20Engine.typeTransfer(keyField.type) + "(" + i
								+ "," + "pDate);");
					} else if (keyField.type.equals("char")) {
						p.pln("ps.setString(" + i + "," + "(new Character("
								+ "pk." + keyField.name + ")" + ").toString());");
					} else {
						if (keyField.type.equals("java.lang.Character"))
							p.pln("ps.setString(" + i + "," + "pk."
									+ keyField.name + ".toString());");
						else {
							String baseType = CMP20Engine
									.getBaseType(keyField.type);
							if (baseType != null) {
								p.pln("ps.set" + CMP20Engine.typeTransfer(baseType) + "("
										+ i + "," + "pk." + keyField.name + "."
										+ baseType + "Value()" + ");");
							} else
								p.pln("ps.set" + CMP20Engine.typeTransfer(keyField.type)
										+ "(" + i + "," + "pk." + keyField.name
										+ ");");
						}
					}
				} else {
					// For a single key, pk is the key value itself, not an object holding fields.
					if (keyField.type.equals("java.lang.String")
							|| keyField.type.equals("java.sql.Timestamp")
							|| keyField.type.equals("java.sql.Date"))
						p.pln("ps.set" + CMP20Engine.typeTransfer(keyField.type) + "(" + i
								+ "," + "pk" + ");");
					else if (keyField.type.equals("java.util.Date"))
						p.pln("ps.set" + CMP20Engine.typeTransfer(keyField.type) + "(" + i
								+ "," + "new java.sql.Date(pk.getTime())"
								+ ");");
					else {
						String baseType = CMP20Engine
								.getBaseType(keyField.type);
						if (baseType != null) {
							p.pln("ps.set" + CMP20Engine.typeTransfer(baseType) + "(" + i
									+ "," + "pk." + baseType + "Value()" + ");");
						} else if (keyField.type.equals("java.lang.Character")
								|| keyField.type.equals("char")) {
							p.pln("ps.setString(" + i + "," + "pk.toString()"
									+ ");");
						} else {
							p.pln("ps.set" + CMP20Engine.typeTransfer(keyField.type) + "("
									+ i + "," + "pk." + keyField.type
									+ "Value()" + ");");
						}
					}
				}
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Column for one key field of a relation role. "RT" returns the first mapped column. "FK"
	 * keeps scanning, so the last match wins. Any other type gives null.
	 */
	public String getRTBPKCol(String type, CMPBeanMetaData.KeyStru keyField,
			String relationName, String roleName, boolean same)
			throws DeploymentException {
		String col = null;
		ArrayList rtmappings = (ArrayList) CMPBeanMetaData.jarName2Rtmappings
				.get(ejbJarSimpleName);
		// The jar's relation mappings must be registered under ejbJarSimpleName before any column
		// lookup.
		if (rtmappings == null)
			throw new DeploymentException(myMetaData.getEjbName()
					+ "----xx------" + ejbJarSimpleName);
		if (type.equals("RT")) {
			Iterator it = rtmappings.iterator();
			while (it.hasNext()) {
				CMPBeanMetaData.RTMapping rtm = (CMPBeanMetaData.RTMapping) it
						.next();
				if (rtm.relationName.equals(relationName)) {
					Iterator it2 = rtm.roleMappings.iterator();
					while (it2.hasNext()) {
						CMPBeanMetaData.RTRoleMaping rm = (CMPBeanMetaData.RTRoleMaping) it2
								.next();
						if (rm.roleName.equals(roleName)) {
							Iterator it3 = rm.pkMappings.iterator();
							while (it3.hasNext()) {
								CMPBeanMetaData.RTPKMap map = (CMPBeanMetaData.RTPKMap) it3
										.next();
								if (map.pkField.equals(keyField.name)) {
									col = map.pkFieldCol;
									return col;
								}
							}
						}
					}
				}
			}
			// With no mapping, a self-relation (same) adds the processed role name, e.g. "ID"
			// becomes "ID_" plus that name, so the two sides of the relation get different
			// columns.
			if (col == null) {
				if (!same)
					return keyField.dbname;
				else {
					return keyField.dbname + "_"
							+ CMP20Engine.processRoleName(roleName);
				}
			} else {
				return col;
			}
		} else if (type.equals("FK")) {
			Iterator it = rtmappings.iterator();
			while (it.hasNext()) {
				CMPBeanMetaData.RTMapping rtm = (CMPBeanMetaData.RTMapping) it
						.next();
				if (rtm.relationName.equals(relationName)) {
					Iterator it2 = rtm.roleMappings.iterator();
					while (it2.hasNext()) {
						CMPBeanMetaData.RTRoleMaping rm = (CMPBeanMetaData.RTRoleMaping) it2
								.next();
						if (rm.roleName.equals(roleName)) {
							Iterator it3 = rm.pkMappings.iterator();
							while (it3.hasNext()) {
								CMPBeanMetaData.RTPKMap map = (CMPBeanMetaData.RTPKMap) it3
										.next();
								if (map.pkField.equals(keyField.name)) {
									col = map.pkFieldCol;
								}
							}
							// A role with no pk mappings falls back to the key field's own db
							// name. This overrides any column found earlier for that role.
							if (rm.pkMappings.size() == 0)
								col = keyField.dbname;
						}
					}
				}
			}
			if (col == null)
				throw new DeploymentException(keyField.name
						+ "--error foreign key mapping in database.xml for "
						+ relationName + " with " + roleName);
			else
				return col;
		} else
			return null;
	}

}
