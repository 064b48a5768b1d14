package pku.as.communication.proxy;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

import pku.as.communication.ProtocolMetaData;
import pku.as.metadata.BeanDeploymentInfo;

/**
 * Proxy generator engine used by class <tt>Generator</tt> 
 * for specified protocol binding and remote type. 
 * 
 * @see ProtocolMetaData
 */
public abstract class GeneratorEngine
{
  public static final String STUB_SUFFIX_DEFAULT = "Stub";
  public static final String SKELETON_SUFFIX_DEFAULT = "Skeleton";
  public static final String STUB_SUFFIX_IIOP_DEFAULT = "Stub";
  public static final String SKELETON_SUFFIX_IIOP_DEFAULT = "Skeleton";
  public static final String STUB_SUFFIX_LOCAL_DEFAULT = "LocalStub";
  public static final String SKELETON_SUFFIX_LOCAL_DEFAULT = "LocalSkeleton";
  public static final String STUB_SUFFIX_EJBLOCAL_DEFAULT = "EJBLocalStub";
  public static final String SKELETON_SUFFIX_EJBLOCAL_DEFAULT = "EJBLocalSkeleton";

  /* The postfix of class names of stub */
  protected String PROXY_SUFFIX_STUB = STUB_SUFFIX_DEFAULT;
  /* The postfix of class names of skeleton */
  protected String PROXY_SUFFIX_SKELETON = SKELETON_SUFFIX_DEFAULT;
  /* The postfix of class names of fake interface */
  protected String PROXY_SUFFIX_FAKE = "Fake";
  /* the protocol meta data */
  protected ProtocolMetaData protocolMetaData;
  /* the generator that instantiates this engine */
  protected Generator generator;

  /**
   * Initialization
   *
   * @param   generator     the generator that instantiates this engine, all the parameters of the generator will be loaded
   */
  public abstract void init(Generator generator);

  public abstract void release();
  /**
   * Generate stub of specified home class
   *
   * @param   homeClass       the home class of remote bean to be accessed
   * @param   remoteClass     (optional) the remote interface class; will use the remote interface generated from the home class if null
   * @return  array of generated source file
   */
  public abstract File[] generateStub(Class homeClass, Class remoteClass) throws GeneratorException;

  /**
   * Generate skeleton of specified home class
   *
   * @param   homeClass       the home class of remote bean to be accessed
   * @param   remoteClass     (optional) the remote interface class; will use the remote interface generated from the home class if null
   * @return  array of generated source file
   */
  public abstract File[] generateSkeleton(Class homeClass, Class remoteClass) throws GeneratorException;

  /**
   * Return the special options
   *
   * @return  the speicial options of the engine
   */
  public abstract String specialUsage();

  /**
   * Return the protocol meta data
   *
   * @return          the protocol meta data
   */
  public abstract ProtocolMetaData getMetaData();

  /**
   * Generate stub of specified home class
   *
   * @param   homeClass       the home class of remote bean to be accessed
   * @param   remoteClass     (optional) the remote interface class; will use the remote interface generated from the home class if null
   * @param   metadata        metadata of the EJB
   * @return  array of generated source file
   */

  public File[] generateStub(Class homeClass, Class remoteClass, BeanDeploymentInfo metadata) throws GeneratorException
  {
    // This default ignores the metadata; engines that need it override this method.
    return generateStub(homeClass, remoteClass);
  }

  /**
   * Generate skeleton of specified home class
   *
   * @param   homeClass       the home class of remote bean to be accessed
   * @param   remoteClass     (optional) the remote interface class; will use the remote interface generated from the home class if null
   * @param   metadata        metadata of the EJB
   * @return  array of generated source file
   */
  public File[] generateSkeleton(Class homeClass, Class remoteClass, BeanDeploymentInfo metadata) throws GeneratorException
  {
    return generateSkeleton(homeClass, remoteClass);
  }

  /**
   * Create and open a new source file to write
   *
   * @param   className             the name of class whose source code is stored in the file
   * @param   code                  the byte contents of source file
   * @return  source file of the generated class
   */
  protected File createSourceFile(String className, StringBuffer code) throws GeneratorException
  {
    try {
      // Create the path the classfile is in.
      File t_dir = new File(generator.sourcePath + File.separator + this.getPath(this.parsePackageName(className)));
      t_dir.mkdirs();
      File t_file = new File(t_dir, this.parsePartialClassName(className) + ".java");
      // Deleted first because RandomAccessFile in "rw" mode does not truncate. A shorter new
      // source would otherwise keep the tail of the old file.
      t_file.delete();
      RandomAccessFile randomAccess = new RandomAccessFile(t_file, "rw");
      // writeBytes keeps only the low eight bits of each char, so the generated code has to stay
      // within that range.
      randomAccess.writeBytes(code.toString());
      randomAccess.close();
      return t_file;
    } catch (Exception e) {
      throw new GeneratorException(e);
    }

  }

