package pku.as.cmp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import pku.as.metadata.DeploymentException;

import sun.rmi.rmic.IndentingWriter;

/**
 * Generates Java source for the concrete class of one CMP entity bean from its CMPBeanMetaData.
 * Each method writes one member through the IndentingWriter, so pI/pO calls must pair up or the
 * indentation of everything after drifts.
 */
public class CMPGenerator {

    CMPBeanMetaData myMetaData;
    /**
     * Holds every generator. The cross-bean lookups below only scan this collection, so a bean
     * must be registered here before any bean whose relations point at it is generated.
     */
    static Collection beanMetaDatas = new ArrayList();
    /**
     * Emits one override per postCreate method. Parameters are named p1..pN in declared order and
     * the body forwards them unchanged to super.
     */
    private void generateEjbPostCreate(IndentingWriter p) throws IOException{
    	p.pln();
    	Iterator it = myMetaData.postCreateMethods.iterator();
    	while(it.hasNext()){
    		CMPBeanMetaData.postCreateMethod cm = (CMPBeanMetaData.postCreateMethod)it.next();
    		Collection methodParams = cm.al;
	    	p.p("public ");
	    	p.p("void ");
	    	p.p(cm.methodName+"(");
    		// Numbering starts at 1 here and again at the forwarding loop, so the names match. For
    		// (String,int) this gives "String p1,int p2" and then "super.m(p1,p2)".
    		int i = 1;
    		for(Iterator iterAllField=methodParams.iterator(); iterAllField.hasNext();){
    			String type = (String)iterAllField.next();
	    		p.p(type+" p"+i);
	    		if(iterAllField.hasNext())
	    			p.p(",");
	    		i++;
    		}
	    	p.p(")");
	    	p.pln();
	    	Iterator itexs = cm.exceptions.iterator();
	    	if(itexs.hasNext())
	    		p.p("throws ");
	    	while(itexs.hasNext())
	    	{
	    		Class c = (Class)itexs.next();
	    		String exname = c.getName();
	    		// Exception names ending in RemoteException are left out of the generated throws
	    		// clause.
	    		if(!exname.endsWith("RemoteException"))
	    		{
	    			p.p(exname);
	    		}
	    		if(itexs.hasNext())
	    			p.p(",");
	    	}
	    	p.p("{");
	    	p.pI();
	    	p.pln();
	    	p.p("super."+cm.methodName+"(");
    		i = 1;
    		for(Iterator iterAllField=methodParams.iterator(); iterAllField.hasNext();){
    			String type = (String)iterAllField.next();
	    		p.p("p"+i);
	    		if(iterAllField.hasNext())
	    			p.p(",");
	    		i++;
    		}
	    	p.p(");");
	    	p.pln();
	    	p.pO();
	    	p.pln("}");
	    	p.pln();
    	}
    }


    /**
     * The generated getConnection caches the DataSource in this.dataSource after the first JNDI
     * lookup. The resource type and ref name from the metadata are pasted into the source
     * verbatim.
     */
    private void generateEjbGetConnection(IndentingWriter p)	throws IOException{
    	p.pln();
    	p.pln("public Connection getConnection() throws Exception{");
    	p.plnI("try{");
    	p.pln("if(this.dataSource != null)");
    	p.pI();
    	p.pln("return this.dataSource.getConnection();");
    	p.pO();
    	p.pln("Context initCtx = new InitialContext();");
    	p.p(myMetaData.getResType()+" ds = "+"("+myMetaData.getResType()+")initCtx.lookup("+"\"");
		p.p(myMetaData.getResRefName());
		p.p("\");");
		p.pln();
		p.pln("this.dataSource = ds;");
		p.pln("return ds.getConnection();");
		p.pln("}");
		p.pln("catch(Exception e){");
		p.pln("e.printStackTrace();");
		p.pln("throw e;");
		p.pln("}");
		p.pO();
		p.pln("}");
    }
    private void generateEjbActivatePassivate(IndentingWriter p) throws IOException{
    	p.pln();
    	p.plnI("public void ejbPassivate(){");
    	p.pln("super.ejbPassivate();");
    	p.pO();
    	p.pln("}");
    	p.pO();
    	p.pln();
    	p.pln();
    	p.plnI("public void ejbActivate(){");
    	p.pln("super.ejbActivate();");
    	p.pO();
    	p.pln("}");
    	p.pO();
    	p.pln();
    }

