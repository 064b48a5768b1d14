/*
 * Per-module loader that delegates to its application loader first. It defines a class itself only
 * when the parent cannot find it, then publishes that class in the parent's table so sibling
 * loaders resolve the same Class object.
 */
package pku.as.utility;

import java.net.URL;
import java.net.URLClassLoader;

public class EJBClassLoader extends URLClassLoader
{
    private AppClassLoader parentCL;
    public AppClassLoader getParentCL()
    {
        return parentCL;
    }

    //公开父类的addURL方法，使同一包内的其它类能调用。
    public void addURL(URL url)
    {
        super.addURL(url);
    }

   public EJBClassLoader(URL[] urls,ClassLoader parentCL){
       super(urls,parentCL);
       // The parent must be an AppClassLoader or this cast throws; the constructor also registers
       // this loader's URLs with it.
       this.parentCL=(AppClassLoader)parentCL;
       this.parentCL.addEJBClassPath(urls);
   }

   public URL[] getURL(){
       return super.getURLs();
   }
   public synchronized Class loadClass(String paramString)
   throws ClassNotFoundException
   {
      return loadClass(paramString, false);
   }

   protected synchronized Class loadClass(String paramString, boolean paramBoolean)
       throws ClassNotFoundException {
       Class localClass = null;
       try {
           // 先由父类加载器加载；找不到时自己加载，并存入父类加载器
           localClass = parentCL.loadClass(paramString);
       } catch (ClassNotFoundException e1) {
           // If this loader cannot find the class either, the ClassNotFoundException propagates
           // and nothing is stored.
           localClass = findClass(paramString);
           parentCL.storeClass(paramString,localClass);    
      }
      return localClass;
   }

	public synchronized Class reloadClass(String className)
	     throws Exception
	 {
            String sName=className;
	     Class localClass = null;
            // Defines the class from this loader's URLs without asking the parent first, and
            // replaces the parent's stored entry with the result.
            localClass =super.findClass(sName);
            parentCL.storeClass(sName,localClass);
            
         return localClass;
	  }



}
