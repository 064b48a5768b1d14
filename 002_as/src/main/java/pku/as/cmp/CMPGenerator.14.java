package pku.as.cmp;
import java.util.Collection;
import java.util.Iterator;
import pku.as.metadata.DeploymentException;

import sun.rmi.rmic.IndentingWriter;

public class CMPGenerator {

  CMPBeanMetaData myMetaData;
  public String ejbJarSimpleName;
  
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

      Object[] oo3 = findS.paramOrder.toArray();
      Object[] oo2 = findS.parameters.toArray();

      String dbtype = (String) CMPBeanMetaData.jarName2DBType.get(ejbJarSimpleName);

      int sqlcolpos = 0;
      // paramOrder lists, for each SQL placeholder in turn, the 1-based index of the finder
      // parameter bound there. For example, [2,1] binds p2 at position 1 and p1 at position 2.
      for (int m1 = 0; m1 < oo3.length; m1++) {
        i = ( (Integer) oo3[m1]).intValue();
        String className = (String) oo2[i - 1];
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
                        CMP20Engine.typeTransfer(CMP20Engine.getBaseType(keyS.
                      type)) + "(" +
                        sqlcolpos + "," +
                        "((" + cmpg1.myMetaData.getPrimKeyClass() + ")" + "p" +
                        i + ".getPrimaryKey() )." +
                        CMP20Engine.getBaseType(keyS.type) + "Value() );");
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
          // With a single-field key, t_pp1 holds the only column. A wrapper key is rebuilt from
          // its primitive, e.g. a java.lang.Integer key gives "new
          // java.lang.Integer(t_pp1.intValue())".
          p.p(pkAssign);
          p.p("new " + myMetaData.getPrimKeyClass() + "(");
          String basetype = CMP20Engine.getBaseType(myMetaData.getPrimKeyClass());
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
}
