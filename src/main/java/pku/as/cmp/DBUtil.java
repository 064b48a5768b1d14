/*
 * init picks one column-type set by database name and swaps it into the static types map as a
 * whole; get then looks a Java type name up in whichever map init built last.
 * initCMPDataBaseCfgAndDebugOption parses an XML file once and, through flag, overwrites four
 * static booleans of CMP20Engine, keeping a flag's current value when its element is absent. Both
 * parts keep state in statics, so every caller in the process sees the database and options set
 * last.
 */
package pku.as.cmp;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import pku.as.logger.Log;
import pku.as.metadata.DeploymentException;

/**
 * Column types for the generated DDL, per database, and the options of conf/cmp.xml. The
 * database is the one init was last called with (the name attribute of a module's
 * database.xml). Date columns hold timestamps, since the generated beans bind dates with
 * setTimestamp; java.lang.Object fields are stored serialized in a binary column.
 */
public class DBUtil {
    static Log logger = new Log();

    /**
     * Starts empty, so get returns null for every name until init has succeeded once; init
     * replaces it and never edits it.
     */
    private static HashMap types = new HashMap();

    /**
     * Selects the column types of one database: oracle, mysql, sqlserver, db2 or postgresql.
     */
    public static void init(String db) throws DeploymentException {
        // Every branch below assigns all twelve, and the last branch throws, so all are definitely
        // assigned when the map is filled.
        String intType, shortType, longType, byteType, floatType, doubleType, booleanType,
               stringType, charType, decimalType, dateType, blobType;
        // Names are compared exactly and case-sensitively: "Oracle" or "oracle " reaches the
        // exception, and a null name throws NullPointerException here.
        if (db.equals("oracle")) {
            intType = "NUMBER(10)";
            shortType = "NUMBER(5)";
            longType = "NUMBER(19)";
            // Java byte is signed (-128 to 127); NUMBER(3) here and SMALLINT on sqlserver, db2 and
            // postgresql hold that whole range.
            byteType = "NUMBER(3)";
            floatType = "FLOAT";
            doubleType = "DOUBLE PRECISION";
            booleanType = "NUMBER(1)";
            // Strings are capped at 255 characters on every database.
            stringType = "VARCHAR2(255)";
            charType = "CHAR(1)";
            decimalType = "NUMBER";
            dateType = "DATE";
            blobType = "BLOB";
        } else if (db.equals("mysql")) {
            intType = "INT";
            shortType = "SMALLINT";
            longType = "BIGINT";
            byteType = "TINYINT";
            floatType = "FLOAT";
            doubleType = "DOUBLE";
            // MySQL booleans share TINYINT with bytes, stored as a number.
            booleanType = "TINYINT";
            stringType = "VARCHAR(255)";
            charType = "CHAR(1)";
            // BigDecimal gets 20 integer and 10 fraction digits (30 - 10) on mysql, sqlserver and
            // db2; oracle NUMBER and postgresql NUMERIC carry no fixed precision.
            decimalType = "DECIMAL(30,10)";
            dateType = "DATETIME";
            blobType = "LONGBLOB";
        } else if (db.equals("sqlserver")) {
            intType = "INT";
            shortType = "SMALLINT";
            longType = "BIGINT";
            byteType = "SMALLINT";
            floatType = "REAL";
            // On SQL Server FLOAT is double precision, so Java float maps to REAL and double to
            // FLOAT.
            doubleType = "FLOAT";
            booleanType = "BIT";
            stringType = "VARCHAR(255)";
            charType = "CHAR(1)";
            decimalType = "DECIMAL(30,10)";
            dateType = "DATETIME";
            blobType = "IMAGE";
        } else if (db.equals("db2")) {
            intType = "INTEGER";
            shortType = "SMALLINT";
            longType = "BIGINT";
            byteType = "SMALLINT";
            floatType = "REAL";
            doubleType = "DOUBLE";
            booleanType = "SMALLINT";
            stringType = "VARCHAR(255)";
            charType = "CHAR(1)";
            decimalType = "DECIMAL(30,10)";
            dateType = "TIMESTAMP";
            blobType = "BLOB";
        } else if (db.equals("postgresql")) {
            intType = "INTEGER";
            shortType = "SMALLINT";
            longType = "BIGINT";
            byteType = "SMALLINT";
            floatType = "REAL";
            doubleType = "DOUBLE PRECISION";
            booleanType = "BOOLEAN";
            stringType = "VARCHAR(255)";
            charType = "CHAR(1)";
            decimalType = "NUMERIC";
            dateType = "TIMESTAMP";
            blobType = "BYTEA";
        } else {
            // Throwing here leaves types as the previous init made it.
            throw new DeploymentException("error in database.xml: unsupported database \"" + db
                    + "\" (oracle, mysql, sqlserver, db2 or postgresql)");
        }
        // Filled completely before it replaces types, so a lookup never finds a map with only some
        // entries.
        HashMap t = new HashMap();
        // Keys are names as written, primitive and wrapper alike; a short name such as "Integer"
        // finds nothing.
        t.put("int", intType);
        t.put("java.lang.Integer", intType);
        t.put("short", shortType);
        t.put("java.lang.Short", shortType);
        t.put("long", longType);
        t.put("java.lang.Long", longType);
        t.put("byte", byteType);
        t.put("java.lang.Byte", byteType);
        t.put("float", floatType);
        t.put("java.lang.Float", floatType);
        t.put("double", doubleType);
        t.put("java.lang.Double", doubleType);
        t.put("boolean", booleanType);
        t.put("java.lang.Boolean", booleanType);
        t.put("java.lang.String", stringType);
        t.put("char", charType);
        t.put("java.lang.Character", charType);
        t.put("java.math.BigDecimal", decimalType);
        // All three date types share one column, e.g. TIMESTAMP on db2 and postgresql.
        t.put("java.util.Date", dateType);
        t.put("java.sql.Date", dateType);
        t.put("java.sql.Timestamp", dateType);
        // Only the exact name java.lang.Object gets the binary column; another class such as
        // java.util.List has no entry and get returns null.
        t.put("java.lang.Object", blobType);
        types = t;
    }

