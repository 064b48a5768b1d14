/*
 * work writes the key class source into the bean's package directory inside the unpacked module,
 * and compile then runs javac on that file with the module directory as output root, so compile
 * needs work to have run first. Both take their paths from the same helpers, keeping file name,
 * class name and output directory in step. Write failures and a failed compile are only logged; a
 * failed compile keeps its source.
 */
package pku.as.cmp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import com.sun.tools.javac.Main;

import pku.as.logger.Log;

/**
 * Writes and compiles the key class of a CMP bean whose prim-key-class is java.lang.Object: for
 * bean class shop.OrderBean with ejb-name order, shop.OrderBeanPK_CMP holding the one field
 * "public int pkOrder". The source goes beside the bean class in the unpacked module, the class
 * file into the module's root.
 */
public class PkClassGenerator {
    static Log logger = new Log();

    private CMPBeanMetaData metaData;
    private String appDirectory;

    public PkClassGenerator(CMPBeanMetaData metaData, String appDirectory) {
        this.metaData = metaData;
        this.appDirectory = appDirectory;
    }

    private String getModuleDir() {
        return appDirectory + File.separator + metaData.cmpg.ejbJarSimpleName;
    }

    private String getSimpleClassName() {
        String ejbClass = metaData.getEjbClass();
        // For a bean class without a package lastIndexOf gives -1, so substring(0) keeps the whole
        // name: OrderBean becomes OrderBeanPK_CMP.
        return ejbClass.substring(ejbClass.lastIndexOf('.') + 1) + "PK_CMP";
    }

    private File getSourceFile() {
        return new File(getModuleDir() + File.separator
                + metaData.getpackageName().replace('.', File.separatorChar), getSimpleClassName() + ".java");
    }

    public void work() {
        String className = getSimpleClassName();
        String field = "pk" + CMP20Engine.upperFirstLetter(metaData.getEjbName());
        try {
            // The package directory is not created here; if it is missing, opening the file throws
            // and only the log records it.
            PrintWriter p = new PrintWriter(new OutputStreamWriter(new FileOutputStream(getSourceFile()), "UTF-8"));
            p.println("package " + metaData.getpackageName() + ";");
            p.println();
            p.println("public class " + className + " implements java.io.Serializable {");
            p.println("    public int " + field + ";");
            p.println();
            p.println("    public " + className + "() {");
            p.println("    }");
            p.println();
            p.println("    public boolean equals(Object o) {");
            // Equality rests on the single int field, and hashCode returns that same int, so equal
            // keys hash alike.
            p.println("        return (o instanceof " + className + ") && ((" + className + ") o)." + field + " == " + field + ";");
            p.println("    }");
            p.println();
            p.println("    public int hashCode() {");
            p.println("        return " + field + ";");
            p.println("    }");
            p.println("}");
            p.close();
        } catch (IOException e) {
            logger.error("can not write the key class of " + metaData.getEjbName(), e);
        }
    }

    public void compile() {
        String[] args = new String[] {"-d", getModuleDir(), getSourceFile().getPath()};
        // javac's exit status, 0 on success.
        int result = Main.compile(args);
        if (result != 0) {
            logger.error("compiling " + getSourceFile() + " failed (javac returned " + result + ")");
        } else if (CMP20Engine.deleteSourceCode) {
            // Only after a successful compile, and only when the deleteSourceCode option is on.
            getSourceFile().delete();
        }
    }
}
