package pku.as.cmp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class CMPGenerator {
  static Hashtable baseTypeMapToObject = new Hashtable();
  CMPBeanMetaData myMetaData;
  static Collection beanMetaDatas = new ArrayList();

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


}
