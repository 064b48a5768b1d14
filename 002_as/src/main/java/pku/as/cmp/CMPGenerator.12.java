package pku.as.cmp;

import java.io.IOException;
import java.util.Iterator;
import pku.as.metadata.DeploymentException;

import sun.rmi.rmic.IndentingWriter;

public class CMPGenerator {
	CMPBeanMetaData myMetaData;

	/**
	 * Writes the source text of the one-to-many relation accessors for a
	 * container-managed entity: the getter, the loader, the setter, the assign
	 * method, and the add, remove, clear and contains helpers that issue SQL
	 * against the relation table.
	 */
	private void generateRelationOneToMany(IndentingWriter p,
			CMPBeanMetaData.CmrStru relation) throws IOException, DeploymentException {
		CMPBeanMetaData.KeyStru keyField = null;
		//get targetCMPG
		CMPGenerator targetCMPG = CMPGenerator
				.getCMPBeanDataByBeanName(relation.targetEJB_name);
		// A target ejb name with no registered generator stops deployment here instead of emitting
		// code that references an unknown local class.
		if (targetCMPG == null)
			throw new DeploymentException("No CMPBeanMetaData for this ejb name: "
							+ relation.targetEJB_name);
		// same stays true only when the target bean has this bean's ejb name, so the relation
		// points back at its own bean. Every column lookup below receives it together with a role,
		// so the source and target columns of such a relation can get different names.
		boolean same = true;
		if (!targetCMPG.myMetaData.getEjbName().equals(
				myMetaData.getEjbName()))
			same = false;
		
		//generate get method 		
		p.pln("public " + relation.type + " get"
				+ CMP20Engine.upperFirstLetter(relation.name)
				+ "(){");
		p.pI();
		p.pln("try{");
		p.pI();
		// The getter swallows any load failure and still returns the field. Because the loader
		// empties the field first, a failed load can leave it empty or partly filled.
		p.pln("CMP_load"
				+ relation.name.substring(0, 1).toUpperCase()
				+ relation.name.substring(1) + "();");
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
		//generate load method
		p.pln("private void CMP_load"
				+ relation.name.substring(0, 1).toUpperCase()
				+ relation.name.substring(1) + "() throws SQLException {");
		p.pI();

		p.pln(myMetaData.getPrimKeyClass() + " pk = ("
				+ myMetaData.getPrimKeyClass() + ")"
				+ myMetaData.getEntityEJBContext()
				+ "_cmp.getPrimaryKey();");
		p.pln("PreparedStatement ps = null;");
		p.pln("Connection conn = null;");
		p.pln("ResultSet rs = null;");
		// The in-memory collection is emptied before the query refills it, so repeated get calls
		// do not pile up duplicate entries.
		p.pln("this." + relation.name + ".clearAllElements();");
		p.pln(targetCMPG.myMetaData.getLocalClass() + " targetLocal = null;");
		p.pln("try{");
		p.pI();
		p.pln("conn = getConnection();");
		p.p("ps = conn.prepareStatement(\"");
		//generate sql string
		p.p("select ");
		// The select list holds the target key columns in key-field order, with commas only
		// between them. For two key fields it reads "a ,b ".
		Iterator it = targetCMPG.myMetaData.getKeyFields().iterator();
		while (it.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
							relation.ejb_relation_name,
							relation.targetRole, same)
					+ " ");
			if (it.hasNext()) {
				p.p(",");
			}
		}
		p.p(" from " + relation.relation_Table_name
				+ " where ");
		Iterator it1 = myMetaData.getKeyFields().iterator();
		while (it1.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it1
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
							relation.ejb_relation_name,
							relation.sourceRole, same)
					+ " = ?");
			if (it1.hasNext()) {
				p.p(" and ");
			}
		}
		p.p("\");");
		p.pln();

		//generate setXXX() for sql
		int i = 1;
		// The source key values are bound from index 1 in the same order as the where clause
		// above. The returned index is the next free parameter.
		i = writeSetPKParameters(p, i);

		//execute sql
		p.pln("rs = ps.executeQuery();");
		p.pln();
		//get the target home
		p.pln(targetCMPG.myMetaData.getLocalHomeClass()
				+ " targetLocalHome = this.targetLocalHome"
				+ CMP20Engine.upperFirstLetter(relation.name) + ";");
		//get the targetLocal, and add it in the collection
		p.pln("while(rs.next())");
		p.pln("{");
		p.pI();

		// Result columns are read from 1 because the select list holds only the target key
		// columns, in the same order as the target key fields.
		i = 1;
		//get the targetPK
		writeGetTargetPKParameters(p, i, targetCMPG,
									   relation.fkType,
									   relation.ejb_relation_name,
									   relation.targetRole, same);
		i = writeGetTargetLocal(p, i, targetCMPG);
		p.pln();

		// Only relation types ending in Collection or Set get an add call. For any other type, the
		// rows that are read are not stored.
		if (relation.type.endsWith("Collection"))
			p.pln("this." + relation.name
					+ ".addLast(targetLocal);");
		if (relation.type.endsWith("Set"))
			p.pln("this." + relation.name + ".add2(targetLocal);");

		p.pO();
		p.pln("}");
		//end of ResultSet
		p.pO();
		p.pln("}");
		//deal some Exception
		p.pln("catch(javax.ejb.FinderException fe)");
		p
				.pln("{");
		p.pI();
		p
				.pln("System.out.println(\"get"
						+ CMP20Engine
								.upperFirstLetter(relation.name)
						+ "() has FinderException,will return null.\");");
		p.pO();
		p.pln("}");
		p
				.pln("catch(Exception e)");
		p
				.pln("{");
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
		//end of try,catch,finally
		p.pO();
		//end of method
		p.pln("}");
		p.pln();

		//generate set method
		p
				.pln("public  void  set"
						+ CMP20Engine
								.upperFirstLetter(relation.name)
						+ "(" + relation.type + " pc"
						+ "){");
		p.pI();
		p.pln("try{");
		p.pI();
		p.pln("assign_CMP_"
				+ relation.name.substring(0, 1).toUpperCase()
				+ relation.name.substring(1) + "(pc);");
		// The caller's collection is emptied only when it is a different object from the field.
		// Its elements have already been copied into this relation by assign.
		p
				.pln("if(pc!=this."
						+ relation.name + ")");
		p.pln("pc.clear();");
		p.pO();
		p.pln("}catch(Exception e)");
		p.pln("{");
		p.pI();
		p.pln("e.printStackTrace();");
		p.pO();
		p.pln("}");
		p.pO();
		//end of method
		p.pln("}");
		p.pln();
		p.pln();
		//generate assign method
		p.pln("public  void  assign_CMP_"
						+ CMP20Engine
								.upperFirstLetter(relation.name)
						+ "(" + relation.type + " pc"
						+ "){");
		p.pI();

		p.pln(myMetaData.getPrimKeyClass() + " pk = ("
				+ myMetaData.getPrimKeyClass() + ")"
				+ myMetaData.getEntityEJBContext()
				+ "_cmp.getPrimaryKey();");

		p.pln("PreparedStatement ps = null;");
		p.pln("Connection conn = null;");
		p.pln("java.sql.Date pDate = null;//maybe not in use.");
		p.pln(targetCMPG.myMetaData.getLocalClass() + " targetLocal = null;");
		p.pln(targetCMPG.myMetaData.getPrimKeyClass()
				+ " targetPK = null;");

		p.pln("try{");
		p.pI();
		p.pln("assignPKFields();");
		// The elements are copied into pAL before this.<name> is cleared. If pc is the field
		// itself, clearing first would lose every element to be assigned.
		p.pln("ArrayList pAL = new ArrayList();");
		p.pln("for(Iterator itpc = pc.iterator();itpc.hasNext();)");
		p.pI();
		p.pln("pAL.add(itpc.next());");
		p.pO();
		p
				.pln("this." + relation.name
						+ ".clear();");

		p.pln("conn = getConnection();");

		//delete every record which has the same sourcePK in the relation
		//table
		p.p("ps = conn.prepareStatement(\"delete from ");
		p.p(relation.relation_Table_name + " where ");
		Iterator it2 = myMetaData.getKeyFields().iterator();
		while (it2.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it2
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
							relation.ejb_relation_name,
							relation.sourceRole, same)
					+ " = ?");
			if (it2.hasNext()) {
				p.p(" and ");
			}
		}
		p.p("\");");
		p.pln();
		//generate setXXX() for sql
		i = 1;
		// The returned index is not needed, because this statement binds only the source key.
		writeSetPKParameters(p, i);
		//execute sql
		p.pln("ps.executeUpdate();");
		// Each statement is closed before ps is reused. The finally block only closes the last
		// one.
		p.pln("ps.close();");
		p.pln("ps = null;");

		//delete every record which has the same targetPK
		p.pln("Iterator it = pAL.iterator();");
		p.pln("while(it.hasNext())");
		p.pln("{");
		p.pI();
		p.pln("targetLocal = ("
				+ targetCMPG.myMetaData.getLocalClass() + ")"
				+ "(it.next());");
		p.pln("targetPK = ("
				+ targetCMPG.myMetaData.getPrimKeyClass()
				+ ")targetLocal.getPrimaryKey();");
		p.p("ps = conn.prepareStatement(\"delete from ");
		p.p(relation.relation_Table_name + " where ");
		Iterator it3 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it3.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it3
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
							relation.ejb_relation_name,
							relation.targetRole, same)
					+ " = ?");
			if (it3.hasNext()) {
				p.p(" and ");
			}
		}
		p.p("\");");
		p.pln();
		// Each prepared statement numbers its parameters from 1 again. The target key fields take
		// indexes 1 to m.
		i = 1;
		Iterator iterAllField = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (iterAllField.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) iterAllField
					.next();
			genSetMethodForSQL(targetCMPG, keyField, p, i);
			i++;
		}
		//execute
		p.pln("ps.executeUpdate();");
		p.pln("ps.close();");
		p.pln("ps = null;");

		p.pln();

		//insert
		p.pln();
		p.p("ps = conn.prepareStatement(\"insert into ");
		p.p(relation.relation_Table_name);
		p.p(" ( ");
		// Every source key column is followed by " , " without a check, because the target columns
		// always follow. This relies on the target having at least one key field. With one source
		// key and two target keys the result is "( s , t1 , t2 ) values(?,?,?)".
		Iterator it4 = myMetaData.getKeyFields().iterator();
		while (it4.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it4
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
					relation.ejb_relation_name,
					relation.sourceRole, same));
			p.p(" , ");

		}
		Iterator it5 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it5.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it5
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
							relation.ejb_relation_name,
							relation.targetRole, same));
			if (it5.hasNext()) {
				p.p(" , ");
			}
		}
		p.p(" ) ");
		p.p(" values(");
		Iterator it6 = myMetaData.getKeyFields().iterator();
		while (it6.hasNext()) {
			p.p("?,");
			it6.next();
		}
		Iterator it7 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it7.hasNext()) {
			p.p("?");
			it7.next();
			if (it7.hasNext()) {
				p.p(",");
			}
		}
		p.p(")\");");
		p.pln();
		//generate setXXX() for sql
		i = 1;
		// Source keys are bound first, then target keys continue from the returned index. This
		// matches the column order of the insert.
		i = writeSetPKParameters(p, i);

		Iterator it8 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it8.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it8
					.next();
			genSetMethodForSQL(targetCMPG, keyField, p, i);
			i++;
		}
		//execute
		p.pln("ps.executeUpdate();");
		p.pln("ps.close();");
		p.pln("ps = null;");

		//add the targetLocal into the one-to-many Collection
		if (relation.type.endsWith("Collection"))
			p.pln("this." + relation.name
					+ ".addLast(targetLocal);");
		// The loop also adds each target to the in-memory collection, so the field matches the
		// relation table without a reload.
		if (relation.type.endsWith("Set"))
			p
					.pln("this." + relation.name
							+ ".add2(targetLocal);");

		p.pO();
		p.pln("}");
		p.pln("}");
		//exception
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
		//add method
		p
				.pln("public void CMP_AddTo"
						+ CMP20Engine
								.upperFirstLetter(relation.name)
						+ "(Object o){");
		p.pI();
		p.pln(myMetaData.getPrimKeyClass() + " pk = ("
				+ myMetaData.getPrimKeyClass() + ")"
				+ myMetaData.getEntityEJBContext()
				+ "_cmp.getPrimaryKey();");
		p.pln("PreparedStatement ps = null;");
		p.pln("Connection conn = null;");
		p.pln("java.sql.Date pDate = null;//maybe not in use.");
		p.pln("assignPKFields();");
		p.pln("try{");
		p.pI();
		p.pln("conn = getConnection();");
		p.p(targetCMPG.myMetaData.getPrimKeyClass()
				+ " targetPK = ");
		p.p("("
				+ targetCMPG.myMetaData.getPrimKeyClass()
				+ ")");
		p.p("((("
				+ targetCMPG.myMetaData.getLocalClass()
				+ ")o).getPrimaryKey());");
		p.pln();

		//delete every record which has the same targetPK
		p.p("ps = conn.prepareStatement(\"delete from ");
		p.p(relation.relation_Table_name + " where ");
		Iterator iterKeyField = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (iterKeyField.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) iterKeyField
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
					relation.ejb_relation_name,
					relation.targetRole, same)
					+ " = ?");
			if (iterKeyField.hasNext()) {
				p.p(" and ");
			}
		}
		p.p("\");");
		p.pln();
		i = 1;
		Iterator it9 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it9.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it9.next();
			genSetMethodForSQL(targetCMPG, keyField, p, i);
			i++;
		}
		//execute
		p.pln("ps.executeUpdate();");
		p.pln("ps.close();");
		p.pln("ps = null;");
		p.pln();
		//insert into relation table
		p.p("ps = conn.prepareStatement(\"insert into ");
		p.p(relation.relation_Table_name);
		p.p(" ( ");
		Iterator it10 = myMetaData.getKeyFields().iterator();
		while (it10.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it10
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
					relation.ejb_relation_name,
					relation.sourceRole, same));
			p.p(" , ");
		}
		Iterator it11 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it11.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it11
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
							relation.ejb_relation_name,
							relation.targetRole, same));
			if (it11.hasNext()) {
				p.p(" , ");
			}
		}
		p.p(" ) ");
		p.p(" values(");
		Iterator it12 = myMetaData.getKeyFields().iterator();
		while (it12.hasNext()) {
			p.p("?,");
			it12.next();
		}
		Iterator it13 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it13.hasNext()) {
			p.p("?");
			it13.next();
			if (it13.hasNext()) {
				p.p(",");
			}
		}
		p.p(")\");");
		p.pln();
		//generate setXXX() for sql
		i = 1;
		i = writeSetPKParameters(p, i);
		Iterator it14 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it14.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it14
					.next();
			genSetMethodForSQL(targetCMPG, keyField, p, i);
			i++;
		}
		//execute
		p.pln("ps.executeUpdate();");
		p.pln("ps.close();");
		p.pln("ps = null;");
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
		//remove method
		p
				.pln("public void CMP_RemoveFrom"
						+ CMP20Engine
								.upperFirstLetter(relation.name)
						+ "(Object o){");
		p.pI();
		p.pln(myMetaData.getPrimKeyClass() + " pk = ("
				+ myMetaData.getPrimKeyClass() + ")"
				+ myMetaData.getEntityEJBContext()
				+ "_cmp.getPrimaryKey();");
		p.pln("PreparedStatement ps = null;");
		p.pln("Connection conn = null;");
		p.pln("java.sql.Date pDate = null;//maybe not in use.");

		p.pln("assignPKFields();");

		p.pln("try{");
		p.pI();
		p.pln("conn = getConnection();");
		p.p(targetCMPG.myMetaData.getPrimKeyClass()
				+ " targetPK = ");
		p.p("("
				+ targetCMPG.myMetaData.getPrimKeyClass()
				+ ")");
		p.p("((("
				+ targetCMPG.myMetaData.getLocalClass()
				+ ")o).getPrimaryKey());");
		p.pln();

		//delete the record in the relation table
		p.p("ps = conn.prepareStatement(\"delete from ");
		p.p(relation.relation_Table_name + " where ");
		Iterator it15 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it15.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it15
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
							relation.ejb_relation_name,
							relation.targetRole, same)
					+ " = ?");
			if (it15.hasNext()) {
				p.p(" and ");
			}
		}
		p.p("\");");
		p.pln();
		i = 1;
		Iterator it16 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it16.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it16
					.next();
			genSetMethodForSQL(targetCMPG, keyField, p, i);
			i++;
		}
		//execute
		p.pln("ps.executeUpdate();");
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
		//clear method
		p.pln("public void CMP_Clear"
				+ CMP20Engine
						.upperFirstLetter(relation.name) + "(){");
		p.pI();
		p.pln(myMetaData.getPrimKeyClass() + " pk = ("
				+ myMetaData.getPrimKeyClass() + ")"
				+ myMetaData.getEntityEJBContext()
				+ "_cmp.getPrimaryKey();");
		p.pln("PreparedStatement ps = null;");
		p.pln("Connection conn = null;");
		p.pln("java.sql.Date pDate = null;//maybe not in use.");
		p.pln("assignPKFields();");
		p.pln("try{");
		p.pln("conn = getConnection();");
		// Clear removes only rows from the relation table. Neither this bean's collection field
		// nor the target beans are touched.
		p.pln("//delete "+myMetaData.getEjbName()+" from relation table "+relation.relation_Table_name);
		p.p("ps = conn.prepareStatement(\"delete from ");
		p.p(relation.relation_Table_name + " where ");
		CMPBeanMetaData.KeyStru field = null;
		//delete every record which has the same sourcePK
		Iterator it17 = myMetaData.getKeyFields().iterator();
		while (it17.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it17
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
					relation.ejb_relation_name,
					relation.sourceRole, same)
					+ " = ? ");
			if (it17.hasNext()) {
				p.p(" and ");
			}
		}

		p.p("\");");
		p.pln();
		i = 1;
		i = writeSetPKParameters(p,	i);
		//execute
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
		//contains method
		p.pln("public boolean CMP_Contains"
				+ CMP20Engine
						.upperFirstLetter(relation.name) + "(Object o){");
		p.pI();
		p.pln(myMetaData.getPrimKeyClass() + " pk = ("
				+ myMetaData.getPrimKeyClass() + ")"
				+ myMetaData.getEntityEJBContext()
				+ "_cmp.getPrimaryKey();");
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
	    p.p("((("
				+ targetCMPG.myMetaData.getLocalClass()
				+ ")o).getPrimaryKey());");
		p.pln();
		p.p("ps = conn.prepareStatement(\"select * from "
				+ relation.relation_Table_name);
		p.p(" where ");
		Iterator it18 = myMetaData.getKeyFields().iterator();
		while (it18.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it18
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
							relation.ejb_relation_name,
							relation.sourceRole, same)
					+ " = ? ");
			if (it18.hasNext()) {
				p.p(" and ");
			}
		}
		// This " and " joins the source and target conditions. Both key lists must be non-empty
		// for the where clause to parse.
		p.p(" and ");
		Iterator it19 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it19.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it19
					.next();
			p.p(getRTBPKCol(relation.fkType, keyField,
							relation.ejb_relation_name,
							relation.targetRole, same)
					+ " = ? ");
			if (it19.hasNext()) {
				p.p(" and ");
			}
		}
		p.p("\");");
		p.pln();
		i = 1;
		// Parameters are bound as source keys first, then target keys, in the same order as the
		// where clause.
		i = writeSetPKParameters(p, i);

		Iterator it20 = targetCMPG.myMetaData.getKeyFields()
				.iterator();
		while (it20.hasNext()) {
			keyField = (CMPBeanMetaData.KeyStru) it20
					.next();
			genSetMethodForSQL(targetCMPG, keyField, p, i);
			i++;
		}
		//execute
		p.pln("rs = ps.executeQuery();");
		// This i is a local of the generated method, unrelated to the generator's parameter index.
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
		// More than one matching row raises a FinderException. The catch below only prints it, so
		// a duplicated link makes the method return false.
		p.pln("if (i>1)");
		p.pln(" throw new FinderException(\"more than 1 record  has the same primkey.\");");
		p.pln();
		p.pO();
		p.pln("}");
		p.pln("catch (Exception ex){");
		p.pI();
		p.pln("System.out.println(\"CMP_Contains()"
				+ CMP20Engine.upperFirstLetter(relation.name)
				+ " : \" + ex.getMessage());");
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
