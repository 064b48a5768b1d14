package pku.as.cmp;

import java.io.IOException;
import java.util.Iterator;
import pku.as.metadata.DeploymentException;

import sun.rmi.rmic.IndentingWriter;

public class CMPGenerator {

	CMPBeanMetaData		myMetaData;


    /**
     * Emits a getter and setter for a many-to-one relation whose target key is held in columns of
     * relation_Table_name. Each key column is named by getRTBPKCol for the given role; "same"
     * tells it whether source and target are the same bean.
     */
    private void generateRelationManyToOneFK(IndentingWriter p, CMPBeanMetaData.CmrStru relation) throws java.io.IOException, DeploymentException{

		CMPBeanMetaData.KeyStru			keyField = null;
		CMPGenerator	targetCMPG = getCMPBeanDataByBeanName(relation.targetEJB_name);
		if(targetCMPG==null){
			throw new DeploymentException("No CMPBeanMetaData for this ejb name: " + relation.targetEJB_name) ;
		}

		// True for a self-referencing relation, where source and target roles share one bean's key
		// fields and need role-specific column names.
		boolean		same  = (targetCMPG.myMetaData.getEjbName().equals(myMetaData.getEjbName()));		//source & target are same

		p.pln("public "+relation.type+" get"+CMP20Engine.upperFirstLetter(relation.name)+"(){");
		p.pI();

		p.pln(myMetaData.getPrimKeyClass()+" pk = ("+myMetaData.getPrimKeyClass()+")"+myMetaData.getEntityEJBContext()+"_cmp.getPrimaryKey();");
		p.pln("PreparedStatement ps = null;");
		p.pln("Connection conn = null;");
		p.pln("ResultSet rs = null;");
		p.pln(targetCMPG.myMetaData.getLocalClass()+" targetLocal = null;");
		p.pln("try\t{");
		p.pI();
		p.pln();
		p.pln("conn = getConnection();");
		p.p("ps = conn.prepareStatement(\"");

		p.p("select ");
				//   构造出 SQL 针对the ps.
		StringBuffer notNull = new StringBuffer (" and ");

		for(Iterator it = targetCMPG.myMetaData.getKeyFields().iterator();it.hasNext();){
			keyField = (CMPBeanMetaData.KeyStru)it.next();
			String	t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
				p.p(t_dbcol+" ");
				notNull.append(t_dbcol+" is not null ");
				if(it.hasNext()){
			    	notNull.append(" and ");
			    	p.p(",");
				}
		}

		p.p(" from "+relation.relation_Table_name+" where ");
		for(Iterator it1 = myMetaData.getKeyFields().iterator();it1.hasNext();){
           keyField = (CMPBeanMetaData.KeyStru)it1.next();
		   p.p(getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same)+" = ?");
		   if(it1.hasNext()){
		       p.p(" and ");
		   }
		}
		// Rows whose target columns are null count as no relation, so the getter returns null for
		// them.
		p.p(notNull);
	 	p.p("\");");
	 		p.pln();


		int	i=1;

		writeSetPKParameters(p,i);

		p.pln("rs = ps.executeQuery();");
		// The generated class must declare a field named targetLocalHome followed by the
		// capitalized relation name, or the output will not compile.
		p.pln(targetCMPG.myMetaData.getLocalHomeClass() +" targetLocalHome = this.targetLocalHome"+CMP20Engine.upperFirstLetter(relation.name)+";");
		p.pln();
		// Only the first matching row is read; with no row, targetLocal stays null.
		p.pln("if(rs.next())");
		p.pln("{");
		p.pI();
		i = 1;
		writeGetTargetPKParameters(p,i,targetCMPG,relation.fkType,relation.ejb_relation_name,relation.targetRole,same);
		p.pln();

		// A missing target entity, or a null key value during lookup, makes the getter return null
		// instead of failing.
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

		p.pln("return targetLocal;");
		p.pO();
		p.pln("}");
		p.pln();
		p.pO();

	//    -------------------  下面是set 部分的正文 -------------------