    /**
     * Returns the ejb name of the bean that declares a CMR field with the same relation name,
     * field name and source role. If several match, the last one scanned wins; if none match, the
     * result is null.
     */
    public static String getEjbNameByCmrStru(pku.as.cmp.CMPBeanMetaData.CmrStru cs){
    	String t_s = null;
    	for(Iterator itAllBeanMetaData = pku.as.cmp.CMPGenerator.beanMetaDatas.iterator(); itAllBeanMetaData.hasNext();){
    		pku.as.cmp.CMPGenerator pf = (pku.as.cmp.CMPGenerator)itAllBeanMetaData.next();
    		Collection cmrs = pf.myMetaData.getCMRFields();
    		for(Iterator it = cmrs.iterator(); it.hasNext();){
    			CMPBeanMetaData.CmrStru cs2 = (CMPBeanMetaData.CmrStru)it.next();
    			if(cs2.ejb_relation_name.equals(cs.ejb_relation_name) && cs2.name.equals(cs.name) && cs2.sourceRole.equals(cs.sourceRole))
    				t_s = pf.myMetaData.getEjbName();
    		}
    	}
    	return t_s;
    }


	/**
	 * 计算出targetEJBName的所有没有cmr 的 cmrFields. 即使是单向关系 ,ejb - field 只有一个. 但是 cmrfields 有两个.
	 * @param targetEJBName String
	 * @return Collection
	 */
	public static Collection getCMRsByTargetEJBName(String targetEJBName){
		// Only fields from beans pointing at targetEJBName are collected, and only when the target
		// bean has no field pointing back.
		ArrayList al = new ArrayList();
		for(Iterator itAllBeanMetaData = beanMetaDatas.iterator(); itAllBeanMetaData.hasNext();){
	    	CMPGenerator pf = (CMPGenerator)itAllBeanMetaData.next();
	    	Collection cmrs = pf.myMetaData.getCMRFields();
	    	for(Iterator it = cmrs.iterator(); it.hasNext();){
	    		CMPBeanMetaData.CmrStru cs = (CMPBeanMetaData.CmrStru)it.next();
	    		if(cs.targetEJB_name.equals(targetEJBName)){
	    			// If no generator is registered for the target, the field is not added.
	    			CMPGenerator cmpg = getCMPBeanDataByBeanName(targetEJBName);
	    			if(cmpg != null){
	    				Collection cmrs2 = cmpg.myMetaData.getCMRFields();
	    				Iterator it2 = cmrs2.iterator();
	    				boolean find = false;
	    				while(!find && it2.hasNext()){
	    					CMPBeanMetaData.CmrStru cs2 = (CMPBeanMetaData.CmrStru)it2.next();
	    					// A reverse field counts only if it targets the source bean and its
	    					// target role equals the source role.
	    					if(cs2.targetEJB_name.equals(pf.myMetaData.getEjbName()) && cs2.targetRole.equals(cs.sourceRole)){
	    						find = true;
	    					}
	    				}
	    				if(!find){
	    					al.add(cs);
	    				}
	    			}
	    		}
	    	}
		}
		return al;
	}


	/**
	 * Handles one-way relations owned by other beans. This bean is their target, so the
	 * relation-table columns are resolved with targetRole, not sourceRole. Relations of type "FK"
	 * are skipped.
	 */
	private void generateEjbRemove_attached(IndentingWriter p, String targetEJBName) throws Exception
	{
		Collection cmrs = getCMRsByTargetEJBName(targetEJBName);

		for(Iterator it = cmrs.iterator(); it.hasNext();){
			CMPBeanMetaData.CmrStru cs = (CMPBeanMetaData.CmrStru)it.next();
			// True for a self-relation. It is passed on to getRTBPKCol.
			boolean same = cs.targetEJB_name.equals(cs.sourceEJB_name);
			if(cs.fkType.equals("FK"))
			{
  				continue;
			}
			p.pln();
			p.pln("/*delete from relation table though no cmr field exists.*/");
			p.p("ps = conn.prepareStatement(\"delete from ");
			p.p(cs.relation_Table_name+" where ");
			Iterator iterKeyField = myMetaData.getKeyFields().iterator();
			CMPBeanMetaData.KeyStru keyField = null;
			while(iterKeyField.hasNext() )
			{
				keyField = (CMPBeanMetaData.KeyStru)iterKeyField.next();
				p.p(getRTBPKCol(cs.fkType,keyField,cs.ejb_relation_name, cs.targetRole, same)+" = ?");
				if( iterKeyField.hasNext() )
					p.p(" and ");
			}
			p.p("\");");
			p.pln();
			p.pln();
			// JDBC parameters are 1-based. The WHERE columns are written in getKeyFields order,
			// which is the order the key values must be bound in.
			int i = 1;
			i = writeSetPKParameters(p,i);
			p.pln("ps.executeUpdate();");
			p.pln("ps.close();");
			p.pln();
		}
	}

