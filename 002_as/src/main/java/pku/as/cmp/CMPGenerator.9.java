package pku.as.cmp;

import java.io.IOException;
import java.util.Iterator;
import pku.as.metadata.DeploymentException;

import sun.rmi.rmic.IndentingWriter;

public class CMPGenerator {
    CMPBeanMetaData myMetaData;

/**
 * Emits a getter and a setter for a one-to-one CMR that is stored in a separate relation table.
 * Each side of the relation is identified there by its primary-key columns.
 */
private void generateRelationOneToOne(IndentingWriter p,
                                      CMPBeanMetaData.CmrStru myCmr) throws
            IOException, DeploymentException {
        CMPBeanMetaData.KeyStru keyField = null;
        CMPGenerator targetCMPG = CMPGenerator.
                                  getCMPBeanDataByBeanName(myCmr.targetEJB_name);
        // The target bean's generator must already be registered. Otherwise this fails the
        // deployment instead of emitting code that refers to a missing bean.
        if (targetCMPG == null) {
            throw new DeploymentException("No CMPBeanMetaData for this ejb name: " +
                                          myCmr.targetEJB_name);
        }

        int idx = 0;

        //getXXX读取： myCmr.targetEJB_name
        p.pln("public " + myCmr.type + " get" +
              CMP20Engine.upperFirstLetter(myCmr.name) + "(){");
        p.pI();

        p.pln(myMetaData.getPrimKeyClass() + " pk = (" +
              myMetaData.getPrimKeyClass() +
              ")" + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        //查询外键表用到
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("ResultSet rs = null;");

//这里的targetEJB_name符合cmr的type

        p.pln(targetCMPG.myMetaData.getLocalClass() + " targetLocal = null;");
        p.pln("try\t{");
        p.pI();
        p.pln("assignPKFields();");
        //得到数据库连接和外键表查找语句
        p.pln("conn = getConnection();");
        p.p("ps = conn.prepareStatement(\"");

        //查询外键表是否有已存在的数据。
        p.p("select ");
        // True for a self-relation, where both roles belong to the same bean. It is passed to
        // getRTBPKCol with each role so that the source and target column names are built per
        // role.
        boolean same = targetCMPG.myMetaData.getEjbName().equals(myMetaData.
                getEjbName());

        //select target pk info
        Iterator selectTargetIt = targetCMPG.myMetaData.getKeyFields().
                                    iterator();
        while (selectTargetIt.hasNext()) {
            keyField = (CMPBeanMetaData.KeyStru) selectTargetIt.next();
            p.p(getRTBPKCol(myCmr.fkType, keyField,
                            myCmr.ejb_relation_name, myCmr.targetRole, same) +
                " ");
            if (selectTargetIt.hasNext()) {
                p.p(",");
            }
        }

        p.p(" from " + myCmr.relation_Table_name + " where ");
        //where source pk info.
        Iterator whereSourceIt = this.myMetaData.getKeyFields().iterator();
        while (whereSourceIt.hasNext()) {
            keyField = (CMPBeanMetaData.KeyStru) whereSourceIt.next();
            p.p(getRTBPKCol(myCmr.fkType, keyField,
                            myCmr.ejb_relation_name, myCmr.sourceRole, same) +
                " = ?");
            if (whereSourceIt.hasNext()) {
                p.p(" and ");
            }
        }
        p.p("\");");
        p.pln();
        //writing source pk for relation table
        idx = 1;
        // The where clause above lists this bean's key columns in getKeyFields() order, starting
        // at parameter 1. The binding written here must follow that same order.
        writeSetPKParameters(p, idx);

        p.pln("rs = ps.executeQuery();");

//找到数据库数据，取出目标targetJNDI进行查找。（通过localhome）。
        p.pln(targetCMPG.myMetaData.getLocalHomeClass() +
              " targetLocalHome = this.targetLocalHome" +
              CMP20Engine.upperFirstLetter(myCmr.name) +
              ";");
        p.pln();
        // Only the first matching row is read, since a one-to-one relation expects at most one. If
        // there is no row, or a FinderException occurs, targetLocal stays null and the getter
        // returns null.
        p.pln("if(rs.next())");
        p.pln("{");
        p.pI();
        idx = 1;
        writeGetTargetPKParameters(p, idx, targetCMPG, myCmr.fkType,
                                   myCmr.ejb_relation_name,
                                   myCmr.targetRole,
                                   same);
        writeGetTargetLocal(p, idx, targetCMPG);

        p.pO();
        p.pln();
        p.pln("}");
        p.pln();
        p.pln("}");

        p.pln("catch(javax.ejb.FinderException fe)");
        p.pln("{");
        p.pI();
        p.pln("System.out.println(\"get" + CMP20Engine.upperFirstLetter(myCmr.name) +
              "() has FinderException,will return null.\");");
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
        // The resources close in reverse order of opening: result set, then statement, then
        // connection. Each is nulled so it is closed only once.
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
        p.pln("return targetLocal;");
        p.pO();
        p.pln("}");
        p.pln();
        p.pln("public  void  set" + CMP20Engine.upperFirstLetter(myCmr.name) +
              "(" + myCmr.type + " p" + "){");
        p.pI();
        //setXXX():
        p.pln(myMetaData.getPrimKeyClass() + " pk = (" +
              myMetaData.getPrimKeyClass() +
              ")" + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
        p.pln("boolean paramIsNull = false;");
        p.pln("PreparedStatement ps = null;");
        p.pln("Connection conn = null;");
        p.pln("java.sql.Date pDate = null;//maybe not in use.");
        //新建targetPK
        p.pln(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK" +
              " = null;");
        // A null argument only clears links. The later insert sits inside if(!paramIsNull), so p
        // == null unlinks this bean and adds nothing.
        p.pln("if(p==null)");
        p.pI();
        p.pln("paramIsNull = true;");
        p.pO();
        p.pln("if(!paramIsNull)");
        p.pI();
        p.pln(" targetPK =" + " (" +
              targetCMPG.myMetaData.
              getPrimKeyClass() + ")" + "p.getPrimaryKey();");
        p.pO();

        p.pln("try{");
        p.pI();
        p.pln("conn = getConnection();");

        //from relation table,remove all record whose pk = this pk.
        p.pln("//delete itself from relation table.");
        // Removing this bean's existing row first keeps it in at most one relation row before the
        // new one is inserted.
        p.p("ps = conn.prepareStatement(\"");
        p.p("delete from " + myCmr.relation_Table_name);
        p.p(" where ");

        Iterator deleteSourceIt = this.myMetaData.getKeyFields().iterator();
        while (deleteSourceIt.hasNext()) {
            keyField = (CMPBeanMetaData.KeyStru) deleteSourceIt.next();
            p.p(getRTBPKCol(myCmr.fkType, keyField,
                            myCmr.ejb_relation_name, myCmr.sourceRole, same) +
                " = ?");
            if (deleteSourceIt.hasNext()) {
                p.p(" and ");
            }
        }
        p.p("\");");
        p.pln();
        idx = 1;
        writeSetPKParameters(p, idx);
        p.pln("ps.executeUpdate();");
        // Each statement is closed before ps is reassigned to the next prepareStatement on the
        // same connection.
        p.pln("ps.close();");
        p.pln("ps = null;");

        // In a self-relation where both roles share one CMR name, this bean may also appear in the
        // target columns. That row is deleted too. This bean's key can be bound here because both
        // roles use the same key fields.
        if (same && myCmr.sameCmrName) {
            p.pln();
            p.pln();
            p.p("ps = conn.prepareStatement(\"");
            p.p("delete from " + myCmr.relation_Table_name);
            p.p(" where ");

            Iterator deleteTargetSelfIt = targetCMPG.myMetaData.getKeyFields().
                                          iterator();
            while (deleteTargetSelfIt.hasNext()) {
                keyField = (CMPBeanMetaData.KeyStru) deleteTargetSelfIt.next();
                p.p(getRTBPKCol(myCmr.fkType, keyField,
                                myCmr.ejb_relation_name, myCmr.targetRole,
                                same) +
                    " = ?");
                if (deleteTargetSelfIt.hasNext()) {
                    p.p(" and ");
                }
            }
            p.p("\");");
            p.pln();
            idx = 1;
            writeSetPKParameters(p, idx);
            p.pln("ps.executeUpdate();");
            p.pln("ps.close();");
            p.pln("ps = null;");
            p.pln();
            p.pln();
        }

        p.pln();

        p.pln("if(!paramIsNull)");
        p.pln("{");
        p.pI();

        //from relation table,remove all record whose pk = this parameter's pk.
        p.pln();
        p.pln("//delete it's target bean from relation table.");

        // The new target may still be linked to another bean. Deleting its row keeps the target
        // side one-to-one as well.
        p.p("ps = conn.prepareStatement(\"");
        p.p("delete from " + myCmr.relation_Table_name);
        p.p(" where ");

        Iterator deleteTargetIt = targetCMPG.myMetaData.getKeyFields().
                                  iterator();
        while (deleteTargetIt.hasNext()) {
            keyField = (CMPBeanMetaData.KeyStru) deleteTargetIt.next();
            p.p(getRTBPKCol(myCmr.fkType, keyField,
                            myCmr.ejb_relation_name, myCmr.targetRole, same) +
                " = ?");
            if (deleteTargetIt.hasNext()) {
                p.p(" and ");
            }
        }
        p.p("\");");
        p.pln();
        idx = 1;

        // These parameters come from targetPK, numbered from 1 in the target's key-field order.
        Iterator iterAllField = targetCMPG.myMetaData.getKeyFields().iterator();
        while (iterAllField.hasNext()) {
            keyField = (CMPBeanMetaData.KeyStru) iterAllField.next();
            genSetMethodForSQL(targetCMPG, keyField, p, idx);
            idx++;
        }
        p.pln("ps.executeUpdate();");
        p.pln("ps.close();");
        p.pln("ps = null;");
        p.pln();
        p.pln();

        // This mirrors the step above for a symmetric self-relation: rows holding the new target
        // in the source columns are also removed.
        if (same && myCmr.sameCmrName) {
            p.p("ps = conn.prepareStatement(\"");
            p.p("delete from " + myCmr.relation_Table_name);
            p.p(" where ");
            Iterator deleteSourceAgainIt = this.myMetaData.getKeyFields().
                                           iterator();
            while (deleteSourceAgainIt.hasNext()) {
                keyField = (CMPBeanMetaData.KeyStru) deleteSourceAgainIt.next();
                p.p(getRTBPKCol(myCmr.fkType, keyField,
                                myCmr.ejb_relation_name, myCmr.sourceRole,
                                same) +
                    " = ?");
                if (deleteSourceAgainIt.hasNext()) {
                    p.p(" and ");
                }
            }
            p.p("\");");
            p.pln();
            idx = 1;

            Iterator iterAllField1 = targetCMPG.myMetaData.getKeyFields().
                                     iterator();
            while (iterAllField1.hasNext()) {
                keyField = (CMPBeanMetaData.KeyStru) iterAllField1.next();
                genSetMethodForSQL(targetCMPG, keyField, p, idx);
                idx++;
            }

            p.pln("ps.executeUpdate();");
            p.pln("ps.close();");
            p.pln("ps = null;");
            p.pln();
            p.pln();
        }

        p.pln("//insert relation into relation table.");
        // The insert text is also collected in sb so it can be emitted again unchanged for the
        // mirrored row of a self-relation.
        StringBuffer sb = new StringBuffer("");
        sb.append("ps = conn.prepareStatement(\"insert into ");
        p.p("ps = conn.prepareStatement(\"insert into ");
        sb.append(myCmr.relation_Table_name);
        p.p(myCmr.relation_Table_name);
        sb.append(" ( ");
        p.p(" ( ");
        Iterator insertSourceIt = this.myMetaData.getKeyFields().iterator();
        while (insertSourceIt.hasNext()) {
            keyField = (CMPBeanMetaData.KeyStru) insertSourceIt.next();
            sb.append(getRTBPKCol(myCmr.fkType, keyField,
                                  myCmr.ejb_relation_name, myCmr.sourceRole,
                                  same));
            p.p(getRTBPKCol(myCmr.fkType, keyField,
                            myCmr.ejb_relation_name, myCmr.sourceRole, same));
            // Every source column is followed by " , ", which relies on at least one target column
            // coming after it. The values list below is built the same way. With no target key
            // fields, the SQL would end in a trailing comma.
            sb.append(" , ");
            p.p(" , ");
        }
        Iterator insertTargetIt = targetCMPG.myMetaData.getKeyFields().
                                  iterator();
        while (insertTargetIt.hasNext()) {
            keyField = (CMPBeanMetaData.KeyStru) insertTargetIt.next();
            sb.append(getRTBPKCol(myCmr.fkType, keyField,
                                  myCmr.ejb_relation_name, myCmr.targetRole,
                                  same));
            p.p(getRTBPKCol(myCmr.fkType, keyField,
                            myCmr.ejb_relation_name, myCmr.targetRole, same));
            if (insertTargetIt.hasNext()) {
                sb.append(" , ");
                p.p(" , ");
            }
        }
        sb.append(" ) ");
        p.p(" ) ");

        sb.append(" values(");
        p.p(" values(");

        Iterator valuesSourceIt = this.myMetaData.getKeyFields().iterator();
        while (valuesSourceIt.hasNext()) {
            p.p("?,");
            sb.append("?,");
            valuesSourceIt.next();
        }
        Iterator valuesTargetIt = targetCMPG.myMetaData.getKeyFields().
                                  iterator();
        while (valuesTargetIt.hasNext()) {
            p.p("?");
            sb.append("?");
            valuesTargetIt.next();
            if (valuesTargetIt.hasNext()) {
                p.p(",");
                sb.append(",");
            }
        }
        p.p(")\");");
        sb.append(")\");");
        p.pln();

        //writing source pk for relation table
        idx = 1;
        // The returned index is used as the first parameter for the target key. Example: with 2
        // source key fields, the source binds ?1 and ?2 and the target starts at ?3.
        idx = writeSetPKParameters(p, idx);

        Iterator insertFieldIt = targetCMPG.myMetaData.getKeyFields().iterator();
        while (insertFieldIt.hasNext()) {
            keyField = (CMPBeanMetaData.KeyStru) insertFieldIt.next();
            genSetMethodForSQL(targetCMPG, keyField, p, idx);
            idx++;
        }

        p.pln("ps.executeUpdate();");
        p.pln("ps.close();");
        p.pln("ps = null;");
        p.pln();
        p.pln();

        // This writes the reversed row: the parameter's key fills the source columns from 1, then
        // this bean's key fills the target columns. That only lines up because both roles are the
        // same bean with the same key fields.
        if (same && myCmr.sameCmrName) {

            p.pln(sb.toString());
            idx = 1;

            Iterator insertSelfFieldIt = targetCMPG.myMetaData.getKeyFields().
                                         iterator();
            while (insertSelfFieldIt.hasNext()) {
                keyField = (CMPBeanMetaData.KeyStru) insertSelfFieldIt.next();
                genSetMethodForSQL(targetCMPG, keyField, p, idx);
                idx++;
            }
            writeSetPKParameters(p, idx);

            p.pln("ps.executeUpdate();");
            p.pln("ps.close();");
            p.pln("ps = null;");
            p.pln();
            p.pln();
        }
        p.pln();
        p.pO();
        p.pln("}");
        p.pO();
        // Any exception in the setter is only printed. Deletes already executed are not undone by
        // the code written here.
        p.pln("}catch(Exception e)");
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
    }
}