		p.pln("public  void  set"+CMP20Engine.upperFirstLetter(relation.name)+"("+relation.type+" pc){");
		p.pI();
		p.pln(myMetaData.getPrimKeyClass()+" pk = ("+myMetaData.getPrimKeyClass()+")"+myMetaData.getEntityEJBContext()+"_cmp.getPrimaryKey();");
		p.pln("PreparedStatement ps = null;");
		p.pln("boolean paramIsNull = false;");
		p.pln("Connection conn = null;");
		p.pln("java.sql.Date pDate = null;//may be no in use.");

		p.pln(  targetCMPG.myMetaData.getPrimKeyClass()+" targetPK = null;");
		p.pln("try{");
		p.pI();
		p.pln("conn = getConnection();");
		p.pln("if(pc==null)");
		p.pI();
		p.pln("paramIsNull = true;");
		p.pO();

		// A null argument clears the target columns in the source row, then returns early; the
		// finally block still closes ps and conn.
		p.pln("if(paramIsNull)");
		p.pln("{");
		p.pI();
		p.p("ps = conn.prepareStatement(\"");
		p.p("update "+relation.relation_Table_name+" set ");
		for(Iterator it2 = targetCMPG.myMetaData.getKeyFields().iterator();it2.hasNext();){
            keyField = (CMPBeanMetaData.KeyStru)it2.next();

			String	t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
			p.p(t_dbcol+" = null");
			if(it2.hasNext()){
				p.p(",");
			}
		}
		p.p(" where ");
		for(Iterator it3 = myMetaData.getKeyFields().iterator();it3.hasNext();){
	        keyField = (CMPBeanMetaData.KeyStru)it3.next();
			String	t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
            p.p(t_dbcol+ " = ?");
			if(it3.hasNext()){
				p.p(" and ");
			}
		}
		p.p("\");");
		p.pln();
		i =1;
		writeSetPKParameters(p,i);
		p.pln("ps.executeUpdate();");
		p.pln("ps.close();");
		p.pln("ps = null;");
		p.pln("return;");
		p.pO();
		p.pln("}");

		p.pln("if(!paramIsNull)");
		p.pI();
		p.pln(" targetPK = ("+targetCMPG.myMetaData.getPrimKeyClass()+")"+"pc.getPrimaryKey();");
		p.pO();

		p.p("ps = conn.prepareStatement(\"");
		p.p("update "+relation.relation_Table_name+" set ");
		for(Iterator it4 = targetCMPG.myMetaData.getKeyFields().iterator();it4.hasNext();){
	        keyField = (CMPBeanMetaData.KeyStru)it4.next();
			String	t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
			p.p(t_dbcol+"=?");
			if(it4.hasNext()){
				p.p(",");
			}
		}

		p.p(" where ");
		for(Iterator it5 = myMetaData.getKeyFields().iterator();it5.hasNext();){
	        keyField = (CMPBeanMetaData.KeyStru)it5.next();
			String	t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
            p.p(t_dbcol+" = ?");
			if(it5.hasNext()){
				p.p(" and ");
			}
		}
		p.p("\");");

		p.pln();
		// SET placeholders come before WHERE placeholders, so target key values take indexes 1..n
		// and the source key starts at n+1. With 2 target key fields, the source key binds from
		// index 3.
		i = 1;
		for(Iterator it6 = targetCMPG.myMetaData.getKeyFields().iterator();it6.hasNext();){

			keyField = (CMPBeanMetaData.KeyStru)it6.next();
			genSetMethodForSQL(targetCMPG,keyField,p,i);
			i++;
		}

		writeSetPKParameters(p,i);

//  -------------- 下面处理一下用户需要的反向更新 ----------------
		p.pln("ps.executeUpdate();");

		p.pln();
		i = 1;
		i=1;