  /**
   * delete the source file
   *
   * @param   sourceFiles             the source files to be deleted
   */
  protected void deleteSourceFiles(File[] sourceFiles) throws GeneratorException
  {
    // Also sets the caller's array entries to null.
    for (int i = 0; i < sourceFiles.length; i++) {
      sourceFiles[i].delete();
      sourceFiles[i] = null;
    }
  }

  /**
   * Compile the source files with javac into the target path.
   *
   * @param   sourceFiles             the source files to be compiled
   */
  protected void compileSourceFiles(File[] sourceFiles) throws GeneratorException
  {
    Vector t_cargs = new Vector();
    t_cargs.add("-sourcepath");
    t_cargs.add(generator.sourcePath);
    t_cargs.add("-classpath");
    // Classpath order: generated sources, compiled targets, EJB classes, then the JVM's class
    // path.
    t_cargs.add(generator.sourcePath
                + System.getProperty("path.separator")
                + generator.targetPath
                + System.getProperty("path.separator")
                + generator.ejbPath
                + System.getProperty("path.separator")
                + System.getProperty("java.class.path")
                );
    t_cargs.add("-d");
    t_cargs.add(generator.targetPath);
    t_cargs.add("-O");
    for (int i = 0; i < sourceFiles.length; i++)
      t_cargs.add("" + sourceFiles[i].getAbsoluteFile());
    String[] t_args = new String[t_cargs.size()];
    t_cargs.copyInto(t_args);
    new com.sun.tools.javac.Main();
    // javac runs inside this JVM, and any nonzero status fails the whole batch.
    int t_status = com.sun.tools.javac.Main.compile(t_args);
    if (t_status != 0)
      throw new GeneratorException("javac exited with status " + t_status);

  }

  /**
   * Return the package name in the full class name.
   *
   * @param   className             the full name of the class
   * @return  the package name
   */
  protected String parsePackageName(String className)
  {
    // No dot, or a dot at position 0, means no package. The null result becomes an empty path in
    // getPath.
    if (className.indexOf('.') < 1) {
      return null;
    }
    return className.substring(0, className.lastIndexOf('.'));
  }

  /**
   * Return the partial name of the class in the full class name.
   *
   * @param   className the full name of the class
   * @return  the partial name of the class
   */
  protected String parsePartialClassName(String className)
  {
    if (className.indexOf('.') < 1) {
      return className;
    }
    // "pku.as.Foo" gives "Foo".
    return className.substring(className.lastIndexOf('.') + 1);
  }

  /**
   * Return the name of the type as it is written in source code (nested classes
   * and arrays included).
   */
  protected static String typeName(Class t)
  {
    // getCanonicalName is null for local and anonymous classes, so the binary name is used for
    // them. An int array gives "int[]" and a nested class gives "Outer.Inner".
    String t_name = t.getCanonicalName();
    return t_name != null ? t_name : t.getName();
  }

  /**
   * Return the simple name of the wrapper class of a primitive type other than void.
   */
  protected static String wrapper(Class t)
  {
    // Any type not listed, including void or a reference type, gets "Double".
    if (t == boolean.class) return "Boolean";
    if (t == char.class) return "Character";
    if (t == byte.class) return "Byte";
    if (t == short.class) return "Short";
    if (t == int.class) return "Integer";
    if (t == long.class) return "Long";
    if (t == float.class) return "Float";
    return "Double";
  }

  /**
   * Transfer the package name to the relative path name, "." to the file separator.
   *
   * @param   p_pkg the package name
   * @return  the path name
   */
  protected String getPath(String p_pkg)
  {
    if (p_pkg == null || p_pkg.length() == 0) {
      return new String("");
    }
    String t_path = new String("");
    int t_begin = 0;
    int t_end = 0;
    // "pku.as" gives "pku/as/" with the platform separator. The result always ends in a separator
    // unless the package is empty.
    while ( (t_end = p_pkg.indexOf('.', t_begin))!=-1) {
      t_path = t_path.concat(p_pkg.substring(t_begin, t_end));
      t_path = t_path.concat(File.separator);
      t_begin = t_end + 1;
    }
    t_path = t_path.concat(p_pkg.substring(t_begin));
    return t_path.concat(File.separator);

  }

}
