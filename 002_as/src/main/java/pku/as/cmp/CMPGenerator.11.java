package pku.as.cmp;
import java.io.IOException;
import java.util.Iterator;
import pku.as.metadata.DeploymentException;

import sun.rmi.rmic.IndentingWriter;

/**
 * Writes Java source for a CMP bean, driven by its CMPBeanMetaData.
 */
public class CMPGenerator {
    /**
     * Metadata of the bean whose code this generator writes. The target side of a relation comes
     * from another generator's metadata.
     */
    CMPBeanMetaData myMetaData;

    // Writes the accessors and SQL helpers for a one-to-many relation kept by a foreign key.
    private void generateRelationOneToManyFK(IndentingWriter p, CMPBeanMetaData.CmrStru relation) throws IOException, DeploymentException {
        // keyField is reused by every key loop below and carries no value from one loop to the
        // next.
        CMPBeanMetaData.KeyStru keyField = null;
        // Deployment fails when the target bean name has no generator registered.
        CMPGenerator targetCMPG = CMPGenerator.getCMPBeanDataByBeanName(relation.targetEJB_name);
        if (targetCMPG == null) {
            throw new DeploymentException("No CMPBeanMetaData for this ejb name: " + relation.targetEJB_name);
        }
        // same is true when the relation points back at the same bean. It is passed to every
        // getRTBPKCol call together with the role.
        boolean same = targetCMPG.myMetaData.getEjbName().equals(myMetaData.getEjbName());
        // get 方法每次调用都重新加载关联集合
        p.pln("public " + relation.type + " get" + CMP20Engine.upperFirstLetter(relation.name) + "(){");
        // pI and pO raise and lower the writer's indent. They must pair up, or the rest of the
        // generated file is indented wrongly.
        p.pI();
        p.pln("try{");
        p.pI();
        // An empty relation.name throws StringIndexOutOfBoundsException here, while the code is
        // being generated.
        p.pln("CMP_Load" + relation.name.substring(0, 1).toUpperCase() + relation.name.substring(1) + "();");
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
        p.pln("private void CMP_Load" + relation.name.substring(0, 1).toUpperCase() + relation.name.substring(1) + "() throws SQLException {");
        p.pI();
        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")" + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("ResultSet rs = null;");
        // The field is cleared before the query, so it holds only rows read by this load. It stays
        // empty if the query fails.
        p.pln("this." + relation.name + ".clearAllElements();");
        p.pln(targetCMPG.myMetaData.getLocalClass() + " targetLocal = null;");
        p.pln("try{");
        p.pI();
        p.pln();
        p.pln("conn = getConnection();");
        // With target key fields a and b and a source key id, this yields text like "select A ,B
        // from T where ID = ?". The column names come from getRTBPKCol.
        p.p("ps = conn.prepareStatement(\"");
        p.p("select ");
        for (Iterator it = targetCMPG.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same);
            p.p(t_dbcol + " ");
            if (it.hasNext()) {
                p.p(",");
            }
        }
        p.p(" from " + relation.relation_Table_name + " where ");
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same) + " = ?");
            if (it.hasNext()) {
                p.p(" and ");
            }
        }
        p.p("\");");
        p.pln();

        // set Parameters
        int i = 1;
        // writeSetPKParameters returns the next free parameter index. Every generated method here
        // that calls it also declares a local pk beforehand; CMP_RemoveFrom does neither.
        i = this.writeSetPKParameters(p, i);
        p.pln("rs = ps.executeQuery();");
        // Each relation reads its own local home field, named targetLocalHome plus the capitalised
        // relation name. The generated class must declare that field.
        p.pln(targetCMPG.myMetaData.getLocalHomeClass() + " targetLocalHome = this.targetLocalHome" + CMP20Engine.upperFirstLetter(relation.name) + ";");
        p.pln();
        p.pln("while(rs.next())");
        p.pI();
        p.pln("{");
        p.pI();
        // Result set columns are read from index 1, in the order of the select list built above,
        // which lists the target key fields.
        i = 1;
        this.writeGetTargetPKParameters(p, i, targetCMPG, relation.fkType, relation.ejb_relation_name, relation.targetRole, same);
        p.pln("try{");
        p.pI();
        this.writeGetTargetLocal(p, i, targetCMPG);
        // 查找 target 实体失败时, targetLocal 置为 null, 该实体不加入集合
        p.pln();
        p.pO();
        p.pln("}catch(NullPointerException e)");
        p.pln("{");
        p.pI();
        p.pln("targetLocal = null;");
        p.pO();
        p.pln("}catch(ObjectNotFoundException ex)");
        p.pln("{");
        p.pI();
        p.pln("targetLocal = null;");
        p.pO();
        p.pln("}");

        p.pln("if(targetLocal != null)");
        p.pI();
        //为一个 target 实体加入到本实体集合尾部
        if (relation.type.endsWith("Collection")) {
            p.pln("this." + relation.name + ".addLast(targetLocal);");
        }
        if (relation.type.endsWith("Set")) {
            p.pln("this." + relation.name + ".add2(targetLocal);");
        }
        // The two pO calls undo both the indent opened before the loop's brace and the one inside
        // it, which balances the while block.
        p.pO();
        p.pO();
        p.pln("}");
        p.pO();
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
        p.pO();
        p.pO();
        p.pln("}");
        p.pln();

        // 生成的 set 方法用来实现 elements 的替换
        p.pln("public  void  set" + CMP20Engine.upperFirstLetter(relation.name) + "(" + relation.type + " pc" + "){");
        p.pI();
        p.pln("try{");
        p.pI();
        p.pln("CMP_Assign" + relation.name.substring(0, 1).toUpperCase() + relation.name.substring(1) + "(pc);");
        // pc is emptied only when it is a different object from the relation field. When the
        // caller passes the field itself, clearing it would wipe the elements CMP_Assign just
        // added.
        p.pln("if(pc!=this." + relation.name + ")");
        p.pln("pc.clear();");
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
        p.pln();

        p.pln("public  void  CMP_Assign" + CMP20Engine.upperFirstLetter(relation.name) + "(" + relation.type + " pc" + "){");
        p.pI();
        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")" + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("java.sql.Date pDate = null;//maybe not in use.");
        p.pln(targetCMPG.myMetaData.getLocalClass() + " targetLocal = null;");
        p.pln(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = null;");
        p.pln("try{");
        p.pI();
        //给本实体主键赋值
        p.pln("assignPKFields();");
        // The argument is copied into pAL before the relation field is cleared, because pc may be
        // that very field. Clearing first would leave nothing to assign.
        p.pln("ArrayList pAL = new ArrayList();");
        p.pln("for(Iterator itpc = pc.iterator();itpc.hasNext();)");
        p.pI();
        p.pln("pAL.add(itpc.next());");
        p.pO();
        p.pln("this." + relation.name + ".clearAllElements();");
        p.pln("conn = getConnection();");
        // Assignment runs in two phases on one connection. This update detaches every row whose
        // source-role key equals this bean's key, then the loop below reattaches each element, so
        // rows for elements absent from pc are left with null foreign keys.
        p.p("ps = conn.prepareStatement(\"update ");
        p.p(relation.relation_Table_name + " set ");
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same);
            p.p(t_dbcol + " = null");
            if (it.hasNext()) {
                p.p(",");
            }
        }
        p.p(" where ");
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same);
            p.p(t_dbcol + " = ?");
            if (it.hasNext()) {
                p.p(" and ");
            }
        }
        p.p("\");");
        p.pln();

        // set Parameters
        i = 1;
        i = this.writeSetPKParameters(p, i);
        p.pln("ps.executeUpdate();");
        // The statement is closed before the loop prepares a new one on the same connection. The
        // finally block closes only whichever ps is current.
        p.pln("if(ps!=null)");
        p.pI();
        p.pln("{ps.close();\tps = null;}");
        p.pO();


        p.pln("Iterator it = pAL.iterator();");
        p.pln("while(it.hasNext())");
        p.pln("{");
        p.pI();
        p.pln("targetLocal = (" + targetCMPG.myMetaData.getLocalClass() + ")" + "(it.next());");
        p.pln("targetPK = (" + targetCMPG.myMetaData.getPrimKeyClass() + ")targetLocal.getPrimaryKey();");
        p.p("ps = conn.prepareStatement(\"update ");
        p.p(relation.relation_Table_name + " set ");
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same);
            p.p(t_dbcol + " = ?");
            if (it.hasNext()) {
                p.p(",");
            }
        }
        p.p(" where ");
        for (Iterator it = targetCMPG.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same);
            p.p(t_dbcol + " = ?");
            if (it.hasNext()) {
                p.p(" and ");
            }
        }
        p.p("\");");
        p.pln();

        // set Parameters
        i = 1;
        // Parameter order follows the SQL text: this bean's key fills the set clause first, and
        // the returned index carries on into the target key for the where clause. With one source
        // key and two target keys, the indexes are 1, then 2 and 3.
        i = this.writeSetPKParameters(p, i);
        for (Iterator it = targetCMPG.myMetaData.getKeyFields().iterator(); it.hasNext(); i++) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            genSetMethodForSQL(targetCMPG, keyField, p, i);
        }
        p.pln("ps.executeUpdate();");
        p.pln("if(ps!=null)");
        p.pI();
        p.pln("{ps.close();\tps = null;}");
        p.pO();
        p.pln();
            //为一个 target 实体加入到本实体集合尾部
        if (relation.type.endsWith("Collection")) {
            p.pln("this." + relation.name + ".addLast(targetLocal);");
        }
        if (relation.type.endsWith("Set")) {
            p.pln("this." + relation.name + ".add2(targetLocal);");
        }

        // 对本实体每个外键列, 生成对 target 实体相应字段 get 方法的调用
        i = 1;
        // This lookup passes "FK" rather than relation.fkType. A null column name, or a column
        // with no matching field in the target metadata, emits nothing. The emitted getter call's
        // result is discarded.
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext(); i++) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String fkName = getRTBPKCol("FK", keyField, relation.ejb_relation_name, relation.sourceRole, same);
            if (fkName != null) {
                String cmpFkFieldName = getFieldNameByFieldDBName(targetCMPG.myMetaData, fkName);
                if (cmpFkFieldName != null) {
                    p.pln("targetLocal.get" + CMP20Engine.upperFirstLetter(cmpFkFieldName) + "();");
                }
            }
        }

        p.pO();
        p.pln("}");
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
        p.pO();
        p.pln("}");
        p.pln();
        p.pln();

        // o must implement the target local interface. A failed cast is caught by the generic
        // catch below and only printed.
        p.pln("public void CMP_AddTo" + CMP20Engine.upperFirstLetter(relation.name) + "(Object o){");
        p.pI();
        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")" + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("java.sql.Date pDate = null;//maybe not in use.");
        p.pln("assignPKFields();");
        p.pln("try{");
        p.pI();
        p.pln("conn = getConnection();");

        p.pln( targetCMPG.myMetaData.getLocalClass() + " targetLocal = " + "("+targetCMPG.myMetaData.getLocalClass() +")o;");
        p.p(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = ");
        p.p( "(" +targetCMPG.myMetaData.getPrimKeyClass()+")");
        p.p("(targetLocal.getPrimaryKey());");
        p.pln();

        p.p("ps = conn.prepareStatement(\"update ");
        p.p(relation.relation_Table_name + " set ");
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same);
            p.p(t_dbcol + " = ?");
            if (it.hasNext()) {
                p.p(",");
            }
        }
        p.p(" where ");
        for (Iterator it = targetCMPG.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same);
            p.p(t_dbcol + " = ?");
            if (it.hasNext()) {
                p.p(" and ");
            }
        }
        p.p("\");");
        p.pln();

        // set Parameters
        i = 1;
        i = this.writeSetPKParameters(p, i);
        for (Iterator it = targetCMPG.myMetaData.getKeyFields().iterator(); it.hasNext(); i++) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            genSetMethodForSQL(targetCMPG, keyField, p, i);
        }
        p.pln("ps.executeUpdate();");
        p.pln();

        i = 1;
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext(); i++) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String fkName = getRTBPKCol("FK", keyField, relation.ejb_relation_name, relation.sourceRole, same);
            if (fkName != null) {
                String cmpFkFieldName = getFieldNameByFieldDBName(targetCMPG.myMetaData, fkName);
                if (cmpFkFieldName != null) {
                    p.pln("targetLocal.get" + CMP20Engine.upperFirstLetter(cmpFkFieldName) + "();");
                }
            }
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
        p.pln();

        // The where clause of the generated update uses only the target key, so the row's foreign
        // key is set to null whichever bean it currently points at.
        p.pln("public void CMP_RemoveFrom" + CMP20Engine.upperFirstLetter(relation.name) + "(Object o){");
        p.pI();
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("java.sql.Date pDate = null;//maybe not in use.");
        p.pln("assignPKFields();");
        p.pln("try{");
        p.pI();
        p.pln("conn = getConnection();");
        p.pln( targetCMPG.myMetaData.getLocalClass() + " targetLocal = " + "("+targetCMPG.myMetaData.getLocalClass() +")o;");
        p.p(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = ");
        p.p( "(" +targetCMPG.myMetaData.getPrimKeyClass()+")");
        p.p("(targetLocal.getPrimaryKey());");
        p.pln();

        p.p("ps = conn.prepareStatement(\"update ");
        p.p(relation.relation_Table_name + " set ");
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same);
            p.p(t_dbcol + " = null");
            if (it.hasNext()) {
                p.p(",");
            }
        }
        p.p(" where ");
        for (Iterator it = targetCMPG.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same);
            p.p(t_dbcol + " = ?");
            if (it.hasNext()) {
                p.p(" and ");
            }
        }
        p.p("\");");
        p.pln();

        // set Parameters
        i = 1;
        // Only the target key is bound, starting at 1, because this statement has no placeholder
        // for this bean's key.
        for (Iterator it = targetCMPG.myMetaData.getKeyFields().iterator(); it.hasNext(); i++) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            genSetMethodForSQL(targetCMPG, keyField, p, i);
        }
        p.pln("ps.executeUpdate();");

        i = 1;
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext(); i++) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String fkName = getRTBPKCol("FK", keyField, relation.ejb_relation_name, relation.sourceRole, same);
            if (fkName != null) {
                String cmpFkFieldName = getFieldNameByFieldDBName(targetCMPG.myMetaData, fkName);
                if (cmpFkFieldName != null) {
                    p.pln("targetLocal.get" + CMP20Engine.upperFirstLetter(cmpFkFieldName) + "();");
                }
            }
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
        p.pln();

        p.pln("public void CMP_Clear" + CMP20Engine.upperFirstLetter(relation.name) + "(){");
        p.pI();
        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")" + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("java.sql.Date pDate = null;//maybe not in use.");
        p.pln("assignPKFields();");
        p.pln("try{");
        p.pln("conn = getConnection();");
        // This line is written into the generated source as a comment.
        p.pln("//delete " + this.myMetaData.getEjbName() + " from relation table " + relation.relation_Table_name);
        p.p("ps = conn.prepareStatement(\"update ");

        p.p(relation.relation_Table_name + " set ");
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());

            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same);
            p.p(t_dbcol + " = null");
            if (it.hasNext()) {
                p.p(",");
            }
        }
        p.p(" where ");
        // Matches on this bean's own key, so every target row that refers to this bean is
        // detached.
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            String t_dbcol = getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same);
            p.p(t_dbcol + " = ?");
            if (it.hasNext()) {
                p.p(" and ");
            }
        }
        p.p("\");");
        p.pln();

        // set Parameters
        i = 1;
        i = this.writeSetPKParameters(p, i);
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
        p.pln("}");
        p.pO();
        p.pln("}");
        p.pln();
        p.pln();

        p.pln("public boolean CMP_Contains" + CMP20Engine.upperFirstLetter(relation.name) + "(Object o){");
        p.pI();
        p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")" + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("ResultSet rs = null;");
        p.pln("java.sql.Date pDate = null;//maybe not in use.");
        p.pln("boolean bContained = false;");
        p.pln("assignPKFields();");
        p.pln("try{");
        p.pI();
        p.pln("conn = getConnection();");

        p.p( targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = ");
        p.p( "(" +targetCMPG.myMetaData.getPrimKeyClass()+")");
        p.p("(((" + targetCMPG.myMetaData.getLocalClass() + ")o).getPrimaryKey());");
        p.pln();

        p.p("ps = conn.prepareStatement(\"select * from ");
        p.p(relation.relation_Table_name);
        p.p(" where ");
        for (Iterator it = this.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.sourceRole, same) + " = ? ");
            if (it.hasNext()) {
                p.p(" and ");
            }
        }
        // The joining " and " is always written, so both key lists must be non-empty. Every where
        // clause in this method likewise needs at least one key field, or the SQL ends in a bare
        // "where" or a dangling "and".
        p.p(" and ");
        for (Iterator it = targetCMPG.myMetaData.getKeyFields().iterator(); it.hasNext();) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            p.p(getRTBPKCol(relation.fkType, keyField, relation.ejb_relation_name, relation.targetRole, same) + " = ? ");
            if (it.hasNext()) {
                p.p(" and ");
            }
        }

        p.p("\");");
        p.pln();

        // set Parameters
        i = 1;
        i = this.writeSetPKParameters(p, i);

        for (Iterator it = targetCMPG.myMetaData.getKeyFields().iterator(); it.hasNext(); i++) {
            keyField = (CMPBeanMetaData.KeyStru) (it.next());
            genSetMethodForSQL(targetCMPG, keyField, p, i);
        }
        p.pln("rs = ps.executeQuery();");
        // This i belongs to the generated method and counts matching rows; it has nothing to do
        // with the generator's parameter index.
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

        // Two or more matching rows raise FinderException. The catch below only prints it, so the
        // method then returns false.
        p.pln("if (i>1)");
        p.pln(" throw new FinderException(\"more than 1 record  has the same primkey.\");");
        p.pln();
        p.pO();
        p.pln("}");
        p.pln("catch (Exception ex){");
        p.pI();
        p.pln("System.out.println(\"CMP_Contains()" + CMP20Engine.upperFirstLetter(relation.name) + " : \" + ex.getMessage());");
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
        p.pln("return bContained;");
        p.pO();
        p.pln("}");
    }
}