		// For each target key column, a call is emitted to the getter of this bean's CMP field
		// mapped to the same column, if one exists. The lookup always uses "FK" as the column
		// kind, whatever relation.fkType holds.
		for(Iterator it7 = targetCMPG.myMetaData.getKeyFields().iterator();it7.hasNext();){
			keyField = (CMPBeanMetaData.KeyStru)it7.next();
			String	fkName = getRTBPKCol("FK",keyField,relation.ejb_relation_name,relation.targetRole,same);

			if(fkName!=null){
				String		cmpFkFieldName = getFieldNameByFieldDBName(myMetaData,fkName);
				if(cmpFkFieldName!=null)
					p.pln( "this.get"+CMP20Engine.upperFirstLetter(cmpFkFieldName)+"();");
			}

			i++;
		}// end of for
// ----------------- end of 反向更新 --------------------------------
		p.pO();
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

	/**
	 * Emits a getter and setter for a many-to-one relation stored as rows of relation_Table_name.
	 * Each row pairs a source key with a target key.
	 */
	private void generateRelationManyToOne(IndentingWriter p, CMPBeanMetaData.CmrStru relation) throws java.io.IOException, DeploymentException {
		CMPBeanMetaData.KeyStru			keyField = null;
		CMPGenerator	targetCMPG = getCMPBeanDataByBeanName(relation.targetEJB_name);

		if(targetCMPG==null){
			throw new DeploymentException("No CMPBeanMetaData for this ejb name: " + relation.targetEJB_name) ;
		}


		boolean		same  = (targetCMPG.myMetaData.getEjbName().equals(myMetaData.getEjbName()));		//source & target are same

			p.pln("public "+relation.type+" get"+CMP20Engine.upperFirstLetter(relation.name)+"(){");
		p.pI();

		p.pln(myMetaData.getPrimKeyClass()+" pk = ("+myMetaData.getPrimKeyClass()+")"+myMetaData.getEntityEJBContext()+"_cmp.getPrimaryKey();");
		p.pln("PreparedStatement ps = null;");
		p.pln("Connection conn = null;");
		p.pln("ResultSet rs = null;");
		p.pln(targetCMPG.myMetaData.getLocalClass()+" targetLocal = null;");
		p.pln("try\t{");
		p.pI();
		p.pln("conn = getConnection();");
		p.p("ps = conn.prepareStatement(\"");
		p.p("select ");
				//   构造出 SQL 针对the ps.
		for(Iterator it = targetCMPG.myMetaData.getKeyFields().iterator();it.hasNext();){
			keyField = (CMPBeanMetaData.KeyStru)it.next();
			String	t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
				p.p(t_dbcol+" ");
				if(it.hasNext()){
			    	p.p(",");
				}
		}

		p.p(" from "+relation.relation_Table_name+" where ");
		for(Iterator it1 = myMetaData.getKeyFields().iterator();it1.hasNext();){
           keyField = (CMPBeanMetaData.KeyStru)it1.next();
		   p.p(getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same)+" = ?");
		   if(it1.hasNext()){
		       p.p(" and ");
		   }
		}
	 	p.p("\");");
	 	p.pln();


		int	i=1;

		writeSetPKParameters(p,i);

		p.pln("rs = ps.executeQuery();");
		p.pln(targetCMPG.myMetaData.getLocalHomeClass() +" targetLocalHome = this.targetLocalHome"+CMP20Engine.upperFirstLetter(relation.name)+";");
		p.pln();
		p.pln("if(rs.next())");
		p.pln("{");
		p.pI();
		i = 1;
		writeGetTargetPKParameters(p,i,targetCMPG,relation.fkType,relation.ejb_relation_name,relation.targetRole,same);
		// Unlike the FK variant, the lookup is not wrapped here; a FinderException reaches the
		// outer catch below and the getter returns null.
		writeGetTargetLocal(p,i,targetCMPG);
		p.pO();
		p.pln();
		p.pln("}");
		p.pln();
		p.pO();
		p.pln("}");

		// This catch must stay before catch(Exception), or the generated code will not compile,
		// because the broader type would make it unreachable.
		p.pln("catch(javax.ejb.FinderException fe)");
		p.pln("{");
		p.pI();
		p.pln("System.out.println(\"get"+CMP20Engine.upperFirstLetter(relation.name)+"() has FinderException,will return null.\");");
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

		p.pln("return targetLocal;");
		p.pO();
		p.pln("}");
		p.pln();

