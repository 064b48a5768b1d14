package pku.as.cmp;

import java.io.IOException;
import java.util.Iterator;
import pku.as.metadata.DeploymentException;

import sun.rmi.rmic.IndentingWriter;

/**
 * Writes Java source for a CMP entity bean described by myMetaData. For one many-to-many CMR field
 * it emits a getter and setter plus load, assign, add, remove, clear and contains methods, all
 * working on the relation table named in the relation.
 */
public class CMPGenerator {
    CMPBeanMetaData myMetaData;
    /**
     *  Creates the methods that implement a many-to-many relationship between cmp beans.
     */
    private void generateRelationManyToMany(IndentingWriter p, CMPBeanMetaData.CmrStru relation) throws IOException, DeploymentException {

        /** get the metadata of the target bean.*/
        CMPGenerator targetCMPG = CMPGenerator.getCMPBeanDataByBeanName(relation.targetEJB_name);
        // Generation cannot go on without the target bean's metadata, whose key fields and classes
        // feed every statement below.
        if(targetCMPG==null)
        {
            throw new DeploymentException("No CMPBeanMetaData for this ejb name: " + relation.targetEJB_name);
        }

        /** do the source and target have the same bean name?*/
        boolean same = (targetCMPG.myMetaData.getEjbName().equals(myMetaData.getEjbName()));

        //generate get method
        p.pln("public " + relation.type + " get" + CMP20Engine.upperFirstLetter(relation.name)+"(){");
        p.pI();

        // The generated getter swallows load failures: the exception is printed and the field is
        // returned as the load left it.
        p.pln("try{");
        p.pI();
        // substring(0,1) requires a non-empty relation name; an empty one throws
        // StringIndexOutOfBoundsException here.
        p.pln("CMP_load" + relation.name.substring(0,1).toUpperCase()+relation.name.substring(1) + "();");
        p.pO();
        p.pln("}catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");

        p.pln("return this." + relation.name + ";");
        p.pO();
        p.pln("}");
        p.pln();
        p.pln();

        /*=========logic for the load===========*/
        p.pln("private void CMP_load" + relation.name.substring(0,1).toUpperCase()+relation.name.substring(1) + "() throws SQLException {");
        p.pI();
        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")"
                + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("ResultSet rs = null;");
        // The field is emptied before the query so repeated loads do not accumulate duplicates. If
        // anything fails after this, it stays empty or partly filled.
        p.pln("this." + relation.name + ".clearAllElements();");
        p.pln(targetCMPG.myMetaData.getLocalClass() + " targetLocal = null;");

        p.pln("try\t{");
        p.pI();
        p.pln("conn = getConnection();");
        p.p("ps = conn.prepareStatement(\"");

        //add selection of the targetPK fields
        p.p("select ");
        // The selected columns are the target key fields under the target role, in the order
        // getKeyFields returns them. That order must match how the row code reads them back.
        Iterator it = targetCMPG.myMetaData.getKeyFields().iterator();
        CMPBeanMetaData.KeyStru keyField = null;
        while(it.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it.next();

            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same) + " ");
            if(it.hasNext())
                p.p(",");
        }

        p.p(" from " + relation.relation_Table_name + " where ");

        Iterator it1 = myMetaData.getKeyFields().iterator();
        while(it1.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it1.next();
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same) + " = ?");
            if(it1.hasNext())
                p.p(" and ");
        }

        p.p("\");");
        p.pln();

        int i = 1;
        // Binds this bean's key fields in the same order the where clause named them.
        i = writeSetPKParameters(p, i);

        p.pln("rs = ps.executeQuery();");
        p.pln(targetCMPG.myMetaData.getLocalHomeClass() + " targetLocalHome = this.targetLocalHome" +CMP20Engine.upperFirstLetter(relation.name) +";");
        p.pln();
        p.pln("while(rs.next())");
        p.pI();
        p.pln("{");
        p.pI();

        // Result set columns are numbered from 1 independently of the statement parameters, so the
        // counter restarts. The selected target columns are read back in the key-field order they
        // were listed in the select.
        i = 1;	//get the parameters;
        writeGetTargetPKParameters(p, i, targetCMPG, relation.fkType, relation.ejb_relation_name, relation.targetRole, same);
        writeGetTargetLocal(p, i, targetCMPG);
        p.pln();

        // Both suffix checks run independently. A relation type ending in neither emits no code to
        // put the loaded object into the field.
        if(relation.type.endsWith("Collection"))
            p.pln("this." + relation.name + ".addLast(targetLocal);");
        if(relation.type.endsWith("Set"))
            p.pln("this." + relation.name + ".add2(targetLocal);");

        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}");	//end of try
        // In the generated code the FinderException handler must stay ahead of the general
        // Exception handler, or the Java compiler rejects it as unreachable.
        p.pln("catch(javax.ejb.FinderException fe)");
        p.pln("{");
        p.pI();
        p.pln("System.out.println(\"get" +CMP20Engine.upperFirstLetter(relation.name)+"() has FinderException,will return null.\");");
        p.pO();
        p.pln("}");
        p.pln("catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln	("if(rs!=null)");
        p.pI();
        p.pln	("{rs.close();\trs = null;}");
        p.pO();
        p.pln	("if(ps!=null)");
        p.pI();
        p.pln	("{ps.close();\tps = null;}");
        p.pO();
        p.pln	("if(conn!=null)");
        p.pI();
        p.pln	("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        // Resources are closed in reverse order of opening: result set, then statement, then
        // connection.
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}//finally");
        p.pO();
        p.pO();
        p.pln("}");
        p.pln();

        /*=============logic for the assign=============*/
        p.pln("public  void  set" + CMP20Engine.upperFirstLetter(relation.name)+"(" + relation.type + " pc" +"){");
        p.pI();

        p.pln("try{");
        p.pI();
        p.pln("CMP_assign_" + relation.name.substring(0,1).toUpperCase()+relation.name.substring(1)+ "(pc);");
        p.pO();
        p.pln("}catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}");
        p.pln();
        p.pln();

        p.pln("public  void  CMP_assign_" + CMP20Engine.upperFirstLetter(relation.name)+"(" + relation.type + " pc" +"){");
        p.pI();

        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")"
                + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("java.sql.Date pDate = null;//maybe no in use.");
        p.pln(targetCMPG.myMetaData.getLocalClass() + " targetLocal = null;");
        p.pln(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = null;");

        p.pln("try{");
        p.pI();
        p.pln("assignPKFields();");
        p.pln("conn = getConnection();");
        // Assign is a full replacement: every relation row with this bean as source is deleted,
        // then one row is inserted per element of pc.
        p.p("ps = conn.prepareStatement(\"delete from ");	//delete the relationship record.
        p.p(relation.relation_Table_name);
        p.p(" where ");
        Iterator it5 = myMetaData.getKeyFields().iterator();
        while(it5.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it5.next();
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same) + " = ?");
            if(it5.hasNext())
                p.p(" and ");
        }
        p.p("\");");
        p.pln();

        i = 1;
        i = writeSetPKParameters(p, i);

        p.pln("ps.executeUpdate();");
        // The statement is closed and nulled before the variable is reused for the inserts, so the
        // finally block only closes the statement still open.
        p.pln("ps.close();");
        p.pln("ps = null;");
        p.pln();
        p.pln("Iterator it = pc.iterator();");
        p.pln("while(it.hasNext())");
        p.pln("{");
        p.pI();

        p.pln("targetLocal = (" + targetCMPG.myMetaData.getLocalClass() +")" + "(it.next());");
        p.pln("targetPK = (" + targetCMPG.myMetaData.getPrimKeyClass() + ")targetLocal.getPrimaryKey();");

        p.pln();

        // sb records the same insert text as it is emitted, so it can be written out again below
        // for the mirrored row of a self-relation. Both must be appended in step, or the mirror
        // will differ from the first insert.
        StringBuffer sb = new StringBuffer("");
        p.p("ps = conn.prepareStatement(\"insert into ");
        sb.append("ps = conn.prepareStatement(\"insert into ");
        p.p(relation.relation_Table_name);

        sb.append(relation.relation_Table_name);

        sb.append(" ( ");
        p.p(" ( ");
        Iterator it6 = myMetaData.getKeyFields().iterator();
        while(it6.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it6.next();
            sb.append(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same));
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same));
            // A separator follows every source column, not only the ones between them, because the
            // target columns always come next. The target bean therefore needs at least one key
            // field for the column list to be well formed.
            sb.append(" , ");
            p.p(" , ");
        }
        Iterator it7 = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it7.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it7.next();
            sb.append(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same));
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same));
            if(it7.hasNext())
            {
                sb.append(" , ");
                p.p(" , ");
            }
        }
        sb.append(" ) ");
        p.p(" ) ");

        p.p(" values(");
        sb.append(" values(");
        Iterator it8 = myMetaData.getKeyFields().iterator();
        while(it8.hasNext())
        {
            // One placeholder per source key field, each with a trailing comma for the same reason
            // as the column list. The count must equal the number of columns named above.
            p.p("?,");
            sb.append("?,");
            it8.next();
        }
        Iterator it9 = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it9.hasNext())
        {
            p.p("?");
            sb.append("?");
            it9.next();
            if(it9.hasNext())
            {
                p.p(",");
                sb.append(",");
            }
        }
        p.p(")\");");
        sb.append(")\");");
        p.pln();

        i = 1;
        // Parameters are numbered in column order: this bean's key from 1, then the target key
        // from the index writeSetPKParameters hands back. With two source key fields and one
        // target field, the target goes to parameter 3.
        i = writeSetPKParameters(p, i);//main

        Iterator it10 = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it10.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it10.next();
            // Each target key field gets the next parameter index. i is advanced here after each
            // call; the return value of genSetMethodForSQL is not used for this.
            genSetMethodForSQL(targetCMPG,keyField,p,i);	//from another cmp bean.
            i++;
        }

        p.pln("ps.executeUpdate();");
        p.pln("ps.close();");
        p.pln("ps = null;");
        p.pln();

        // A second, mirrored row is inserted only when the bean relates to itself under the same
        // CMR name. It reuses the statement in sb but binds the target key first and this bean's
        // key after. With one key field each, the first row gets (this, target) and the mirror
        // gets (target, this) in the same two columns.
        if(same && relation.sameCmrName)//for a bi-direction relationship.
        {
            p.pln(sb);
            i = 1;

            Iterator it11 = targetCMPG.myMetaData.getKeyFields().iterator();
            while(it11.hasNext())
            {
                keyField = (CMPBeanMetaData.KeyStru)it11.next();
                genSetMethodForSQL(targetCMPG,keyField,p,i);	//from another cmp bean.
                i++;
            }

            i = writeSetPKParameters(p, i);

            p.pln("ps.executeUpdate();");
            p.pln("ps.close();");
            p.pln("ps = null;");
            p.pln();
        }

        //add the target local object to the relation field
        if(relation.type.endsWith("Collection"))
            p.pln("this." + relation.name + ".addLast(targetLocal);");
        if(relation.type.endsWith("Set"))
            p.pln("this." + relation.name + ".add2(targetLocal);");
        p.pO();	//for the while()
        p.pln("}");//end of the while
        p.pln("}");
        p.pln("catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln	("if(ps!=null)");
        p.pI();
        p.pln	("{ps.close();\t\tps = null;}");
        p.pO();
        p.pln	("if(conn!=null)");
        p.pI();
        p.pln	("{conn.close();\tconn = null;}");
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
        p.pO();
        p.pln("}");
        p.pln();
        p.pln();


        /**	create method CMP_AddTo()*/
        p.pln("public void CMP_AddTo" + CMP20Engine.upperFirstLetter(relation.name) + "(Object o){");
        p.pI();

        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")"
                + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("java.sql.Date pDate = null;//maybe no in use.");
        p.pln("assignPKFields();");
        p.pln("try{");
        p.pI();
        p.pln("conn = getConnection();");

        p.p(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = ");
        p.p("(" + targetCMPG.myMetaData.getPrimKeyClass() + ")");
        // The argument must be an instance of the target local interface. Any other object fails
        // the cast inside the generated try, and the failure is only printed.
        p.p("(((" + targetCMPG.myMetaData.getLocalClass() + ")o).getPrimaryKey());");
        p.pln();

        sb = new StringBuffer("");
        p.p("ps = conn.prepareStatement(\"insert into ");
        sb.append("ps = conn.prepareStatement(\"insert into ");
        p.p(relation.relation_Table_name);
        sb.append(relation.relation_Table_name);

        sb.append(" ( ");
        p.p(" ( ");

        Iterator it12 = myMetaData.getKeyFields().iterator();
        while(it12.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it12.next();
            sb.append(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same));
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same));
            sb.append(" , ");
            p.p(" , ");
        }
        Iterator it13 = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it13.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it13.next();
            sb.append(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same));
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same));
            if(it13.hasNext())
            {
                sb.append(" , ");
                p.p(" , ");
            }
        }
        sb.append(" ) ");
        p.p(" ) ");

        p.p(" values(");
        sb.append(" values(");
        Iterator it14 = myMetaData.getKeyFields().iterator();
        while(it14.hasNext())
        {
            p.p("?,");
            sb.append("?,");
            it14.next();
        }
        Iterator it15 = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it15.hasNext())
        {
            p.p("?");
            sb.append("?");
            it15.next();
            if(it15.hasNext())
            {
                p.p(",");
                sb.append(",");
            }
        }
        p.p(")\");");
        sb.append(")\");");
        p.pln();

        i = 1;
        i = writeSetPKParameters(p, i);

        Iterator it16 = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it16.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it16.next();
            genSetMethodForSQL(targetCMPG,keyField,p,i);	//from another cmp bean.
            i++;
        }

        p.pln("ps.executeUpdate();");
        p.pln("ps.close();");
        p.pln("ps = null;");

        // Same mirrored insert as in the assign method: the target key is bound first and this
        // bean's key after, so both directions of the pair are stored.
        if(same && relation.sameCmrName)//for a bi-direction relationship.
        {
            p.pln(sb);
            i = 1;

            Iterator it11 = targetCMPG.myMetaData.getKeyFields().iterator();
            while(it11.hasNext())
            {
                keyField = (CMPBeanMetaData.KeyStru)it11.next();
                genSetMethodForSQL(targetCMPG,keyField,p,i);	//from another cmp bean.
                i++;
            }

            i = writeSetPKParameters(p, i);

            p.pln("ps.executeUpdate();");
            p.pln("ps.close();");
            p.pln("ps = null;");
            p.pln();
        }

        p.pln();

        p.pO();
        p.pln("}");
        p.pln("catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln	("if(ps!=null)");
        p.pI();
        p.pln	("{ps.close();\tps = null;}");
        p.pO();
        p.pln	("if(conn!=null)");
        p.pI();
        p.pln	("{conn.close();\tconn = null;}");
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
        p.pln();
        p.pln();


        /**	create method CMP_RemoveFrom()*/
        p.pln("public void CMP_RemoveFrom" + CMP20Engine.upperFirstLetter(relation.name) + "(Object o){");
        p.pI();

        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")"
                + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("java.sql.Date pDate = null;//maybe no in use.");
        p.pln("assignPKFields();");

        p.pln("try{");
        p.pI();

        p.pln("conn = getConnection();");

        p.p(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = ");
        p.p("(" + targetCMPG.myMetaData.getPrimKeyClass() + ")");
        p.p("(((" + targetCMPG.myMetaData.getLocalClass() + ")o).getPrimaryKey());");
        p.pln();

        sb = new StringBuffer("");
        p.p("ps = conn.prepareStatement(\"delete from ");
        sb.append("ps = conn.prepareStatement(\"delete from ");
        p.p(relation.relation_Table_name);
        sb.append(relation.relation_Table_name);
        p.p(" where ");
        sb.append(" where ");

        // Unlike the other statements, this where clause lists the target-role columns before the
        // source-role columns. The target key is therefore bound first below, and this bean's key
        // after it.
        Iterator iterKeyField = targetCMPG.myMetaData.getKeyFields().iterator();
        while(iterKeyField.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)iterKeyField.next();
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same) + " = ?");
            sb.append(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same) + " = ?");

            if(iterKeyField.hasNext())
            {
                p.p(" and ");
                sb.append(" and ");
            }
        }
        // This joiner sits between the target and source conditions, so both beans need at least
        // one key field, or the SQL has a bare "and" at one end.
        p.p(" and ");
        sb.append(" and ");
        Iterator iterKeyField1 = myMetaData.getKeyFields().iterator();
        while(iterKeyField1.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)iterKeyField1.next();
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same) + " = ?");
            sb.append(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same) + " = ?");
            if(iterKeyField1.hasNext())
            {
                p.p(" and ");
                sb.append(" and ");
            }
        }
        p.p("\");");
        sb.append("\");");
        p.pln();

        i = 1;

        Iterator it11 = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it11.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it11.next();
            genSetMethodForSQL(targetCMPG,keyField,p,i);	//from another cmp bean.
            i++;
        }

        i = writeSetPKParameters(p, i);//main

        p.pln("ps.executeUpdate();");
        p.pln("ps.close();");
        p.pln("ps = null;");
        p.pln();

        // The mirror reverses the binding order of the first delete. This bean's key goes into the
        // target-role columns and the target key into the source-role columns, so the reversed row
        // is removed too.
        if(same && relation.sameCmrName)//for a bi-direction relationship.
        {
            p.pln(sb);
            i = 1;

            i = writeSetPKParameters(p, i);

            Iterator it17 = targetCMPG.myMetaData.getKeyFields().iterator();
            while(it17.hasNext())
            {
                keyField = (CMPBeanMetaData.KeyStru)it17.next();
                genSetMethodForSQL(targetCMPG,keyField,p,i);	//from another cmp bean.
                i++;
            }

            p.pln("ps.executeUpdate();");
            p.pln("ps.close();");
            p.pln("ps = null;");
        }

        p.pO();
        p.pln("}");
        p.pln("catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln	("if(ps!=null)");
        p.pI();
        p.pln	("{ps.close();\tps = null;}");
        p.pO();
        p.pln	("if(conn!=null)");
        p.pI();
        p.pln	("{conn.close();\tconn = null;}");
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

        /*end create method CMP_RemoveFrom()*/





        p.pln();
        p.pln();

        /** create method CMP_Clear()*/
        p.pln("public void CMP_Clear" + CMP20Engine.upperFirstLetter(relation.name) + "(){");
        p.pI();

        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")"
                + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("java.sql.Date pDate = null;//maybe not in use.");
        p.pln("assignPKFields();");

        p.pln("try{");
        p.pln("conn = getConnection();");

        p.pln("//delete " +myMetaData.getEjbName() + " from relation table " + relation.relation_Table_name);
        p.p("ps = conn.prepareStatement(\"delete from ");

        p.p(relation.relation_Table_name + " where ");
        Iterator iterKeyField2 = myMetaData.getKeyFields().iterator();
        while(iterKeyField2.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)iterKeyField2.next();
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same) + " = ? ");
            if(iterKeyField2.hasNext())
            {
                p.p(" and ");
            }
        }
        p.p("\");");
        p.pln();

        i = 1;
        i = writeSetPKParameters(p, i);//main

        p.pln("ps.executeUpdate();");
        p.pln();

        p.pln("}");
        p.pln("catch(Exception e)");
        p.pln("{");
        p.pI();
        p.pln("e.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln	("if(ps!=null)");
        p.pI();
        p.pln	("{ps.close();\tps = null;}");
        p.pO();
        p.pln	("if(conn!=null)");
        p.pI();
        p.pln	("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}");


        p.pO();
        p.pln("}");

        /** end create method CMP_Clear()*/




        p.pln();
        p.pln();

        //create method CMP_contain()
        p.pln("public boolean CMP_Contains" + CMP20Engine.upperFirstLetter(relation.name) + "(Object o){");
        p.pI();

        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")"
                + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("ResultSet rs = null;");
        p.pln("java.sql.Date pDate = null;//maybe not in use.");
        p.pln("boolean bContained = false;");

        p.pln("assignPKFields();");

        p.pln("try{");
        p.pI();

        p.pln("conn = getConnection();");

        p.p(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = ");
        p.p("(" + targetCMPG.myMetaData.getPrimKeyClass() + ")");
        p.p("(((" + targetCMPG.myMetaData.getLocalClass() + ")o).getPrimaryKey());");
        p.pln();

        p.p("ps = conn.prepareStatement(\"select * from " + relation.relation_Table_name);
        p.p(" where ");

        Iterator iterKeyField3 = myMetaData.getKeyFields().iterator();
        while(iterKeyField3.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)iterKeyField3.next();
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same) + " = ? ");
            if(iterKeyField3.hasNext())
            {
                p.p(" and ");
            }
        }

        // As in the remove method, this joiner needs at least one key field on each side.
        p.p(" and ");

        Iterator iterKeyField4 = targetCMPG.myMetaData.getKeyFields().iterator();
        while(iterKeyField4.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)iterKeyField4.next();
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same) + " = ? ");
            if(iterKeyField4.hasNext())
            {
                p.p(" and ");
            }
        }

        p.p("\");");
        p.pln();

        i = 1;
        i = writeSetPKParameters(p, i);//main

        Iterator it2 = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it2.hasNext())
        {
            keyField = (CMPBeanMetaData.KeyStru)it2.next();
            genSetMethodForSQL(targetCMPG,keyField,p,i);	//from another cmp bean.
            i++;
        }


        p.pln("rs = ps.executeQuery();");
        // Counts the matching rows. None gives false and one gives true. More than one throws
        // FinderException, which the catch below only prints, so duplicate rows also make the
        // method return false.
        p.pln("int i = 0;");
        p.pln("while(rs.next())");
        p.pI();
        p.pln("i++;");
        p.pO();
        p.pln("if (i==0)");
        p.pln("{");
        p.pI();
        p.pln("bContained = false;");
        p.pO();
        p.pln("}");
        p.pln("if (i==1)");
        p.pln("{");
        p.pI();
        p.pln(" bContained = true;");
        p.pO();
        p.pln("}");
        p.pln("if (i>1)");
        p.pln(" throw new FinderException(\"more than 1 record  has the same primkey.\");");
        p.pln();
        p.pO();
        p.pln("}");// try{




        // Failures in the contains query are only printed. The method then returns bContained as
        // it stands, which is false unless exactly one row was counted.
        p.pln("catch (Exception ex){");
        p.pI();
        p.pln("System.out.println(\"CMP_Contains()" + CMP20Engine.upperFirstLetter(relation.name) + " : \" + ex.getMessage());");
        p.pO();
        p.pln("}");
        p.pln("finally{");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln	("if(rs!=null)");
        p.pI();
        p.pln	("{rs.close();\trs = null;}");
        p.pO();
        p.pln	("if(ps!=null)");
        p.pI();
        p.pln	("{ps.close();\tps = null;}");
        p.pO();
        p.pln	("if(conn!=null)");
        p.pI();
        p.pln	("{conn.close();\tconn = null;}");
        p.pO();
        p.pO();
        p.pln("}catch(java.sql.SQLException se){");
        p.pI();
        p.pln("se.printStackTrace();");
        p.pO();
        p.pln("}");
        p.pO();
        p.pln("}//finally");

        p.pln("return bContained;");
        p.pO();
        p.pln("}");

    }
}
