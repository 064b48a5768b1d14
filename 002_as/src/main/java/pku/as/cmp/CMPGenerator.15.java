package pku.as.cmp;

import java.util.Collection;
import java.util.Iterator;
import pku.as.metadata.DeploymentException;

import sun.rmi.rmic.IndentingWriter;

/**
 * Generates the source text of the ejbSelect methods for one CMP entity bean from myMetaData;
 * ejbJarSimpleName selects the database type used for date handling.
 */
public class CMPGenerator {
    CMPBeanMetaData myMetaData;
    public String ejbJarSimpleName;

    /**
     * Emits one public method per select query. The first branch returns values of a CMP field;
     * the second returns entity objects found by primary key. Each emitted pI() must be matched by
     * a pO() so the generated braces stay indented consistently.
     */
    private void generateEjbSelectMethod(IndentingWriter writer) throws Exception{
        CMPBeanMetaData.FindStru findstru=null;
        int i=0;
      // Every element must be a CMPBeanMetaData.SelectStru; the cast below fails on anything else.
      // An empty collection emits only the banner comment.
      Collection selectQueries = myMetaData.getselect_Query();
      writer.pln();
      writer.pln();
      writer.pln();
      writer.pln("/****************************************************/");
      writer.pln("//follow is ejbSelect methods");
      Iterator itAllSelectMethod=selectQueries.iterator();

      while(itAllSelectMethod.hasNext() ){

      CMPBeanMetaData.SelectStru selectstru =
                    (CMPBeanMetaData.SelectStru) itAllSelectMethod.next();

      writer.p("public ");
      writer.p(selectstru.returnType +" "); //returnType
      writer.p(selectstru.methodName); //methodName
      writer.p("(");
      // Parameters are named p1..pN in declaration order, and the binding code below refers to
      // them by that same index. For example, (String, int) gives p1 and p2.
      i = 1;
      for ( Iterator itp = selectstru.parameters.iterator();itp.hasNext(); )
      {
          writer.p( ( (String) itp.next()) + " p" + i);
          i++;
          if (itp.hasNext())
              writer.p(",");
      }
      writer.p(")");
        writer.pln();
      writer.pln(" throws FinderException ");
        writer.pln("{");
        writer.pI();
        writer.pln("PreparedStatement ps = null;");
        writer.pln("Connection conn = null;");
        writer.pln("ResultSet rs = null;");

      // A non-null resultCmpFieldName means the query returns a field value rather than a bean
      // reference.
      if ( selectstru.resultCmpFieldName != null) //is cmp field
      {
          
          String valueType = getFieldTypeByFieldName(selectstru.resultBeanName,selectstru.resultCmpFieldName);
          // The initializer keeps value definitely assigned for the "return value" emitted after
          // the try block, since rows assign it only inside the while loop.
          if (   valueType.equals("int")
              || valueType.equals("short")
              || valueType.equals("long")
              || valueType.equals("double")
              || valueType.equals("float")
              || valueType.equals("byte"))
          {
              // Numeric primitives start at a cast zero, which gives one form for byte, short,
              // int, long, float and double.
              writer.pln(valueType + " value = (" + valueType + ")0;");
          }
          else if ( valueType.equals("char") )
          {
              writer.pln(valueType + " value = '0';");
              
          }
          else if (valueType.equals("boolean") )
           {
              writer.pln(valueType + " value = false;");
           }

          else
         {
              // Any other type, wrappers and Object included, is treated as a reference and starts
              // at null.
              writer.pln(valueType + " value = null;");

         }
          

      }

      else//cmp field not exist
      {

          // The result bean must be known to getCMPBeanDataByBeanName; otherwise deployment stops
          // with the method, result bean and this bean named in the message.
          CMPGenerator resultCMPG = getCMPBeanDataByBeanName(selectstru.
              resultBeanName);
          if (resultCMPG == null) {
              throw new DeploymentException(selectstru.methodName
                                            + "\n--666666----" +
                                            selectstru.resultBeanName +
                                            "\n----333---33---" +
                                            myMetaData.getEjbName());
          }
   

      // The declared type of resultLocal follows result_type_mapping: the local interface for
      // "Local" and the remote interface for "Remote".
      if(selectstru.result_type_mapping.equals("Local")){
         writer.pln(resultCMPG.myMetaData.getLocalClass()+" resultLocal = null;");
      }
      if(selectstru.result_type_mapping.equals("Remote")){
           writer.pln(resultCMPG.myMetaData.getRemoteClass()+" resultLocal = null;");
      }
      }



     // The container is chosen by the suffix of the declared return type: ArrayList for
     // Collection, HashSet for Set, and Vector for Enumeration, because al.elements() is returned
     // later. Any other return type gets no al and is treated as a single result.
     if(selectstru.returnType.endsWith("Collection") ||
     selectstru.returnType.endsWith("Set") ||
     selectstru.returnType.endsWith("Enumeration") ){
     if(selectstru.returnType.endsWith("Collection")){
     writer.pln("ArrayList al = new ArrayList();");
     }else if(selectstru.returnType.endsWith("Set")){
     writer.pln("HashSet al = new HashSet();");
     }else if(selectstru.returnType.endsWith("Enumeration")){
     writer.pln("Vector al = new Vector();");
     }
     }


     writer.pln("try {");
     writer.pI();
     writer.pln("conn = getConnection();");

     i=0;
      if ( selectstru.resultCmpFieldName != null)
      {
          // The SQL is pasted into a Java string literal, so it must not contain unescaped double
          // quotes or line breaks.
          writer.pln("ps = conn.prepareStatement(\""+selectstru.sql+"\");");
          // Each paramOrder entry is the 1-based number of the method parameter that fills the
          // next placeholder. For example, [2,1] binds p2 to the first ? and p1 to the second.
          Object[] porders = selectstru.paramOrder.toArray();
          i=1;
          Object[] params = selectstru.parameters.toArray();
          int pii=0;
          for (int j = 0; j < porders.length; j++) 
          {
            int ii = ( (Integer) porders[j]).intValue();

            String s = (String) params[ii - 1];
            // pii is the JDBC placeholder position, advanced once per paramOrder entry.
            pii++;

            // Treated as an object: char, and every dotted type except String, Timestamp and
            // BigDecimal. Those three and the other primitives are passed straight to the matching
            // setter.
            if ( s.equals("char") ||
               (s.indexOf('.') != -1&&
                   !(s.equals("java.lang.String"))&&!(s.equals("java.sql.Timestamp"))&&!(s.equals("java.math.BigDecimal"))) )//is Obj
                 {    //java.math.BigDecimal is set directly like String and Timestamp
              if (s.equals("java.util.Date")||s.equals("java.sql.Date"))
              {
                  String jarSimpName = ejbJarSimpleName;
                  // jarName2DBType must map ejbJarSimpleName to a non-null type, because equals is
                  // called on the result.
                  String dbtype = (String) CMPBeanMetaData.jarName2DBType.get(
                      jarSimpName);
                  // For oracle the date is bound as a Timestamp built from a java.sql.Date copy.
                  // Other databases get the setter chosen by typeTransfer.
                  if (dbtype.equals("oracle"))
                  {
                writer.pln("java.sql.Date t_d" + ii + " = new java.sql.Date(p" +
                           ii + ".getTime());");
                writer.pln("ps.setTimestamp(" + pii + "," + "new Timestamp(t_d" + ii +".getTime()));");
                  }
                  else{
                      writer.pln("java.sql.Date t_d" + ii + " = new java.sql.Date(p" +
                               ii + ".getTime());");
                    writer.pln("ps.set" + CMP20Engine.typeTransfer(s) + "(" +
                               pii + ","+"t_d"+ii+");");
                  }
              }
              else{
                  // A non-null base type names the primitive that the wrapper unwraps to through
                  // its xxxValue() method.
                  String baseType=CMP20Engine.getBaseType(s);
                  if (baseType!=null) {
                      writer.pln("ps.set"+CMP20Engine.typeTransfer(s)+"("+pii+","+"p"+ii +"."+baseType+"Value());");
                  }else if (s.equals("java.lang.Character")) {
                      // Character and char are bound as one-character strings.
                      writer.pln("ps.setString("+pii+","+"p"+ii +".toString());");
                  } else if (s.equals("char")) {
                      writer.pln("ps.setString("+pii+","+"(new Character(p"+ii +")).toString());");
                  }
                  else{

                  // Object cannot be mapped to a bean, so it is rejected before the bean lookup.
                  if (s.equals("java.lang.Object")) {
                      throw new DeploymentException(myMetaData.getEjbName()+
                          " error in \""+selectstru.ejb_query+
                          "\" ,java.lang.Object can not serve as parameter.");
                  }


                  // Any remaining parameter type must be a local or a remote interface of a known
                  // bean; the local interface is tried first.
                  CMPGenerator paramCMPG = getCMPBeanDataFromLocalClassName(s);
                  if (paramCMPG == null) {
                      paramCMPG = getCMPBeanDataFromRemoteClassName(s);
                  }
                  if (paramCMPG == null) {
                      throw new DeploymentException("No this EJBQL param type:" +
                          s);

                  }
                  // A bean parameter is bound through the fields of its primary key, one setter
                  // per key field.
                  Collection keyStrus = paramCMPG.myMetaData.getKeyFields();
                  for (Iterator it1 = keyStrus.iterator(); it1.hasNext(); ) {
                      CMPBeanMetaData.KeyStru ks = (CMPBeanMetaData.KeyStru) it1.
                          next();
                      //map the key field
                      if (paramCMPG.myMetaData.isCompoundKey) {
                          //the primary key class is compound primary key;
                          //read the key field from the primary key object
                          writer.pln("ps.set" +
                                     CMP20Engine.typeTransfer(ks.type) + "(" +
                                     pii + "," +
                                     "((" +
                                     paramCMPG.myMetaData.getPrimKeyClass() +
                                     ")" + "p" + ii + ".getPrimaryKey() )." +
                                     ks.name + ");");

                      }
                      else {
                          // A single-field key of one of these types is bound as the cast primary
                          // key itself.
                          if (ks.type.equals("java.lang.String")||ks.type.equals("java.sql.Timestamp")||ks.type.equals("java.sql.Date"))//is String
                          {
                              writer.pln("ps.set" +
                                         CMP20Engine.typeTransfer(ks.type) +
                                         "(" + pii + "," + "(" +
                                         paramCMPG.myMetaData.getPrimKeyClass() +
                                         ")" + "p" + ii + ".getPrimaryKey() " +
                                         ");");
                          }
                          else{
                              // A java.util.Date key is converted to java.sql.Date before it is
                              // bound.
                              if(ks.type.equals("java.util.Date")){
                                                    writer.pln("ps.set" +
                                          CMP20Engine.typeTransfer(ks.type) + "(" +
                                          pii + "," + "new java.sql.Date( ((" +
                                          paramCMPG.myMetaData.getPrimKeyClass() +
                                          ")" + "(p" + ii + ".getPrimaryKey())).getTime() ) " +
                                          ");");
                              }
                              else{
                                // Any other single key is taken to be a wrapper and unwrapped to
                                // its primitive.
                                String baseKS_Type = CMP20Engine.
                                      getBaseType(ks.type);
                                writer.pln("ps.set" + CMP20Engine.typeTransfer(baseKS_Type) + "(" +
                                      pii + "," + "((" +
                                      paramCMPG.myMetaData.getPrimKeyClass() +
                                      ")" + "p" + ii + ".getPrimaryKey() )." +
                                      baseKS_Type + "Value() " +
                                      ");");
                              }
                          }
                      }
                      pii++;
                  }
                  writer.pln();
                  }
              }
         }else {

        writer.pln("ps.set"+CMP20Engine.typeTransfer(s)+"("+pii+","+"p"+ii +");");
                 } //not object

      }//for

        writer.pln("rs = ps.executeQuery();");
            // Any return type other than Collection, Set or Enumeration expects exactly one row;
            // ii counts the rows.
            if(!(selectstru.returnType.endsWith("Collection") ||
               selectstru.returnType.endsWith("Set") ||
               selectstru.returnType.endsWith("Enumeration")) ){
          //single value: exactly one record must be found
          String valueType = getFieldTypeByFieldName(
                  selectstru.resultBeanName, selectstru.resultCmpFieldName);
          //use result field get method ,return the field result
          String baseType = CMP20Engine.getBaseType(valueType);
          writer.pln();
          writer.pln("int ii=0;");
          writer.pln("while(rs.next())");
          writer.pln("{");
          writer.pI();
          writer.pln("ii++;");
          // Wrapper field types are read through the primitive getter and then boxed. For example,
          // Integer becomes new Integer(rs.getInt(1)).
          if (baseType != null) //wrapper of numeric type
              {
             writer.p("value = new "+ valueType + "(rs.get");
             writer.p(CMP20Engine.typeTransfer(baseType)+"(1");
             writer.p("));");
          }
          else { //not numeric cmp field
              String jarSimpName = ejbJarSimpleName;
              String dbtype = (String) CMPBeanMetaData.jarName2DBType.get(
                      jarSimpName);
	    	// On oracle, date fields are read as a Timestamp and rebuilt through getTime(), which
	    	// mirrors the Timestamp binding above.
	    	if (dbtype.equals("oracle")
	    			&&(valueType.equals("java.util.Date")
	    					||valueType.equals("java.sql.Date")))
	    	{
	  	      writer.p ( "value = new "+ valueType +"((rs.getTimestamp(1)).getTime());");		  						
	    	}
	    	else if (valueType.equals("char"))
	    	{
		           // char fields are read as a string and take its first character; an empty or
		           // null column fails at this point.
		           writer.pln("value = rs.getString(1).charAt(0);");
	    	}
	    	else if (valueType.equals("java.lang.Character"))
	    	{
		           writer.pln("value = new Character((rs.getString(1)).charAt(0));");
	    	}
	    	else if (valueType.equals("java.lang.Object"))
	    	{
		           // Object fields are read from the first column through
		           // CMP20Engine.getBlobResultObject.
		           writer.pln("value = CMP20Engine.getBlobResultObject(rs,1);");
	    	}
              else {
                  writer.p ("value = rs.get");
                  writer.p(CMP20Engine.typeTransfer(valueType)+"(1");
                  writer.p(");");
              }

          } //not numeric cmp field

          writer.pln();
          writer.pO();
          writer.pln("}");
          // Zero rows raises ObjectNotFoundException and more than one row raises FinderException.
          // Both throws sit inside the try block emitted above.
          writer.pln("if(ii==0)");
	  writer.pI();
          writer.pln("throw new ObjectNotFoundException(\"no results found in method "+selectstru.methodName+"\");");
	  writer.pO();
          writer.pln("if(ii>1)");
	  writer.pI();
          writer.pln("throw new FinderException(\"more than 1 records  found in method "+selectstru.methodName+"\");" );
          writer.pO();
          writer.pln("}");
          writer.pln("catch(Exception e)");
          writer.pln("{");
          writer.pI();
          writer.pln("throw new FinderException(e.toString());");
          writer.pO();
          writer.pln("}");
          // The cleanup closes rs, then ps, then conn. A SQLException from close is printed and
          // not rethrown, so it cannot hide the result or the FinderException.
          writer.pln("finally{");
          writer.pI();
          writer.pln("try{");
          writer.pI();
          writer.pln("if(rs!=null)");
          writer.pI();
          writer.pln("{rs.close();\trs = null;}");
          writer.pO();
          writer.pln("if(ps!=null)");
          writer.pI();
          writer.pln("{ps.close();\tps = null;}");
          writer.pO();
          writer.pln("if(conn!=null)");
          writer.pI();
          writer.pln("{conn.close();\tconn = null;}");
          writer.pO();
          writer.pO();
          writer.pln("}catch(java.sql.SQLException se){");
          writer.pI();
          writer.pln("se.printStackTrace();");
          writer.pO();
          writer.pln("}");
          writer.pO();
          writer.pln("}//finally");
          writer.pO();
          writer.pln("return value;");
          writer.pO();
          writer.pln("}");
          writer.pln();
          
        }
        else {
            writer.pln();
            // Each row adds column 1, converted the same way as in the single-value case, to al.
            writer.pln("while(rs.next())");
            writer.pln("{");
            writer.pI();

          String valueType = getFieldTypeByFieldName(
                  selectstru.resultBeanName, selectstru.resultCmpFieldName);
          //use result field get method ,return the field result
          String baseType = CMP20Engine.getBaseType(valueType);
          if (baseType != null) //wrapper of numeric type
              {
             writer.p("value = new "+ valueType + "(rs.get");
             writer.p(CMP20Engine.typeTransfer(baseType)+"(1");
             writer.p("));");
          }
          else { //not numeric cmp field
              String jarSimpName = ejbJarSimpleName;
              String dbtype = (String) CMPBeanMetaData.jarName2DBType.get(
                      jarSimpName);
	    	if (dbtype.equals("oracle")
	    			&&(valueType.equals("java.util.Date")
	    					||valueType.equals("java.sql.Date")))
	    	{
	  	      writer.p ( "value = new "+ valueType +"((rs.getTimestamp(1)).getTime());");		  						
	    	}
	    	else if (valueType.equals("char"))
	    	{
		           writer.pln("value = rs.getString(1).charAt(0);");
	    	}
	    	else if (valueType.equals("java.lang.Character"))
	    	{
		           writer.pln("value = new Character((rs.getString(1)).charAt(0));");
	    	}
	    	else if (valueType.equals("java.lang.Object"))
	    	{
		           writer.pln("value = CMP20Engine.getBlobResultObject(rs,1);");
	    	}
              else {
                  writer.p ("value = rs.get");
                  writer.p(CMP20Engine.typeTransfer(valueType)+"(1");
                  writer.p(");");
              }

          } //not numeric cmp field
                            
          writer.pln();
          writer.pln("al.add(value);");
          writer.pO();
          writer.pln("}");
          writer.pln("}");
          writer.pln("catch(Exception e)");
          writer.pln("{");
          writer.pI();
          writer.pln("throw new FinderException(e.toString());");
          writer.pO();
          writer.pln("}");
          writer.pln("finally{");
          writer.pI();
          writer.pln("try{");
          writer.pI();
          writer.pln("if(rs!=null)");
          writer.pI();
          writer.pln("{rs.close();\trs = null;}");
          writer.pO();
          writer.pln("if(ps!=null)");
          writer.pI();
          writer.pln("{ps.close();\tps = null;}");
          writer.pO();
          writer.pln("if(conn!=null)");
          writer.pI();
          writer.pln("{conn.close();\tconn = null;}");
          writer.pO();
          writer.pO();
          writer.pln("}catch(java.sql.SQLException se){");
          writer.pI();
          writer.pln("se.printStackTrace();");
          writer.pO();
          writer.pln("}");
          writer.pO();
          writer.pln("}//finally");
          writer.pO();

          // Collection and Set return al directly. Enumeration returns a view of the Vector's
          // elements.
          if(selectstru.returnType.endsWith("Collection") || selectstru.returnType.endsWith("Set") ){
              writer.pln("return al;");
          }
          if(selectstru.returnType.endsWith("Enumeration") ){
              writer.pln("return al.elements();");
          }
          writer.pO();
          writer.pln("}");
          writer.pln();
        }
        
     
      }            else
     {   CMPGenerator resultCMPG = getCMPBeanDataByBeanName(selectstru.
         resultBeanName);

        String resultEJBRefName = "";
        boolean isSelf =false;

            try{
                        myMetaData.getEJBRefs().iterator();

                        // A query whose result is this bean itself reaches its home through the
                        // entity context instead of JNDI.
                        if( resultCMPG.myMetaData.getEjbName().equals(myMetaData.getEjbName()))
                        {
                                isSelf=true;
                        }

                    // These JNDI checks throw into the local catch, which only prints the
                    // exception, so generation continues with a null JNDI name.
                    if(resultCMPG.myMetaData.localJNDIName==null &&
                       selectstru.result_type_mapping.equals("Local") &&!isSelf
                       ) {
                          throw new Exception(
                            "bean that ejbSelect will find  has no local jndi. ---" +
                            selectstru.methodName);

                    }
                    if(resultCMPG.myMetaData.JNDIName==null &&
                       selectstru.result_type_mapping.equals("Remote") && !isSelf
                       ) {
                          throw new Exception(
                            "bean that ejbSelect will find  has no jndi. ---" +
                            selectstru.methodName);

                    }
           }catch(Exception _e_xx){_e_xx.printStackTrace();}

                    if(!isSelf){
                    if(selectstru.result_type_mapping.equals("Local")){

                  // The local home comes back from the lookup as a plain cast.
                  writer.pln("Context local_ctx = new InitialContext();");
                  //write get local home interface code
                        writer.p("Object obj = local_ctx.lookup(");
                        writer.p("\"" + resultCMPG.myMetaData.localJNDIName +
                                 "\");");
                        writer.pln();
                        writer.pln(resultCMPG.myMetaData.getLocalHomeClass() +
                                 " resultLocalHome = (" +
                                 resultCMPG.myMetaData.getLocalHomeClass() + ")obj;");
                        writer.pln();
                        writer.pln();
                    }
                 if(selectstru.result_type_mapping.equals("Remote")){

                 writer.pln("Context local_ctx = new InitialContext();");
                 //write get remote home interface code
                       writer.p("Object obj = local_ctx.lookup(");
                       writer.p("\"" + resultCMPG.myMetaData.JNDIName +
                                "\");");
                       writer.pln();
                       // A remote home reference from JNDI must pass through
                       // PortableRemoteObject.narrow before the cast. Both branches name it
                       // resultLocalHome so that the later findByPrimaryKey line stays the same.
                       writer.pln(resultCMPG.myMetaData.getHomeClass() +
                                " resultLocalHome = (" +
                       resultCMPG.myMetaData.getHomeClass() +")PortableRemoteObject.narrow(obj,"+resultCMPG.myMetaData.getHomeClass()+".class);");
                                			       writer.pln();
                       writer.pln();
                    }

                    }
                    else{
                  // For a self-reference the home comes from the generated "<context>_cmp" object,
                  // cast to this bean's local home class.
                  writer.pln(myMetaData.getLocalHomeClass() +
                                 " resultLocalHome = (" +
                                 myMetaData.getLocalHomeClass() + ")"+
                                 myMetaData.getEntityEJBContext()+"_cmp.getEJBLocalHome();");
                                  writer.pln();


                    }

      writer.pln("ps = conn.prepareStatement(\""+selectstru.sql+"\");");
      //set value to sql "?, map the parameter order
      Object[] porders=selectstru.paramOrder.toArray();
      i=1;
      // Parameters are taken in declaration order (i is 1-based), and paramOrder is searched for
      // each one. A parameter referred to by several placeholders is bound once at each position.
      for ( Iterator it = selectstru.parameters.iterator(); it.hasNext(); ) 
	  {
              String s = (String) it.next();
              int pii=0;//真正set的值的位置,可能要多个   
	      for (int j = 0; j < porders.length; j++) 
	      {
                  int xx = ( (Integer) porders[j]).intValue();
                  // The placeholder position is the index of the matching paramOrder entry plus
                  // one. For example, with [2,1] p1 is bound at position 2.
                  if (xx == i) {
                      pii = j + 1;
                      String baseType = CMP20Engine.getBaseType(s);
                      // Unlike the field branch, BigDecimal falls into the object path here and is
                      // unwrapped only if getBaseType gives it a base type.
                      if (s.indexOf('.') != -1
                              && !(s.equals("java.lang.String")) && !(s.equals("java.sql.Timestamp")))//is Obj  
                      {
                          if (baseType != null) {
                              writer.pln("ps.set" + CMP20Engine.typeTransfer(baseType) + "(" + pii + ","
                                         + "p" + i + "." + baseType + "Value());");
                          } else if (s.equals("java.util.Date")||s.equals("java.sql.Date")) {
				    	String jarSimpName = ejbJarSimpleName;
				    	String dbtype = (String) CMPBeanMetaData.jarName2DBType.get(jarSimpName);
				    	if (dbtype.equals("oracle")) {
					  writer.pln ("java.sql.Date t_d" + i + " = new java.sql.Date(p" + i + ".getTime());");
					  writer.pln("ps.setTimestamp("+pii+","+"new Timestamp(t_d"+i+".getTime()));");
				    	} else {
					  writer.pln ("java.sql.Date t_d" + i + " = new java.sql.Date(p" + i + ".getTime());");
					 writer.pln("ps.set" + CMP20Engine.typeTransfer(s) + "(" + pii + ","+"t_d"+i+");");
				    	}
                          } else {
                              // A bean-typed parameter must be a local or a remote interface of a
                              // known bean; otherwise deployment stops.
                              CMPGenerator paramCMPG = getCMPBeanDataFromLocalClassName(s);
                              if (paramCMPG == null) {
                                  paramCMPG = getCMPBeanDataFromRemoteClassName(s);
                              }
                              if (paramCMPG == null) {
                                  throw new DeploymentException(
                                          "param not suppor now : " + selectstru.methodName + " in " + myMetaData.getEjbName());
                              }
                              Collection keyStrus = paramCMPG.myMetaData.getKeyFields();
                              for (Iterator it1 = keyStrus.iterator(); it1.hasNext();) {
                                  CMPBeanMetaData.KeyStru ks = (CMPBeanMetaData.KeyStru) it1.
                                          next();
                                                           //map the key field
                                  if (paramCMPG.myMetaData.isCompoundKey) {
                                      //the primary key class is compound primary key;
                                      //read the key field from the primary key object
                                      writer.pln("ps.set" + CMP20Engine.typeTransfer(ks.type) + "(" + pii + "," +
                                                 "((" + paramCMPG.myMetaData.getPrimKeyClass() + ")" + "p" + i +
                                                 ".getPrimaryKey() )." + ks.name +				   				       ");");                              }
                                  else {
                                      if (ks.type.equals("java.lang.String")||ks.type.equals("java.sql.Timestamp")||ks.type.equals("java.sql.Date"))//is String
                                      {
                                          writer.pln("ps.set" + CMP20Engine.typeTransfer(ks.type) + "(" + pii + "," +
                                                                             "(" + paramCMPG.myMetaData.getPrimKeyClass() + ")" + "p" + i +
                                                                             ".getPrimaryKey() " +
                                                                             ");");
                                      }
                                      else {
                                          if(ks.type.equals("java.util.Date")){
                                                                                writer.pln("ps.set" +
                                                      CMP20Engine.typeTransfer(ks.type) + "(" +
                                                      pii + "," + "new java.sql.Date( ((" +
                                                      paramCMPG.myMetaData.getPrimKeyClass() +
                                                      ")" + "(p" + i + ".getPrimaryKey())).getTime() ) " +
                                                      ");");
                                          }
                                          else{
                                        String baseKS_Type =
                                                CMP20Engine.getBaseType(ks.type);
                                        writer.pln("ps.set" +
                                                   CMP20Engine.typeTransfer(
                                                baseKS_Type) + "(" +
                                                   pii + "," + "((" +
                                                   paramCMPG.myMetaData.
                                                   getPrimKeyClass() +
                                                   ")" + "p" + i +
                                                   ".getPrimaryKey() )." +
                                                   baseKS_Type + "Value() " +
                                                   ");");
                                          }
                                      }
                                  }
                              }
                              writer.pln();
                          }
                      } else {
                          // Primitives, String and Timestamp are bound directly.
                          writer.pln("ps.set" + CMP20Engine.typeTransfer(s) + "(" + pii + "," + "p" + i + ");");
                      }
                  }              
	      } 
		  i++;
	  }//for   

      writer.pln("rs = ps.executeQuery();");

       if(!(selectstru.returnType.endsWith("Collection") ||
          selectstru.returnType.endsWith("Set") ||
          selectstru.returnType.endsWith("Enumeration")) ){

          writer.pln();
          // Only the first row is used; the key columns are read from it by their database names.
          writer.pln("rs.next();");

      i=1;
      // Key fields are read into value1..valueN in getKeyFields order, and the primary key
      // constructor receives them in that same order.
      for (Iterator it=resultCMPG.myMetaData.getKeyFields().iterator();it.hasNext();) {
        CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru)it.next();
        String baseKeyType=CMP20Engine.getBaseType(keyField.type);
        // Non-wrapper key types are read with their own getter. Wrapper types are read as a
        // primitive and then boxed.
        if(baseKeyType==null){
                writer.p(keyField.type+" value"+i + " = rs.get");
                writer.p(CMP20Engine.typeTransfer(keyField.type)+"(\"");
                writer.p(keyField.dbname+"\");");

         }else{
                writer.p(keyField.type+" value"+i + " = "+"new "+keyField.type+"(rs.get");
                writer.p(CMP20Engine.typeTransfer(baseKeyType)+"(\"");
                writer.p(keyField.dbname+"\"));");
            }
         i++;
      }
      writer.pln();
      writer.p(resultCMPG.myMetaData.getPrimKeyClass() + " resultPK = new ");
      writer.p(resultCMPG.myMetaData.getPrimKeyClass()+"(");
      String baseTypeOfKeyClass=CMP20Engine.getBaseType(resultCMPG.myMetaData.getPrimKeyClass());
      // A Date primary key is constructed from the millisecond value of value1.
      if(resultCMPG.myMetaData.getPrimKeyClass().equals("java.util.Date")||resultCMPG.myMetaData.getPrimKeyClass().equals("java.sql.Date")){
                        writer.p("value1.getTime()");
      }
      else{
          // A key class with no base type is built from all key values, so for a compound key its
          // constructor must take them in key field order.
          if(baseTypeOfKeyClass==null ){
                      i=1;
                      for (Iterator it=resultCMPG.myMetaData.getKeyFields().iterator();it.hasNext();) {
                        CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru)it.next();
                        writer.p("value"+i);
                        if(it.hasNext() ){writer.p(",");}
                        i++;
                      }
          }else{
              // A wrapper primary key is built from the unwrapped single key value.
              writer.p("value1."+baseTypeOfKeyClass+"Value()");
          }
      
      }
      writer.p(");");
      writer.pln();
      // The row supplies only the key; the bean itself comes from the result home's
      // findByPrimaryKey.
      writer.pln("resultLocal = resultLocalHome.findByPrimaryKey(resultPK);");
      
      writer.pln("}");
          writer.pln("catch(Exception e)");
          writer.pln("{");
          writer.pI();
          writer.pln("throw new FinderException(e.toString());");
         writer.pO();
          writer.pln("}");
          writer.pln("finally{");
          writer.pI();
          writer.pln("try{");
          writer.pI();
          writer.pln("if(rs!=null)");
          writer.pI();
          writer.pln("{rs.close();\trs = null;}");
          writer.pO();
          writer.pln("if(ps!=null)");
          writer.pI();
          writer.pln("{ps.close();\tps = null;}");
          writer.pO();
          writer.pln("if(conn!=null)");
          writer.pI();
          writer.pln("{conn.close();\tconn = null;}");
          writer.pO();
          writer.pO();
          writer.pln("}catch(java.sql.SQLException se){");
          writer.pI();
          writer.pln("se.printStackTrace();");
          writer.pO();
          writer.pln("}");
         writer.pO();
          writer.pln("}//finally");
         writer.pO();
          // Returns the local or remote reference chosen above.
          writer.pln("return resultLocal;");
	  writer.pO();
         writer.pln("}");
          writer.pln();

                  
      }
      else {
      
          
      
                  writer.pln();
                  // For collection results each row's key is turned into a bean through
                  // findByPrimaryKey and added to al, so one lookup is made per row.
                  writer.pln("while(rs.next())");
                  writer.pln("{");
                  writer.pI();


                  i=1;
                  for (Iterator it=resultCMPG.myMetaData.getKeyFields().iterator();it.hasNext();) {
                    CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru)it.next();
                    String baseKeyType=CMP20Engine.getBaseType(keyField.type);
                    if(baseKeyType==null){
                            writer.p(keyField.type+" value"+i + " = rs.get");
                            writer.p(CMP20Engine.typeTransfer(keyField.type)+"(\"");
                            writer.p(keyField.dbname+"\");");

                     }else{
                            writer.p(keyField.type+" value"+i + " = "+"new "+keyField.type+"(rs.get");
                            writer.p(CMP20Engine.typeTransfer(baseKeyType)+"(\"");
                            writer.p(keyField.dbname+"\"));");
                        }
                     i++;
                  }
                  writer.pln();

                  writer.p(resultCMPG.myMetaData.getPrimKeyClass() + " resultPK = new ");
                  writer.p(resultCMPG.myMetaData.getPrimKeyClass()+"(");
                  String baseTypeOfKeyClass=CMP20Engine.getBaseType(resultCMPG.myMetaData.getPrimKeyClass());
                  if(resultCMPG.myMetaData.getPrimKeyClass().equals("java.util.Date")||resultCMPG.myMetaData.getPrimKeyClass().equals("java.sql.Date")  ){
                                    writer.p("value1.getTime()");
                  }
                  else{
                      if(baseTypeOfKeyClass==null ){
                                          i=1;
                                          for (Iterator it=resultCMPG.myMetaData.getKeyFields().iterator();it.hasNext();) {
                                            CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru)it.next();
                                            writer.p("value"+i);
                                            if(it.hasNext() ){writer.p(",");}
                                            i++;
                                          }
                      }else{
                          writer.p("value1."+baseTypeOfKeyClass+"Value()");
                      }
                  
                  }
                  writer.p(");");
                  writer.pln();
                  writer.pln("resultLocal = resultLocalHome.findByPrimaryKey(resultPK);");
                  writer.pln("al.add(resultLocal);");
                  writer.pO();
                  writer.pln("}");
                  writer.pln("}");
                  writer.pln("catch(Exception e)");
                  writer.pln("{");
                  writer.pI();
                  writer.pln("throw new FinderException(e.toString());");
                 writer.pO();
                  writer.pln("}");
                  writer.pln("finally{");
                  writer.pI();
                  writer.pln("try{");
                  writer.pI();
                  writer.pln("if(rs!=null)");
                  writer.pI();
                  writer.pln("{rs.close();\trs = null;}");
                  writer.pO();
                  writer.pln("if(ps!=null)");
                  writer.pI();
                  writer.pln("{ps.close();\tps = null;}");
                  writer.pO();
                  writer.pln("if(conn!=null)");
                  writer.pI();
                  writer.pln("{conn.close();\tconn = null;}");
                  writer.pO();
                  writer.pO();
                  writer.pln("}catch(java.sql.SQLException se){");
                  writer.pI();
                  writer.pln("se.printStackTrace();");
                  writer.pO();
                  writer.pln("}");
                 writer.pO();
                  writer.pln("}//finally");
                 writer.pO();
                  
                  if(selectstru.returnType.endsWith("Collection") || selectstru.returnType.endsWith("Set") ){
                      writer.pln("return al;");
                  }
                  if(selectstru.returnType.endsWith("Enumeration") ){
                      writer.pln("return al.elements();");
                  }
                
				  writer.pO();
                 writer.pln("}");
                  writer.pln();
        } 
      }
     }
        
    }
    
}