	// set method begin.

		p.pln("public  void  set"+CMP20Engine.upperFirstLetter(relation.name)+"("+relation.type+" pc){");
		p.pI();
		p.pln(myMetaData.getPrimKeyClass()+" pk = ("+myMetaData.getPrimKeyClass()+")"+myMetaData.getEntityEJBContext()+"_cmp.getPrimaryKey();");
		p.pln("boolean paramIsNull = false;");
		p.pln("PreparedStatement ps = null;");
		p.pln("Connection conn = null;");
		p.pln("java.sql.Date pDate = null;//may be no in use.");
		p.pln(  targetCMPG.myMetaData.getPrimKeyClass()+" targetPK = null;");

		p.pln("if(pc==null)");
		p.pI();
		p.pln("paramIsNull = true;");
		p.pO();

		p.pln("if(!paramIsNull)");
		p.pI();
		p.pln(" targetPK = ("+targetCMPG.myMetaData.getPrimKeyClass()+")"+"pc.getPrimaryKey();");
		p.pO();

		p.pln("try{");
		p.pI();

		p.pln("conn = getConnection();");
		// The setter always deletes the existing link row first, so a null argument just removes
		// the relation. A non-null argument then inserts one fresh row, leaving at most one link
		// per source key.
		p.p("ps = conn.prepareStatement(\"");
		p.p("delete from "+relation.relation_Table_name);

		p.p(" where ");
		for(Iterator it2 = myMetaData.getKeyFields().iterator();it2.hasNext();){
	        keyField = (CMPBeanMetaData.KeyStru)it2.next();
			String	t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same);
            p.p(t_dbcol+ " = ?");
			if(it2.hasNext()){
				p.p(" and ");
			}
		}
		p.p("\");");
		p.pln();
		i = 1;
		writeSetPKParameters(p,1);
		p.pln("ps.executeUpdate();");
		p.pln("ps.close();");
		p.pln("ps = null;");
		p.pln();

		p.pln("if(!paramIsNull)");
		p.pln("{");
		p.pI();
		p.p("ps = conn.prepareStatement(\"insert into ");
		p.p(relation.relation_Table_name);
		p.p(" ( ");
		// Each source column is followed by " , ", so the list relies on the target having at
		// least one key field to close it.
		for(Iterator it3 = myMetaData.getKeyFields().iterator();it3.hasNext();){
			keyField = (CMPBeanMetaData.KeyStru)it3.next();
			p.p(getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.sourceRole,same));
			p.p(" , ");
		}

		for(Iterator it4 = targetCMPG.myMetaData.getKeyFields().iterator();it4.hasNext();){
	        keyField = (CMPBeanMetaData.KeyStru)it4.next();

			String	t_dbcol = getRTBPKCol(relation.fkType,keyField,relation.ejb_relation_name,relation.targetRole,same);
			p.p(t_dbcol);
			if(it4.hasNext()){
				p.p(" , ");
			}
		}
		p.p(" ) ");
		p.p(" values(");
		// Placeholder order matches the column list: source key fields first, then target key
		// fields.
		for(Iterator it5 = myMetaData.getKeyFields().iterator();it5.hasNext();){
			p.p("?,");
			it5.next();
		}

		for(Iterator it6 = targetCMPG.myMetaData.getKeyFields().iterator();it6.hasNext();){
 			p.p("?");
			it6.next();
			if(it6.hasNext()){
				p.p(",");
			}
		}
		p.p(")\");");
		p.pln();
		i = 1;
		// writeSetPKParameters returns the next free index. With 2 source key fields, target key
		// values bind from index 3.
		i = writeSetPKParameters(p,i);

		for(Iterator it7 = targetCMPG.myMetaData.getKeyFields().iterator();it7.hasNext();){
			keyField = (CMPBeanMetaData.KeyStru)it7.next();
			genSetMethodForSQL(targetCMPG,keyField,p,i);
			i++;
		}

		p.pln("ps.executeUpdate();");
		p.pln("ps.close();");
		p.pln("ps = null;");
		p.pO();
		p.pln("}");

		p.pO();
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
