package pku.as.cmp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pku.as.logger.Log;
import pku.as.metadata.DeploymentException;
import pku.as.metadata.PKUASResolver4DTDs;

import sun.rmi.rmic.IndentingWriter;

/**
 * One generator per entity bean, holding that bean's metadata; the static members are shared by
 * all generators.
 */
public class CMPGenerator {
    CMPBeanMetaData myMetaData;

    static Hashtable baseTypeMapToObject = new Hashtable();

    static boolean hasContext = false;

    static Log cmpLogger = new Log();

    public String ejbJarSimpleName;

    /**
     * Static, so these are shared by every generator in the JVM; entries accumulate across calls
     * and modules.
     */
    static Collection beanMetaDatas = new ArrayList();
    static Collection allTransformedBeanClass = new ArrayList();
    static EJBQLEngine ejbqlEngine = new EJBQLParser();
    static Collection sqls=new ArrayList();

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

    public void Test(String logDir) {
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
                        p.p("CMP20Engine.getSortValue();");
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

}
