package pku.as.cmp;

import java.io.IOException;
import java.util.Iterator;
import pku.as.metadata.DeploymentException;

import sun.rmi.rmic.IndentingWriter;

public class CMPGenerator
{
    CMPBeanMetaData myMetaData;
    public String ejbJarSimpleName;

    private void generateEjbStoreRow(IndentingWriter p) 
    throws IOException 
    {
        p.pln();
        p.pln("private void storeRow() throws SQLException {") ;
        p.pI();

        //1.get primary key
        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() +")"+
              myMetaData.getEntityEJBContext()+"_cmp.getPrimaryKey();");

        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("try {") ;
        p.pI();
		//2. get connection
        p.pln("conn = getConnection();");

        //3. get statement
        p.p("ps = conn.prepareStatement(");

        // The SET clause is written as "col = ?" pairs joined by commas, in the order of
        // getCMPFields(). The setter loop below walks the same list, so the placeholders and the
        // ps.set calls line up one to one.
        p.p ( "\"update " + myMetaData.getTableName() + " set ");

        //write fields
        java.util.List tempAllField = myMetaData.getCMPFields();
        for (java.util.Iterator iterAllField = tempAllField.iterator() ; iterAllField.hasNext() ;){
            CMPBeanMetaData.CmpStru field = (CMPBeanMetaData.CmpStru)iterAllField.next();
            p.p(field.dbName +" = ?");

            if ( iterAllField.hasNext() ){

                p.p(",");
            }
        }
        p.p(" where ");

