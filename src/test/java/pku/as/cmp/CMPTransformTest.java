/*
 * Builds a small shop ear inside a temporary server home once for the class, runs CMP20Engine.work
 * over it, and keeps every entry of the repacked shop.jar as a UTF-8 string in a static map that
 * both tests read. The setup compiles the bean sources against the EJB API, copies the
 * descriptors, packs the module and then the ear, and writes conf/cmp.xml before the transform
 * runs. One test looks for the translated EJB-QL finders inside the generated _CMP.java sources.
 * The other checks the compiled classes, the rewritten ejb-jar.xml and the DDL file left in the
 * home.
 */
package pku.as.cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.ejb.EntityBean;
import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

import pku.as.utility.JarMaker;

/**
 * Runs the CMP 2.x to BMP transform of deployment on a small ear (src/test/resources/cmp-shop:
 * Customer 1-n Order over a relation table, on postgresql, and Note with an automatic key), as
 * ApplicationManager does through CMP20Engine.work, and checks what it leaves in
 * repository/work/localhost.
 */
public class CMPTransformTest {
    /**
     * Server home passed to the transform; the second test reads shop_SQL.txt from it.
     */
    private static File home;
    /**
     * Holds the result of work; it is asserted in a test rather than in setup, so the finder test
     * still inspects whatever was repacked.
     */
    private static boolean transformed;
    /**
     * Entry name to content; .class entries are decoded as text too, but tests only check that
     * their keys exist.
     */
    private static Map<String, String> module;

