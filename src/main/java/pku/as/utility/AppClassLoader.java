/*
 * Acts as the shared parent loader for an application's per-module loaders. It eagerly loads every
 * class of a module jar or class directory into a given child loader, following the jar manifest's
 * Class-Path entries first. It also keeps a name-to-class table that children fill when they
 * define classes themselves. Because findClass consults that table first, a class defined by one
 * child becomes reachable through this loader, and through parent delegation from every other
 * child. It also collects the distinct URLs of the child loaders registered with it.
 */
package pku.as.utility;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class AppClassLoader extends URLClassLoader
{
    /**
     * Classes defined by child loaders, keyed by binary name; written only through storeClass and
     * read by findClass and listClass.
     */
    private Hashtable  classes = new Hashtable();
    //记录每个应用对应的EJB ClassLoader的ClassPath
    private ArrayList ejbClassPath=new ArrayList();
    //记录App jar包所对应的路径
    private String     m_app_path = null;
    
    public AppClassLoader(URL[] urls1, ClassLoader cl)
    {
        // The first URL's file part becomes the application path that manifest Class-Path entries
        // are resolved against, so the array must hold at least one URL.
        super(urls1, cl);
        //取得应用对应的路径
        m_app_path=urls1[0].getFile();
    }
    
    /** 加载jar包中的类，并递归加载其manifest的Class-Path中引用的jar包。
     */
    public void loadPackage(EJBClassLoader p_cl,URL[] urls) throws Throwable
    {
        // Only the first URL is used. The manifest is resolved before any class is loaded, so
        // referenced library jars are already on the child's class path when the module's own
        // classes are loaded.
        String fileName=urls[0].getFile();        
        String className=null;
        try
        {
            //解析manifest中的classPath，获得相应的lib jar。
            resolveEJBLib(p_cl,fileName);
        }
        catch(Throwable t)
        {
            System.out.println("-----------------------------------------------------");
            System.out.println("Error when resolve lib"+
                " \n[AppPath]= " + m_app_path );
            System.out.println("-----------------------------------------------------");
            // Both failure paths print the application path as context and rethrow the original
            // throwable unchanged.
            throw t;
        }

        try
        {
            JarFile jarfile = new JarFile(fileName);
            //用给定的EJBClassLoader加载jar中所有的class文件。
            Enumeration fileList = jarfile.entries();
            while (fileList.hasMoreElements())
            {
                String cName = fileList.nextElement().toString();
                if (cName.endsWith(".class"))
                {
                    // Strips the six-character suffix and turns path separators into dots, so
                    // entry com/x/Foo.class becomes com.x.Foo.
                    className = cName.substring(0, cName.length() - 6);
                    className = className.replace('/', '.');
                    p_cl.loadClass(className);
                }
            } 
        }
        catch (Throwable e)
        {
            System.out.println("-----------------------------------------------------");
            System.out.println("Error when class loading"+
            " \n[AppPath]= " + m_app_path +
            "\n[ClassName]= " + className );
            System.out.println("-----------------------------------------------------");
            throw e;
        }  
    }
    /** 从给定的文件或目录中逐个加载class文件。
     */
    public void loadPackagefromFile(EJBClassLoader EJBcl,URL[] urls) 
        throws ClassNotFoundException
    {
        //取得URL文件
            String fileName=urls[0].getFile();    
             File jarfile = new File(fileName);
             loadOneByOne(EJBcl,jarfile,urls[0].toString());
    }
    
    //将一个目录下的所有（包括子目录的）类文件加载到类加载器中。
    public void loadOneByOne(EJBClassLoader EJBcl,File file,String p_baseUrl)
    {
        String className=null;
        try{
            if(file.isFile()&&file.getAbsolutePath().endsWith(".class"))
            {
                // The class name is the file URL with the base URL cut from the front and the
                // suffix cut from the end: with base file:/app/classes/ and file
                // file:/app/classes/a/B.class it is a/B, then a.B. The base must therefore be the
                // exact prefix of each file URL, trailing slash included.
                className=file.toURL().toString().substring(p_baseUrl.length(),file.toURL().toString().length()-6);
                className = className.replace('/', '.');
                EJBcl.loadClass(className);    
            }
            if(file.isDirectory())
            {            
              File[] subFiles=file.listFiles();
              for(int i=0;i<subFiles.length;i++)
              {
                  loadOneByOne(EJBcl,subFiles[i],p_baseUrl);
              }
            }
         }
         catch(Throwable e){  
             // Errors are printed and swallowed at each node, so one failing class or unreadable
             // directory does not stop the rest of the walk.
             System.out.println("-----------------------------------------------------");
             System.out.println("Error when class loading"+
             " \n[AppPath]= " + p_baseUrl +
             "\n[ClassName]= " + className );
             System.out.println("-----------------------------------------------------");
         }      
    }

    //从jar中的manifest文件里找到相应的libraries,将其加入到classpath。
    /** 将某模块的lib中各个包加到EJBClassLoader的classPath里。 */
    private void resolveEJBLib(EJBClassLoader p_cl,String p_jf) throws Throwable
    {
        
        JarFile jf = new JarFile(p_jf); 
        Manifest ejbMf = jf.getManifest();
        
        // A jar without a manifest contributes no libraries.
        if (ejbMf == null) return;
        Attributes mainAttributes = ejbMf.getMainAttributes();
                                                       
        String ejbLib = mainAttributes.getValue(Attributes.Name.CLASS_PATH);
        if (ejbLib!=null)
        {
            // Class-Path holds whitespace-separated relative names; tokens not ending in .jar, and
            // jars not present under the application path, are skipped.
            StringTokenizer st = new StringTokenizer(ejbLib);
            //每个引用的jar包都先复制成一个临时文件，再加载该副本
            while (st.hasMoreTokens())
            {
                String tk = st.nextToken();
                
                if (tk.endsWith(".jar"))
                {
                    // Entries are resolved against the application path, not against the directory
                    // of the jar whose manifest lists them: with path /apps/x and token lib/a.jar,
                    // the source is /apps/x/lib/a.jar.
                    String from = m_app_path + File.separator + tk;
                    File f = new File(from);
                    if(!f.exists())
                        continue;
                    from = f.getAbsolutePath();
                    String moduleName = from.substring(from.lastIndexOf(File.separator) + 1);
                    // The copy is named tmp, then the first ten characters of a fresh ID, then the
                    // jar's file name, and is placed directly in the application path. Each
                    // resolution therefore makes a new copy, and only the copy is put on the class
                    // path.
                    String to = m_app_path + File.separator + "tmp" +
                                IDGenerator.newObjectId().toString().substring(0, 10) +
                                moduleName;
                    
                    FileUtil.copyFile(from, to,true);
                    File jarFile = new File(to);
                
                    if (jarFile.exists())
                    {
                        //为EJB ClassLoader增加扩展的jar包。
                        p_cl.addURL(jarFile.toURL());
                        // Loading the copy through loadPackage also resolves that copy's own
                        // manifest Class-Path, so references are followed transitively.
                        loadPackage(p_cl,new URL[]{jarFile.toURL()});
                       
                    }
                }
            }
        }
    }
    
    //公开父类的addURL方法，使同一包内的其它类能调用。
    public void addURL(URL url)
    {
        super.addURL(url);
    }
    
    protected void storeClass(String name,Class c)
    {
        classes.put(name,c);
    }

    protected Class findClass(String name) throws ClassNotFoundException
    {
        // A name already stored by a child is returned from the table before the URL search, so
        // this loader does not define that class a second time.
        if (classes.get(name) != null)
            return (Class) classes.get(name);
        else
            return super.findClass(name);
    }
    public void listClass()
    {
        Enumeration e = classes.keys();
        Object o;
        while (e.hasMoreElements())
        {
            o = e.nextElement();
            // Prints each stored name next to the loader that defined the stored class.
            System.out.println(o.toString() + "--" +
                               ( (Class) classes.get(o)).getClassLoader().
                               toString());

        }
    }
    //把一个模块的classpath加到appclassloader中
    public void addEJBClassPath(URL[] aurl)
    {
        for(int i=0;i<aurl.length;i++)
        {
            // Duplicate URLs, compared with URL.equals, are kept once, so the list order is the
            // order of first registration.
            if(!ejbClassPath.contains(aurl[i]))
                ejbClassPath.add(aurl[i]);
        }
    }
    //获取全部的classpath
    public URL[] getEJBClassPath()
    {
        // Returns a new array, so callers changing it do not affect the stored list.
        URL[] ret=new URL[ejbClassPath.size()];
        for(int i=0;i<ejbClassPath.size();i++)
        {
            ret[i]=(URL)ejbClassPath.get(i);
        }
            return ret;
    }

}