    /**
     * The column type for a Java type name, or null when it has none.
     */
    public static String get(String javaType) {
        return (String) types.get(javaType);
    }

    /**
     * Reads the debug options of conf/cmp.xml into CMP20Engine, e.g.
     * &lt;cmp&gt;&lt;deleteSourceCode&gt;true&lt;/deleteSourceCode&gt;...&lt;/cmp&gt;. An option left out keeps
     * its value.
     */
    public static void initCMPDataBaseCfgAndDebugOption(String path) throws DeploymentException {
        Element root;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            root = builder.parse(new File(path)).getDocumentElement();
        } catch (Exception e) {
            // A missing file and malformed XML both surface as DeploymentException naming the
            // path.
            throw new DeploymentException("can not read " + path, e);
        }
        // Each option is looked up only among the root's direct children, with the engine's
        // present value as the default.
        CMP20Engine.deleteSourceCode = flag(root, "deleteSourceCode", CMP20Engine.deleteSourceCode);
        CMP20Engine.needLogEjb = flag(root, "needLogEjb", CMP20Engine.needLogEjb);
        CMP20Engine.needLogEjbDuringParsing = flag(root, "needLogEjbDuringParsing", CMP20Engine.needLogEjbDuringParsing);
        CMP20Engine.deleteWorkTempFile = flag(root, "deleteWorkTempFile", CMP20Engine.deleteWorkTempFile);
        logger.debug("cmp options: deleteSourceCode=" + CMP20Engine.deleteSourceCode
                + " needLogEjb=" + CMP20Engine.needLogEjb
                + " needLogEjbDuringParsing=" + CMP20Engine.needLogEjbDuringParsing
                + " deleteWorkTempFile=" + CMP20Engine.deleteWorkTempFile);
    }

    private static boolean flag(Element root, String name, boolean current) throws DeploymentException {
        // A tag given twice makes getOptionalChild throw; a missing tag gives null content.
        String value = MetaData.getElementContent(MetaData.getOptionalChild(root, name));
        if (value == null) {
            return current;
        }
        // An empty tag yields "" and so false, as does any value but "true" in any case, e.g.
        // "yes" or "1".
        return value.equalsIgnoreCase("true");
    }
}