    @BeforeClass
    public static void transformShopEar() throws Exception {
        File work = Files.createTempDirectory("cmp").toFile();
        File shop = new File(CMPTransformTest.class.getResource("/cmp-shop").toURI());
        File moduleDir = new File(work, "shop");
        File earDir = new File(work, "ear");
        File apps = new File(work, "apps");
        home = new File(work, "home");
        // META-INF must exist before the descriptors are copied into it, because Files.copy does
        // not create parent directories.
        new File(moduleDir, "META-INF").mkdirs();
        earDir.mkdirs();
        apps.mkdirs();
        new File(home, "conf").mkdirs();
        // The work directory tree under the home is created before the transform; the test later
        // reads shop.ear and shop_SQL.txt from repository/work/localhost.
        new File(home, "repository/work/localhost/tmp").mkdirs();

        List<String> args = new ArrayList<String>();
        args.add("-d");
        args.add(moduleDir.getPath());
        args.add("-classpath");
        // The classpath is only the jar or directory that holds EntityBean, so the shop sources
        // compile against the EJB API alone.
        args.add(new File(EntityBean.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        for (File f : new File(shop, "src/shop").listFiles()) {
            args.add(f.getPath());
        }
        // A null in/out/err makes javac use the standard streams; a result of 0 means every source
        // compiled.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        for (File f : new File(shop, "META-INF").listFiles()) {
            Files.copy(f.toPath(), new File(moduleDir, "META-INF/" + f.getName()).toPath());
        }
        JarMaker.pack(moduleDir.getPath(), new File(earDir, "shop.jar").getPath());
        // The module jar is packed into earDir first, so the ear packed next contains shop.jar.
        JarMaker.pack(earDir.getPath(), new File(apps, "shop.ear").getPath());
        FileOutputStream cmpXml = new FileOutputStream(new File(home, "conf/cmp.xml"));
        // Sets deleteSourceCode to false; the finder test reads the generated .java sources out of
        // the repacked module.
        cmpXml.write("<cmp><deleteSourceCode>false</deleteSourceCode></cmp>".getBytes("UTF-8"));
        cmpXml.close();

        transformed = CMP20Engine.work(apps.getPath(), "shop.ear", home.getPath());

        // the repacked ear holds the repacked module
        Map<String, byte[]> ear = unzip(new FileInputStream(new File(home, "repository/work/localhost/shop.ear")));
        module = new HashMap<String, String>();
        // The ear entry shop.jar is itself a zip, so its bytes are unzipped a second time.
        Map<String, byte[]> jar = unzip(new ByteArrayInputStream(ear.get("shop.jar")));
        for (Map.Entry<String, byte[]> e : jar.entrySet()) {
            module.put(e.getKey(), new String(e.getValue(), "UTF-8"));
        }
    }

    @Test
    public void ejbQlFindersAreTranslatedToSql() {
        // Every expected statement must appear inside a string literal of the generated source;
        // see assertSql for how whitespace is matched.
        String order = module.get("shop/OrderBean_CMP.java");
        // WHERE on cmp-fields with a parameter and an arithmetic literal
        assertSql(order, "SELECT o.order_id FROM orders o WHERE o.order_id IS NOT NULL AND ( ( o.status= ? )"
                + " AND ( o.amount>20/2 ) )");
        // several * and / in a row, read left to right
        assertSql(order, "SELECT o.order_id FROM orders o WHERE o.order_id IS NOT NULL AND ( ( o.amount> ? *2/4 ) )");
        // path through the single-valued cmr field customer, joined over the relation table
        assertSql(order, "SELECT o.order_id FROM orders o, customer table_2, customer_order table_1"
                + " WHERE o.order_id IS NOT NULL AND ( ( table_1.order_id = o.order_id AND"
                + " table_1.customer_id = table_2.cust_id AND table_2.name= ? ) )");
        // collection member declaration IN(c.orders)
        assertSql(module.get("shop/CustomerBean_CMP.java"), "SELECT DISTINCT c.cust_id FROM customer c, orders o,"
                + " customer_order table_1 WHERE c.cust_id IS NOT NULL AND (table_1.customer_id = c.cust_id AND"
                + " table_1.order_id = o.order_id) AND ( ( o.amount>= ? ) )");
    }

    @Test
    public void generatedBmpBeansCompileAndReplaceTheCmpOnes() throws Exception {
        // Checked here so a failed transform fails this test, not the class setup.
        assertTrue(transformed);
        // javac ran on every generated subclass and on the automatic key class
        assertTrue(module.containsKey("shop/CustomerBean_CMP.class"));
        assertTrue(module.containsKey("shop/OrderBean_CMP.class"));
        assertTrue(module.containsKey("shop/NoteBean_CMP.class"));
        assertTrue(module.containsKey("shop/NoteBeanPK_CMP.class"));
        assertFalse(module.containsKey("META-INF/database.xml"));
        String ejbJar = module.get("META-INF/ejb-jar.xml");
        assertTrue(ejbJar.contains("<ejb-class>shop.OrderBean_CMP</ejb-class>"));
        // No occurrence of Container may remain, so a CMP persistence type must not survive in the
        // rewritten descriptor.
        assertFalse(ejbJar.contains("Container"));
        assertFalse(ejbJar.contains("<ejb-link>null"));

        String ddl = new String(Files.readAllBytes(new File(home, "repository/work/localhost/shop_SQL.txt").toPath()), "UTF-8");
        // The DDL is matched exactly, column order and SQL types included.
        assertTrue(ddl, ddl.contains("create table orders(order_id INTEGER,status VARCHAR(255),amount DOUBLE PRECISION,priority SMALLINT);"));
        assertTrue(ddl, ddl.contains("create table customer_order(customer_id INTEGER,order_id INTEGER);"));
        assertTrue(ddl, ddl.contains("create table note(pkNote INTEGER,text VARCHAR(255),created TIMESTAMP);"));
    }

    private static void assertSql(String source, String sql) {
        // Collapses each whitespace run to one space and requires the SQL between a quote and a
        // space on each side; for example, a literal split over lines as "\n   SELECT ... \n"
        // becomes " SELECT ... " and matches.
        assertTrue(sql, source.replaceAll("\\s+", " ").contains("\" " + sql + " \""));
    }

    /**
     * Reads every entry fully into memory; closing the ZipInputStream also closes the stream
     * passed in.
     */
    private static Map<String, byte[]> unzip(InputStream in) throws Exception {
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops at the end of each entry, where read returns -1.
            for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            entries.put(e.getName(), bytes.toByteArray());
        }
        zip.close();
        return entries;
    }
}
