/*
 * Creates an ApplicationInfo by reflection from a fixed implementation class name, loading that
 * class through ApplicationInfo's own class loader and calling its constructor that takes one
 * String.
 */
package pku.as.metadata;

import java.lang.reflect.Constructor;

public class MetaDataFacade {

  public static final String APP_INFO_IMPL_CLASS =
    "pku.as.metadata.impl.ApplicationInfoImpl";

  public static ApplicationInfo createApplicationInfo(String appPath){

    ApplicationInfo appInfo = null;
    ClassLoader clzloader = ApplicationInfo.class.getClassLoader();

    try {
        Class clz = clzloader.loadClass(APP_INFO_IMPL_CLASS);
        Constructor constructor = clz.getConstructor(new Class[]{
        String.class});
        appInfo = (ApplicationInfo) constructor.newInstance(appPath);
    }
    catch (Exception e) {
        // Any failure, such as a missing class, no String constructor or an exception thrown by
        // that constructor, is only printed, and null is returned, so callers must check for null.
        e.printStackTrace();
    }
    return appInfo;
  }
}