        //write primkeys
        java.util.List tempAllKeyField = myMetaData.getKeyFields();
        for (java.util.Iterator iterAllField = tempAllKeyField.iterator() ; iterAllField.hasNext() ;){
            CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru)iterAllField.next();
            p.p(keyField.dbname +" = ?");
            if ( iterAllField.hasNext() ){
                p.p(" and ");
            }
        }

        p.p("\");" ) ;
        p.pln();
        // Parameter indexes are 1-based. Each CMP field takes one slot, and the key parameters
        // continue from where the fields stop. For example, 3 CMP fields use slots 1 to 3, and the
        // first key value goes into slot 4.
        int i = 1;

       // dbType is only read for fields that have no base type. A jar with no entry in
       // jarName2DBType therefore fails only when such a field is reached.
       String dbType = (String)CMPBeanMetaData.jarName2DBType.get(ejbJarSimpleName);
       //set column values
       java.util.List tempAllField1 = myMetaData.getCMPFields();
       for (java.util.Iterator iterAllField = tempAllField1.iterator() ; iterAllField.hasNext() ;){
           CMPBeanMetaData.CmpStru field = (CMPBeanMetaData.CmpStru)iterAllField.next();

           // if the field is a base type
           String baseType = CMP20Engine.getBaseType(field.type);

            // A nullable wrapper field is unboxed by appending "Value()" to the base type name, so
            // that name must match an unboxing method on the field's type. A null value is bound
            // with setNull, using the SQL type mapped from the field's Java type.
            if (baseType != null){
                p.pln("if(this." + field.name + "!=null)");
                p.pI();
                p.pln("{");

                p.pln("ps.set" +CMP20Engine.typeTransfer(baseType) +"("+i+","+"this."+field.name+"."+
                        baseType+"Value());");

                p.pln("}");
                p.pO();
                p.pln("else");
                p.pI();
                p.pln("{");
                p.pln("ps.setNull("+i+","+
                   CMP20Engine.objectTpyeMapToSQLType.get(field.type)+");");
                p.pln("}");
                p.pO();
            }
            else if (
                    (dbType.equals("oracle") ||
                    dbType.equals("sqlserver") ||
                    dbType.equals("mysql") ||
                    dbType.equals("db2") ||
                    dbType.equals("postgresql") )
                    &&
                    (field.type.equals("java.util.Date") || field.type.equals("java.sql.Date"))
                )
            {// date fields on these databases are written as timestamps
                    // Both java.util.Date and java.sql.Date are bound as a Timestamp built from
                    // getTime(), so the time of day is kept. On any other dbType, date fields fall
                    // through to the generic object branch below.
                    p.pln("if(this."+field.name+"!=null)");
                    p.pI();
                    p.pln("ps.setTimestamp("+i+","+"new Timestamp(this."+field.name +".getTime()));");
                    p.pO();

                    p.pln("else");
                    p.pI();
                    p.pln("ps.setNull("+i+","+
                           "java.sql.Types.TIMESTAMP);");
                    p.pO();
            }else if(field.type.indexOf('.') != -1)
            { //"bytes" and all other objects
                p.pln("if(this."+field.name+"!=null)");
                p.pln("{");
                p.pI();

                if (field.type.equals("java.lang.Character"))
                {
                    p.pln("ps.setString("+i+","+"this."+field.name+");");
                }
                else if( field.type.equals("java.lang.Object") )
                {
                    // java.lang.Object fields go through the engine helper as a BLOB rather than
                    // through a typed setter.
                    p.pln("CMP20Engine.setBlobParameter(ps,"+i+",java.sql.Types.BLOB,this."+field.name+");");
                }
                else{
                    p.pln("ps.set" +CMP20Engine.typeTransfer(field.type) +"("+i+","+"this."+field.name+");");
                }
                
                p.pO();
                p.pln("}");
                p.pln("else");
                p.pln("{");
                p.pI();
                p.pln("ps.setNull("+i+","+
                           CMP20Engine.objectTpyeMapToSQLType.get(field.type)+");");

                p.pO();
                p.pln("}");
            } else{
                if (field.type.equals("char")) {
                    p.pln("ps.setString(" + i + "," + "this." + field.name + ");");
                }
                else {
                    p.pln("ps.set" +CMP20Engine.typeTransfer(field.type) +"("+i+","+"this."+field.name+");");
                }
            }

            // Incremented once per field, whichever branch ran, so the index stays in step with
            // the "?" placeholders in the SET clause.
            i++;
        }
        
        p.pln();
        // Key values are bound after all CMP fields because the WHERE clause follows the SET
        // clause in the statement text.
        writeSetPKParameters(p, i);

        p.pln("int i = ps.executeUpdate();");
        // An update that matches no row counts as a failed store. The catch below also catches
        // this exception and rethrows it with a "storeRow : " prefix.
        p.pln("if(i == 0)");
        p.pI();
        p.pln("throw new EJBException(\"Storing row failed.! \" );");
        p.pO();
        // Two outdents: the first closes the if body, the second closes the try block opened at
        // the start of the method. Every pI needs a matching pO, or all later generated lines keep
        // the extra indent.
        p.pO();
        p.pln("}");

        p.pln("catch (Exception ex){");
        p.pI();
        p.pln("throw new EJBException(\"storeRow : \" + ex.getMessage());");
        p.pO();

        p.pln("}");

        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        // The statement is closed before the connection. A failure while closing is printed and
        // not thrown, so it never replaces the exception from the try.
        p.pln("if(ps!=null)");
        p.pI();
        p.pln("{ps.close();\tps = null;}");
        p.pO();
        p.pln("if(conn!=null)");
        p.pI();
        p.pln("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}//finally");

        p.pO();
        p.pln("}");

        p.pln();

    }

    //write "ejbLoad" method
    private void generateEjbLoad(IndentingWriter p)
      throws IOException {
	p.pln();
	p.pln("public void ejbLoad() {");
        p.pI();

        p.pln("super.ejbLoad();");
        p.pln("try{");
        p.pI();
        // Key fields are assigned before loadRow runs, since the row is looked up by key.
        p.pln("assignPKFields();");
        p.pln("loadRow();");
        p.pln("this.cmp_isInserted = true;");
        java.util.List tempAllField = myMetaData.getCMPFields();
        for (java.util.Iterator iterAllField = tempAllField.iterator() ; iterAllField.hasNext() ;){
             CMPBeanMetaData.CmpStru field = (CMPBeanMetaData.CmpStru)iterAllField.next();
             // Key fields and plain CMP fields use different flag names: cmp_pk_b<Name> for keys
             // and cmpTagFor<Name> for the rest. The name comes from upperFirstLetter, so it must
             // match the fields generated elsewhere.
             if (getKeyStruByFieldName(field.name) != null) {
                 p.pln("this.cmp_pk_b" + CMP20Engine.upperFirstLetter(field.name) + " = true;");
                 p.pln();
             }else
             {
                 p.pln("this.cmpTagFor" + CMP20Engine.upperFirstLetter(field.name) + " = true;");
                 p.pln();
             }
        }
        if (myMetaData.isAutoPK) {
            p.pln("this.cmp_bPkValid = true;");
        }
        p.pO();
        // An SQLException from loading is only printed. ejbLoad then returns normally, with none
        // of the flags above set.
        p.pln("}catch(SQLException e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}");
    }

    private void generateEjbStore(IndentingWriter p)
      throws IOException {
	p.pln();
	p.pln("public void ejbStore() {");
        p.pI();
        p.pln("super.ejbStore();");
        p.pO();
        p.pln("}");
    }
    
    
    //write "ejbFindByPrimaryKey" method
    private void generateEjbFindByPrimaryKey(IndentingWriter p)
      throws IOException {

        if(!myMetaData.isAutoPK){
            p.pln();
            p.p("public ");
       	    p.p ( myMetaData.getPrimKeyClass() + " ejbFindByPrimaryKey(java.lang.Object p_key)");
            p.pln(" throws FinderException {");
            p.pI();
            p.pln("return ejbFindByPrimaryKey( ("+myMetaData.getPrimKeyClass()+")p_key);");
            p.pO();
            p.pln("}");
        }

        p.pln();
        p.pln();
        p.p("public ");
        p.p ( myMetaData.getPrimKeyClass() + " ejbFindByPrimaryKey(");

        if(!myMetaData.isAutoPK){
            p.p (myMetaData.getPrimKeyClass() + " p_key)");
        }else{
            p.p ("java.lang.Object p_key)");
        }
        p.pln(" throws FinderException {");
        p.pI();

        p.pln ( "PreparedStatement ps = null;" );
        p.pln ( "Connection conn = null;" );
        p.pln ( "ResultSet rs = null;" );
        p.pln("java.sql.Date pDate = null;//maybe not in use if there are no key fields are java.util.Date type.");
        
        if(myMetaData.isAutoPK){
            p.pln ( myMetaData.getPrimKeyClass() + " pk = ("+myMetaData.getPrimKeyClass() + ")p_key;" );
        }else
            p.pln ( myMetaData.getPrimKeyClass() + " pk = p_key;" );

        p.pln("try {");
        p.pI();

        p.pln("conn = getConnection();");

        p.p("ps = conn.prepareStatement(\"select * from " + myMetaData.getTableName() );
        p.p ( " where ");

        java.util.List tempAllKeyField = myMetaData.getKeyFields();
        for (java.util.Iterator iterAllField = tempAllKeyField.iterator() ; iterAllField.hasNext() ;){
            CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru)iterAllField.next();

            p.p(keyField.dbname +" = ?");

            if ( iterAllField.hasNext() ){
                p.p(" and ");
            }
        }

        p.p("\");" ) ;
        p.pln();
        // The WHERE clause holds only key columns, so key binding starts at slot 1.
        int i = 1;
        writeSetPKParameters(p, i);

        p.pln("rs = ps.executeQuery();");
        p.pO();
        p.pln("}");

        // Any failure before the query returns is turned into a FinderException. This means rs is
        // non-null in the counting block that follows.
        p.pln("catch (java.lang.Exception ex){");
        p.pI();
        p.pln("throw new FinderException(\"ejbFindByPrimaryKey : \" + ex.getMessage());");
        p.pO();

        p.pln("}");

        p.pln("try{");
        p.pI();
        p.pln("int i = 0;");
        // Rows are counted rather than just tested: zero rows gives ObjectNotFoundException, one
        // row returns the key, and more than one gives FinderException.
        p.pln("while(rs.next())");
        p.pI();
        p.pln("i++;");
        p.pO();
        p.pln("if (i==0)");
        p.pln("{");
        p.pI();
        p.pln("throw new ObjectNotFoundException(\"object with this pk is not found in db :\"+pk);");
        p.pO();
        p.pln("}");
        p.pln("if (i==1)");
        p.pln("{");
        p.pI();
        p.pln("return pk;");
        p.pO();
        p.pln("}");

        p.pln(" throw new FinderException(\"more than 1 record  has the same primkey.\");");
        p.pln();

        p.pO();
        // An SQLException while counting is printed, and the method then reaches the final "return
        // null" after the finally block.
        p.pln("}catch(java.sql.SQLException sse)");
        p.pln("{");
        p.pI();
        p.pln("sse.printStackTrace();");
        p.pO();
        p.pln("}");

        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln("if(rs!=null)");
        p.pI();
        p.pln("{rs.close();\trs = null;}");
        p.pO();
        p.pln("if(ps!=null)");
        p.pI();
        p.pln("{ps.close();\tps = null;}");
        p.pO();
        p.pln("if(conn!=null)");
        p.pI();
        p.pln("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}//finally");
        p.pln("return null;");

        p.pO();
        p.pln("}");
    }
    
    private void generateRelations(IndentingWriter p, IndentingWriter sqlp) throws IOException, 
            DeploymentException {

        p.pln();
        p.pln();
        p.pln();
        p.pln("/****************************************************/");
        p.pln("//follow are relationships accessor methods:");
        p.pln();

        Iterator iterAllField = myMetaData.getCMRFields().iterator();

        while (iterAllField.hasNext()) {

            CMPBeanMetaData.CmrStru relation = (CMPBeanMetaData.CmrStru) iterAllField.next();

            // same is true for a self-relation, where the target bean is this bean. Self-relations
            // are generated only under the extra conditions below.
            boolean same = myMetaData.getEjbName().equals(relation.targetEJB_name);
            try {
                if (relation.targetEJB_name == null) {
                    throw new Exception(
                            "not correctly set target ejb name in relation.xml for " + myMetaData.getEjbName());
                }

                if (relation.sourceMultiple == null || relation.targetMultiple == null || relation.name == null
                        || relation.type == null || relation.name == null) {
                    throw new Exception(
                            "not correctly set relation of " + relation.targetEJB_name + " for " + myMetaData.getEjbName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (relation.sourceMultiple.equals("One") && relation.targetMultiple.equals("One") && relation.name != null) {

                if (relation.fkType.equals("RT")) {
                    if (!same) {
                        generateRelationOneToOne(p, relation);
                    } else if (!relation.notNeedCmr)
                    {
                        generateRelationOneToOne(p, relation);
                    }
                }

                if (relation.fkType.equals("FK")) {
                    if (!same) {
                        generateRelationOneToOneFK(p, relation);
                    } else if (!relation.sameCmrName)
                    {
                        generateRelationOneToOneFK(p, relation);
                    } else //self relation with the same cmr name: generate only if the first key column is the relation column
                    {
                        boolean needcmr = false;
                        Iterator it = myMetaData.getKeyFields().iterator();
                        if (it.hasNext()) {
                            CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru) it.next();
                            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name,
                                                                         relation.sourceRole, same);
                            if (t_dbcol.equals(keyField.dbname)) {
                                needcmr = true;
                            }
                        }
                        if (needcmr) {
                            generateRelationOneToOneFK(p, relation);
                        }
                    }
                }
            }

            if (relation.sourceMultiple.equals("One") && relation.targetMultiple.equals("Many") && relation.name != null) {
                if (relation.fkType.equals("RT")) {
                    generateRelationOneToMany(p, relation);
                }

                if (relation.fkType.equals("FK")) {
                    generateRelationOneToManyFK(p, relation);
                }

                //type is Collection or Set
                if (relation.type.endsWith("Collection") && relation.fkType.equals("RT")) {
                    generateRelationClass(p, relation);
                }

                if (relation.type.endsWith("Set") && relation.fkType.equals("RT")) {
                    generateRelationClassForSet(p, relation);
                }

                if (relation.type.endsWith("Collection") && relation.fkType.equals("FK")) {
                    generateRelationClassForFK(p, relation);
                }

                if (relation.type.endsWith("Set") && relation.fkType.equals("FK")) {
                    generateRelationClassForSet(p, relation);
                }
            }

            // Many-to-one produces only the accessor, with no collection helper class.
            if (relation.sourceMultiple.equals("Many") && relation.targetMultiple.equals("One") && relation.name != null) {
                if (relation.fkType.equals("RT")) {
                    generateRelationManyToOne(p, relation);
                }

                if (relation.fkType.equals("FK")) {
                    generateRelationManyToOneFK(p, relation);
                }
            }

            if (relation.sourceMultiple.equals("Many") && relation.targetMultiple.equals("Many") && relation.name != null) {
                if (!same) {
                    generateRelationManyToMany(p, relation);
                    if (relation.type.endsWith("Collection")) {
                        generateRelationClass(p, relation);
                    }
                    if (relation.type.endsWith("Set")) {
                        generateRelationClassForSet(p, relation);
                    }
                } else if (!relation.notNeedCmr) {
                    generateRelationManyToMany(p, relation);
                    if (relation.type.endsWith("Collection")) {
                        generateRelationClass(p, relation);
                    }
                    if (relation.type.endsWith("Set")) {
                        generateRelationClassForSet(p, relation);
                    }
                }
            }
        }
    }

}