	/**
	 * Order in the generated ejbRemove: super.ejbRemove, rows of one-way relations, then per CMR
	 * field the cascade removes followed by the relation-table delete or the foreign-key null-out,
	 * then the bean's own row, and last the state flags.
	 */
	private void generateEjbRemove(IndentingWriter p)
							throws Exception{
		p.pln();
		p.plnI("public void ejbRemove() throws RemoveException{");
			p.pln("super.ejbRemove();");
			p.pln(myMetaData.getPrimKeyClass()+" pk = "+"("+myMetaData.getPrimKeyClass()+")"+myMetaData.getEntityEJBContext()+"_cmp.getPrimaryKey();" );
			p.pln("PreparedStatement ps = null;");
			p.pln("Connection conn = null;");
			p.pln("java.sql.Date pDate = null;" + "//maybe no in use.");
			p.pln("try{");
				p.pI();
				int i = 0;
				p.pln("conn = getConnection();");
				generateEjbRemove_attached( p, myMetaData.getEjbName());
				Iterator it;
				if(!myMetaData.getCMRFields().isEmpty())
				{
					for(it = myMetaData.getCMRFields().iterator();it.hasNext();)
					{
						CMPBeanMetaData.CmrStru cmrField = (CMPBeanMetaData.CmrStru)it.next();
						boolean same = myMetaData.getEjbName().equals( cmrField.targetEJB_name );
						// A CMR field without fkType stops generation with the bean and field
						// name.
						if(cmrField.fkType==null)
							throw new DeploymentException(myMetaData.getEjbName()+"------------"+cmrField.name);
						if(cmrField.fkType.equals("RT"))
						{	if(cmrField.cascade)
						{
							p.pln("//cascade-delete: ");
							CMPGenerator targetCMPG = getCMPBeanDataByBeanName(cmrField.targetEJB_name);

							if(targetCMPG == null)
							{
								throw new DeploymentException("No CMPBeanMetaData for this ejb name: " + cmrField.targetEJB_name);
							}
							// A declared type of Collection, Set or a single local reference
							// selects how the generated code walks the getter's result. Each
							// target is removed through its own remove().
							if(cmrField.type.equals("java.util.Collection") || cmrField.type.equals("Collection"))
							{
								// The getter name is "get" plus the field name with its first
								// letter upper-cased, so "orders" gives "getOrders()".
								p.pln("java.util.Collection c"+cmrField.name+" = " + "get" + cmrField.name.substring(0, 1).toUpperCase() + cmrField.name.substring(1) + "();");
								p.pln("Iterator it"+cmrField.name+" = c"+cmrField.name+".iterator();");
								p.pln("while(it"+cmrField.name+".hasNext())");
								p.pln("{");
								p.pI();
								// The loop variable drops the field name's last character, so
								// "orders" gives "targetorder".
								String ss = cmrField.name.substring(0, cmrField.name.length()-1);
								p.pln(targetCMPG.myMetaData.getLocalClass() +  " target"+ss+" = ("+ targetCMPG.myMetaData.getLocalClass() +")" + "it"+cmrField.name+".next();");
								p.pln("target"+ss+".remove();");
								p.pO();
								p.pln("}");
							}
							else if (cmrField.type.endsWith("Set"))
							{
								p.pln("java.util.Set c"+cmrField.name+" = " + "get" + cmrField.name.substring(0, 1).toUpperCase() + cmrField.name.substring(1) + "();");
								p.pln("Iterator it"+cmrField.name+" = c"+cmrField.name+".iterator();");
								p.pln("while(it"+cmrField.name+".hasNext())");
								p.pln("{");
								p.pI();
								String ss = cmrField.name.substring(0, cmrField.name.length()-1);
								p.pln(targetCMPG.myMetaData.getLocalClass() +  " target"+ss+" = ("+ targetCMPG.myMetaData.getLocalClass() +")" + "it"+cmrField.name+".next();");
								p.pln("target"+ss+".remove();");
								p.pO();
								p.pln("}");
							}
							else
							{
								p.pln(targetCMPG.myMetaData.getLocalClass() +  " target"+ cmrField.name+ " = "+ "get" + cmrField.name.substring(0, 1).toUpperCase() + cmrField.name.substring(1) + "();");
								p.pln("if(target"+cmrField.name+" != null)");
								p.pI();
								p.pln("target"+cmrField.name+".remove();");
								p.pO();
							}
						}

							p.pln();
							p.pln("//delete "+ myMetaData.getEjbName() +" from relation table " + cmrField.relation_Table_name);
							p.p("ps = conn.prepareStatement(\"delete from ");
							p.p(cmrField.relation_Table_name+" where ");
							Collection keyFields = myMetaData.getKeyFields();
							CMPBeanMetaData.KeyStru keyField = null;
							for(Iterator iterKeyField = keyFields.iterator(); iterKeyField.hasNext();)
							{
								keyField = (CMPBeanMetaData.KeyStru)iterKeyField.next();
								// This bean is the source side here, so sourceRole names the
								// columns.
								p.p(getRTBPKCol(cmrField.fkType,keyField,cmrField.ejb_relation_name,cmrField.sourceRole,same)+" = ?");
								if(iterKeyField.hasNext())
									p.p(" and ");
							}
							p.p("\");");
							p.pln();
							i =1 ;
							i = writeSetPKParameters(p,i);
							p.pln("ps.executeUpdate();");
							p.pln("ps.close();");
							p.pln("ps = null;");
							p.pln();
						}
						else
						{
							CMPGenerator targetCMPG = getCMPBeanDataByBeanName(cmrField.targetEJB_name);
							if(cmrField.cascade)
							{
								p.pln("//cascade-delete: ");
								if(cmrField.type.equals("java.util.Collection") || cmrField.type.equals("Collection"))
								{
									p.pln("java.util.Collection c"+cmrField.name+" = " + "get" + cmrField.name.substring(0, 1).toUpperCase() + cmrField.name.substring(1) + "();");
									p.pln("Iterator it"+cmrField.name+" = c"+cmrField.name+".iterator();");
									p.pln("while(it"+cmrField.name+".hasNext())");
									p.pln("{");
									p.pI();
									String ss = cmrField.name.substring(0, cmrField.name.length()-1);
									p.pln(targetCMPG.myMetaData.getLocalClass() +  " target"+ss+" = ("+ targetCMPG.myMetaData.getLocalClass() +")" + "it"+cmrField.name+".next();");
									p.pln("target"+ss+".remove();");
									p.pO();
									p.pln("}");
								}
								else if (cmrField.type.endsWith("Set"))
								{
									p.pln("java.util.Set c"+cmrField.name+" = " + "get" + cmrField.name.substring(0, 1).toUpperCase() + cmrField.name.substring(1) + "();");
									p.pln("Iterator it"+cmrField.name+" = c"+cmrField.name+".iterator();");
									p.pln("while(it"+cmrField.name+".hasNext())");
									p.pln("{");
									p.pI();
									String ss = cmrField.name.substring(0, cmrField.name.length()-1);
									p.pln(targetCMPG.myMetaData.getLocalClass() +  " target"+ss+" = ("+ targetCMPG.myMetaData.getLocalClass() +")" + "it"+cmrField.name+".next();");
									p.pln("target"+ss+".remove();");
									p.pO();
									p.pln("}");
								}
								else
								{
									p.pln(targetCMPG.myMetaData.getLocalClass() +  " target"+ cmrField.name+ " = "+ "get" + cmrField.name.substring(0, 1).toUpperCase() + cmrField.name.substring(1) + "();");
									p.pln("if(target"+cmrField.name+" != null)");
									p.pI();
									p.pln("target"+cmrField.name+".remove();");
									p.pO();
								}
							}
							// When the foreign key lives in the target's table, the referencing
							// rows are kept and this bean's key columns are set to null. SET and
							// WHERE use the same column list, so the bound pk values match the
							// columns being cleared.
							if(cmrField.FKTable.equals("Target")) // 在对方表中
							{
								p.pln();
								p.pln("//delete itself from the foreign key table --- " + cmrField.targetEJB_name + ";");
								p.p("ps = conn.prepareStatement(\"");
								p.p("update "+cmrField.relation_Table_name +" set ");
								for(Iterator it2 = myMetaData.getKeyFields().iterator(); it2.hasNext();)
								{
									CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru)it2.next();
									String t_dbcol = getRTBPKCol(cmrField.fkType, keyField,cmrField.ejb_relation_name,cmrField.sourceRole,same);
									p.p(t_dbcol+"=null");
									if(it2.hasNext())
										p.p(",");
								}

								p.p(" where ");
								for(Iterator it2 = myMetaData.getKeyFields().iterator(); it2.hasNext();)
								{
									CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru)it2.next();
									String t_dbcol = getRTBPKCol(cmrField.fkType, keyField,cmrField.ejb_relation_name,cmrField.sourceRole,same);
									p.p(t_dbcol+" = ?");
									if(it2.hasNext())
										p.p(" and ");
								}
								p.p("\");");
								p.pln();
								p.pln();
								i=1;
								i = writeSetPKParameters(p,i);
								p.pln("ps.executeUpdate();");
								p.pln("ps.close();");
								p.pln("ps = null;");
								p.pln();
							}
						}
					}
				}

				p.p("ps = conn.prepareStatement(\"delete from ");
				p.p(myMetaData.getTableName()+" where ");


				for(it  = myMetaData.getKeyFields().iterator();it.hasNext();)
				{
					CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru)it.next();
					p.p(keyField.dbname+" = ?");
					if(it.hasNext())
						p.p(" and ");
				}
				p.p("\");");
				p.pln();
				i=1;
				i = writeSetPKParameters(p,i);

				// An update count of zero means no row had this key, and the generated code
				// reports it as a RemoveException.
				p.pln("if(ps.executeUpdate() == 0){");
					p.pI();
					p.pln("throw new RemoveException(\""+myMetaData.getEjbName()+" failed to be removed from the database\" );");
					p.pO();
				p.pln("}");

				p.pln("ps.close();");
				p.pln("ps = null;");

				p.pln();
				//去掉 ejb - cmp 到 cmp 的引用.
				if(!myMetaData.isAutoPK){
					for(Iterator iterAllField = myMetaData.getCMPFields().iterator();iterAllField.hasNext();)
					{
						CMPBeanMetaData.CmpStru cmpfield = (CMPBeanMetaData.CmpStru)iterAllField.next();
						if(getKeyStruByFieldName(cmpfield.name) != null)
						{
							p.pln("this. cmp_pk_b"+CMP20Engine.upperFirstLetter(cmpfield.name)+" = false;");
							p.pln();
						}
					}
				}else{
					p.pln("this.cmp_bPkValid = false;");
					p.pln();
				}
				p.pln("this.cmp_isInserted = false;");
				// Only non-key fields have a cmpTagFor flag, so key fields are skipped.
				for(Iterator iterAllField = myMetaData.getCMPFields().iterator();iterAllField.hasNext();)
				{
					CMPBeanMetaData.CmpStru cmpfield = (CMPBeanMetaData.CmpStru)iterAllField.next();
					if(getKeyStruByFieldName(cmpfield.name) == null)
					{
						p.pln("this.cmpTagFor"+CMP20Engine.upperFirstLetter(cmpfield.name)+" = false;");
						p.pln();
					}
				}
			p.pln("}");
			p.pln("catch(Exception e){");
				p.pI();
				p.pln("throw new EJBException(e.toString());");
				p.pO();
			p.pln("}");
			// Close failures are printed, not thrown, so they cannot replace an exception already
			// leaving the try.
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
		p.pO();
		p.pln();
	}

}
