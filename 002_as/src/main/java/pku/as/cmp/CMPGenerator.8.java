package pku.as.cmp;
import java.io.IOException;
import java.util.Iterator;
import pku.as.metadata.DeploymentException;

import sun.rmi.rmic.IndentingWriter;

/**
 * Emits Java source for CMP bean classes; the method shown writes the getter and setter pair for a
 * one-to-one relationship kept through foreign-key columns in the relation table.
 */
public class CMPGenerator
{
  /**
   * Metadata of the bean whose class is being generated; it is the source side of every relation
   * handled here.
   */
  CMPBeanMetaData myMetaData;

  private void generateRelationOneToOneFK(IndentingWriter p, CMPBeanMetaData.CmrStru relation) throws IOException,DeploymentException
  {
    Iterator it;
    CMPBeanMetaData.KeyStru keyField = null;
    // A relation naming an ejb with no registered generator stops deployment, because the target's
    // key fields and classes are needed to write both accessors.
    CMPGenerator targetCMPG = CMPGenerator.getCMPBeanDataByBeanName(relation.targetEJB_name);
    //get the target cmp meta by the target ejb name.
    if(targetCMPG == null)
    {
      throw new DeploymentException("No CMPBeanMetaData for this ejb name: " + relation.targetEJB_name);
    }
    // True for a relation from a bean to itself. Both sides then share one set of key field names,
    // so the role passed to getRTBPKCol is what tells the source and target columns apart.
    boolean same = targetCMPG.myMetaData.getEjbName().equals(myMetaData.getEjbName()) ? true : false;
    int i = 0;

    p.pln("public "+relation.type+" get" + CMP20Engine.upperFirstLetter(relation.name) +"(){");
    p.pI();
    p.pln(myMetaData.getPrimKeyClass() +" pk = (" + myMetaData.getPrimKeyClass() + ")" + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
    p.pln("PreparedStatement ps = null;");
    p.pln("Connection conn = null;");
    p.pln("ResultSet rs = null;");
    p.pln(targetCMPG.myMetaData.getLocalClass() + " targetLocal = null;");

    p.pln("try\t{");
    p.pI();
    p.pln("assignPKFields();");
    p.pln("conn = getConnection();");
    p.p("ps = conn.prepareStatement(\"");

    // Starts with " and " because it is appended after the source key conditions. For two target
    // keys A and B it ends as " and A is not null  and B is not null ", so rows whose link is
    // cleared are not matched.
    StringBuffer notNull = new StringBuffer(" and ");
    p.p("select ");
    it = targetCMPG.myMetaData.getKeyFields().iterator();
    while(it.hasNext())
    {
      keyField = (CMPBeanMetaData.KeyStru)it.next();
      String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
      p.p(t_dbcol + " ");
      notNull.append(t_dbcol + " is not null ");
      if(it.hasNext())
      {
        notNull.append(" and ");
        p.p(",");
      }

    }

    p.p(" from " + relation.relation_Table_name +" where ");
    it = myMetaData.getKeyFields().iterator();
    while(it.hasNext())
    {
      keyField = (CMPBeanMetaData.KeyStru)it.next();
      p.p(getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same) + " = ?");
      if(it.hasNext())
      {
        p.p(" and ");
      }
    }
    p.p(notNull);
    p.p("\");");
    p.pln();
    i = 1;
    writeSetPKParameters(p,i);
    //note that here the i is cursor.
    p.pln("rs = ps.executeQuery();");
    p.pln(targetCMPG.myMetaData.getLocalHomeClass() + " targetLocalHome = this.targetLocalHome" + CMP20Engine.upperFirstLetter(relation.name) + ";");
    p.pln();


    p.pln("if(rs.next())");
    p.pln("{");
    p.pI();

    i = 1;
    // Reads the target key from the result set starting at column 1, in the same order as the
    // select list written above.
    writeGetTargetPKParameters(p,i,targetCMPG,relation.fkType,relation.ejb_relation_name,relation.targetRole,same);
    // A NullPointerException or ObjectNotFoundException while building the target local makes the
    // getter return null, meaning no related bean.
    p.pln("try{");
    p.pI();
    writeGetTargetLocal(p,i,targetCMPG);
    p.pO();
    p.pln();
    p.pln("}catch(NullPointerException e)");
    p.pln("{");
    p.pI();
    p.pln("return null;");
    p.pO();
    p.pln("}catch(ObjectNotFoundException ex)");
    p.pln("{");
    p.pI();
    p.pln("return null;");
    p.pO();
    p.pln("}");
    p.pO();
    p.pln("}");
    p.pln();
    p.pln("}");
    p.pO();
    // Other failures are only printed; the getter then returns targetLocal, which stays null
    // unless the lookup finished.
    p.pln("catch(Exception e)");
    p.pln("{");
    p.pI();
    p.pln("e.printStackTrace();");
    p.pO();
    p.pln("}");
    // Resources are closed in reverse order of opening, and each is set to null so a repeated
    // close is skipped.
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

    p.pln("return targetLocal;");
    p.pO();
    p.pln("}");

    p.pln();
    p.pln();

    // The setter updates the relation table directly. A null argument only removes the link;
    // otherwise old links are cleared first and then the new one is written.
    p.pln("public  void  set" + CMP20Engine.upperFirstLetter(relation.name) + "(" + relation.type + " pc"+"){");
    p.pI();
    p.pln(myMetaData.getPrimKeyClass() + " pk = (" + myMetaData.getPrimKeyClass() + ")" + myMetaData.getEntityEJBContext() + "_cmp.getPrimaryKey();");
    p.pln("boolean paramIsNull = false;");
    p.pln("PreparedStatement ps = null;");
    p.pln("Connection conn = null;");
    p.pln("java.sql.Date pDate = null;//may be no in use.");
    p.pln(targetCMPG.myMetaData.getPrimKeyClass() + " targetPK = null;");
    p.pln("try{");
    p.pI();
    p.pln("conn = getConnection();");
    p.pln("if(pc==null)");
    p.pI();
    p.pln("paramIsNull = true;");
    p.pO();
    p.pln("if(paramIsNull)");
    p.pln("{");
    p.pI();
    // The foreign key sits on the target side, so unlinking clears the source-role columns in the
    // row that holds this bean's key.
    if(relation.FKTable.equals("Target"))
    {
      p.p("ps = conn.prepareStatement(\"");
      p.p("update " + relation.relation_Table_name + " set ");
      it = myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
        p.p(t_dbcol + " = null");
        if(it.hasNext())
        {
          p.p(",");
        }
      }
      p.p(" where ");
      it = myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
        p.p(t_dbcol + " = ?");
        if(it.hasNext())
        {
          p.p(" and ");
        }
      }
      p.p("\");");
      p.pln();
      i = 1;
      writeSetPKParameters(p,i);
      p.pln("ps.executeUpdate();");
      p.pln("ps.close();");
      p.pln("ps = null;");
      p.pln("return;");
    }
    // The foreign key sits on the source side, so unlinking clears the target-role columns of this
    // bean's row.
    if(relation.FKTable.equals("Source"))
    {
      p.p("ps = conn.prepareStatement(\"");
      p.p("update " + relation.relation_Table_name + " set ");
      it = targetCMPG.myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
        p.p(t_dbcol + " = null");
        if(it.hasNext())
        {
          p.p(",");
        }
      }
      p.p(" where ");
      it = myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
        p.p(t_dbcol + " = ?");
        if(it.hasNext())
        {
          p.p(" and ");
        }
      }
      p.p("\");");
      p.pln();
      i = 1;
      writeSetPKParameters(p,i);
      p.pln("ps.executeUpdate();");
      p.pln("ps.close();");
      p.pln("ps = null;");
      // In a self-relation with the same cmr name on both ends, the link is stored in both
      // directions. The reverse pointer, in rows whose target-role columns hold this bean's key,
      // is cleared as well.
      if(same && relation.sameCmrName)
      {
        p.p("ps = conn.prepareStatement(\"");
        p.p("update " + relation.relation_Table_name + " set ");
        it = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it.hasNext())
        {
          keyField = (CMPBeanMetaData.KeyStru)it.next();
          String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
          p.p(t_dbcol + " = null");
          if(it.hasNext())
          {
            p.p(",");
          }
        }
        p.p(" where ");
        it = myMetaData.getKeyFields().iterator();
        while(it.hasNext())
        {
          keyField = (CMPBeanMetaData.KeyStru)it.next();
          String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
          p.p(t_dbcol + " = ?");
          if(it.hasNext())
          {
            p.p(" and ");
          }
        }
        p.p("\");");
        p.pln();
        i = 1;
        writeSetPKParameters(p,i);
        p.pln("ps.executeUpdate();");
        p.pln("ps.close();");
        p.pln("ps = null;");
      }
      p.pln("return;");
    }
    p.pO();
    p.pln("}");
    p.pln("if(!paramIsNull)");
    p.pI();
    p.pln(" targetPK = (" + targetCMPG.myMetaData.getPrimKeyClass() + ")"
      + "pc.getPrimaryKey();");
    p.pO();
    // Clears the row that currently points at this bean, so the previous target no longer refers
    // to it before the new link is written.
    if(relation.FKTable.equals("Target"))
    {
      p.p("ps = conn.prepareStatement(\"");
      p.p("update " + relation.relation_Table_name + " set ");
      it = myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
        p.p(t_dbcol + " = null");
        if(it.hasNext())
        {
          p.p(",");
        }
      }
      p.p(" where ");
      it = myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
        p.p(t_dbcol + " = ?");
        if(it.hasNext())
        {
          p.p(" and ");
        }
      }
      p.p("\");");
      p.pln();
      i = 1;
      writeSetPKParameters(p,i);
      p.pln("ps.executeUpdate();");
      p.pln("ps.close();");
      p.pln("ps = null;");
    }
    // Clears any row that already points at the new target, keeping the target tied to at most one
    // source. This is bound with the target key.
    if(relation.FKTable.equals("Source"))
    {
      p.p("ps = conn.prepareStatement(\"");
      p.p("update " + relation.relation_Table_name + " set ");
      it = targetCMPG.myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
        p.p(t_dbcol + " = null");
        if(it.hasNext())
        {
          p.p(",");
        }
      }
      p.p(" where ");
      it = targetCMPG.myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
        p.p(t_dbcol + " = ?");
        if(it.hasNext())
        {
          p.p(" and ");
        }
      }
      p.p("\");");
      p.pln();
      i = 1;
      it = targetCMPG.myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        genSetMethodForSQL(targetCMPG,keyField,p,i++);
      }
      p.pln("ps.executeUpdate();");
      p.pln("ps.close();");
      p.pln("ps = null;");
      p.pln();
      // In the symmetric self-relation, also clears rows that point back at this bean.
      if(same && relation.sameCmrName)
      {
        p.p("ps = conn.prepareStatement(\"");
        p.p("update " + relation.relation_Table_name + " set ");
        it = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it.hasNext())
        {
          keyField = (CMPBeanMetaData.KeyStru)it.next();
          String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
          p.p(t_dbcol + " = null");
          if(it.hasNext())
          {
            p.p(",");
          }
        }
        p.p(" where ");
        it = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it.hasNext())
        {
          keyField = (CMPBeanMetaData.KeyStru)it.next();
          String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
          p.p(t_dbcol + " = ?");
          if(it.hasNext())
          {
            p.p(" and ");
          }
        }
        p.p("\");");
        p.pln();
        i = 1;
        writeSetPKParameters(p,i);
        p.pln("ps.executeUpdate();");
        p.pln("ps.close();");
        p.pln("ps = null;");
        p.pln();
      }
    }
    // Placeholders in the set clause come before those in the where clause, so this bean's key is
    // bound first. The target key then continues from the index writeSetPKParameters returns. With
    // single-column keys: 1 = this key, 2 = target key.
    if(relation.FKTable.equals("Target"))
    {
      p.p("ps = conn.prepareStatement(\"");
      p.p("update " + relation.relation_Table_name + " set ");
      it = myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
        p.p(t_dbcol + " = ?");
        if(it.hasNext())
        {
          p.p(",");
        }
      }
      p.p(" where ");
      it = targetCMPG.myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
        p.p(t_dbcol + " = ?");
        if(it.hasNext())
        {
          p.p(" and ");
        }
      }
      p.p("\");");
      p.pln();
      i = 1;
      i = writeSetPKParameters(p,i);
      it = targetCMPG.myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        genSetMethodForSQL(targetCMPG,keyField,p,i++);
      }
      p.pln("ps.executeUpdate();");
      p.pln("ps.close();");
      p.pln("ps = null;");
      p.pln();
    }
    // Here the set clause takes the target key, so it is bound first and this bean's key follows.
    // With single-column keys: 1 = target key, 2 = this key.
    if(relation.FKTable.equals("Source"))
    {
      p.p("ps = conn.prepareStatement(\"");
      p.p("update " + relation.relation_Table_name + " set ");
      it = targetCMPG.myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
        p.p(t_dbcol + " = ?");
        if(it.hasNext())
        {
          p.p(",");
        }
      }
      p.p(" where ");
      it = myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
        p.p(t_dbcol + " = ?");
        if(it.hasNext())
        {
          p.p(" and ");
        }
      }
      p.p("\");");
      p.pln();
      i = 1;
      it = targetCMPG.myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        genSetMethodForSQL(targetCMPG,keyField,p,i++);
      }
      writeSetPKParameters(p,i);
      p.pln("ps.executeUpdate();");
      p.pln("ps.close();");
      p.pln("ps = null;");
      p.pln();
      // Writes the reciprocal link: the target's row gets this bean's key in its target-role
      // columns. Bind order matches the set-then-where placeholders.
      if(same && relation.sameCmrName)
      {
        p.p("ps = conn.prepareStatement(\"");
        p.p("update " + relation.relation_Table_name + " set ");
        it = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it.hasNext())
        {
          keyField = (CMPBeanMetaData.KeyStru)it.next();
          String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
          p.p(t_dbcol + " = ?");
          if(it.hasNext())
          {
            p.p(",");
          }
        }
        p.p(" where ");
        it = myMetaData.getKeyFields().iterator();
        while(it.hasNext())
        {
          keyField = (CMPBeanMetaData.KeyStru)it.next();
          String t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
          p.p(t_dbcol + " = ?");
          if(it.hasNext())
          {
            p.p(" and ");
          }
        }
        p.p("\");");
        p.pln();
        i = 1;
        i = writeSetPKParameters(p,i);
        it = targetCMPG.myMetaData.getKeyFields().iterator();
        while(it.hasNext())
        {
          keyField = (CMPBeanMetaData.KeyStru)it.next();
          genSetMethodForSQL(targetCMPG,keyField,p,i++);
        }
        p.pln("ps.executeUpdate();");
        p.pln("ps.close();");
        p.pln("ps = null;");
        p.pln();
      }

    }
    p.pln();
    i = 1;
    // For each key whose foreign-key column maps to a CMP field of the other bean, the generated
    // code calls that field's getter and discards the result. Keys with no column or no matching
    // field get no call.
    if(relation.FKTable.equals("Target"))
    {
      i = 1;
      it = myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String fkName = getRTBPKCol("FK",keyField,relation.ejb_relation_name,relation.sourceRole,same);
        if(fkName != null)
        {
          String cmpFkFieldName = getFieldNameByFieldDBName(targetCMPG.myMetaData,fkName);
          if(cmpFkFieldName != null)
          {
            p.pln("pc.get" + CMP20Engine.upperFirstLetter(cmpFkFieldName) + "();");
          }
        }
        i = i + 1;
      }
    }
    if(relation.FKTable.equals("Source"))
    {

      i = 1;
      it = targetCMPG.myMetaData.getKeyFields().iterator();
      while(it.hasNext())
      {
        keyField = (CMPBeanMetaData.KeyStru)it.next();
        String fkName = getRTBPKCol("FK",keyField,relation.ejb_relation_name,relation.targetRole,same);
        if(fkName != null)
        {
          String cmpFkFieldName = getFieldNameByFieldDBName(myMetaData,fkName);
          if(cmpFkFieldName != null)
          {
            p.pln("this.get" + CMP20Engine.upperFirstLetter(cmpFkFieldName) + "();");
          }
        }
        i = i + 1;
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
  }

}
