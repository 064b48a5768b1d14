package pku.as.cmp;
import java.io.IOException;
import java.util.Iterator;

import pku.as.cmp.CMPBeanMetaData.CmpStru;
import pku.as.cmp.CMPBeanMetaData.CmrStru;
import pku.as.cmp.CMPBeanMetaData.KeyStru;
import sun.rmi.rmic.IndentingWriter;

/**
 * Writes Java source for the generated <ejbClass>_CMP bean through an IndentingWriter. myMetaData
 * must be set before any generate method runs, since every one reads it.
 */
public class CMPGenerator {
		
	CMPBeanMetaData myMetaData;	
	public String ejbJarSimpleName;
	
	/**
	 * Emits a HashSet subclass for a relation field. HashSet inherits addAll from
	 * AbstractCollection, which calls add per element, so bulk adds still reach the bean hook
	 * without an override.
	 */
	private void generateRelationClassForSet(IndentingWriter p,CmrStru relation)throws IOException
	{
		p.pln();
		p.pln("//follow is an inner class for relation field "+relation.name);
		p.pln("public class "+relation.name+"Class extends java.util.HashSet{");		
		p.pI();
		p.pln("private "+myMetaData.getEjbClass()+"_CMP ejb;");
		p.pln("public "+relation.name+"Class("+myMetaData.getEjbClass()+"_CMP ejb){");
		p.pI();
		p.pln("this.ejb = ejb;");
		p.pO();
		p.pln("}");
		// add2 and clearAllElements change only the local set and skip the CMP_ hooks, so the bean
		// can fill or empty it without the relation being updated again.
		p.pln("public boolean add2(Object o){");
		p.pI();
		p.pln("return super.add(o);");
		p.pO();
		p.pln("}");
		p.pln();
		// The hook runs before the set changes, and it runs even when o is already present and
		// super.add returns false.
		p.pln("public boolean add(Object o){");
		p.pI();
		p.pln("this.ejb.CMP_AddTo"+CMP20Engine.upperFirstLetter(relation.name)+"(o);");
		p.pln("return super.add(o);");
		p.pO();
		p.pln("}");
		p.pln();
		p.pln("public boolean remove(Object o){");
		p.pI();
		p.pln("this.ejb.CMP_RemoveFrom"+CMP20Engine.upperFirstLetter(relation.name)+"(o);");
		p.pln("return super.remove(o);");
		p.pO();
		p.pln("}");
		p.pln();
		p.pln();
		p.pln("public void clearAllElements(){");
		p.pI();
		p.pln("super.clear();");
		p.pO();
		p.pln("}");
		p.pln();
		p.pln("public void clear(){");
		p.pI();
		p.pln("this.ejb.CMP_Clear"+CMP20Engine.upperFirstLetter(relation.name)+"();");
		p.pln("super.clear();");
		p.pO();
		p.pln("}");
		
		// Membership is answered by the bean, not by the elements held locally.
		p.pln("public boolean contains(Object o){");
		p.pI();
		p.pln("return this.ejb.CMP_Contains"+CMP20Engine.upperFirstLetter(relation.name)+"(o);");
		p.pln("//super.contains(o);");
		p.pO();
		p.pln("}");
		
		p.pO();
		p.pln("}//the inner class for relation "+relation.name);
		p.pln();
	}
	

	/**
	 * Same hooks as the set variant, but on a LinkedList. LinkedList's own addAll inserts without
	 * calling add, so addAll is overridden to send each element through add and fire CMP_AddTo.
	 */
	private void generateRelationClass(IndentingWriter p,CmrStru relation)throws IOException
	{
		p.pln();
		p.pln("//follow is an inner class for relation field "+relation.name);
		p.pln("public class "+relation.name+"Class extends java.util.LinkedList{");		
		p.pI();
		p.pln("private "+myMetaData.getEjbClass()+"_CMP ejb;");
		p.pln("public "+relation.name+"Class("+myMetaData.getEjbClass()+"_CMP ejb){");
		p.pI();
		p.pln("this.ejb = ejb;");
		p.pO();
		p.pln("}");
		
		p.pln("public boolean add(Object o){");
		p.pI();
		p.pln("this.ejb.CMP_AddTo"+CMP20Engine.upperFirstLetter(relation.name)+"(o);");
		p.pln("return super.add(o);");
		p.pO();
		p.pln("}");
		p.pln();
		p.pln("public boolean remove(Object o){");
		p.pI();
		p.pln("this.ejb.CMP_RemoveFrom"+CMP20Engine.upperFirstLetter(relation.name)+"(o);");
		p.pln("return super.remove(o);");
		p.pO();
		p.pln("}");
		p.pln();
		p.pln("public void clearAllElements(){");
		p.pI();
		p.pln("super.clear();");
		p.pO();
		p.pln("}");
		p.pln();
		p.pln("public void clear(){");
		p.pI();
		p.pln("this.ejb.CMP_Clear"+CMP20Engine.upperFirstLetter(relation.name)+"();");
		p.pln("super.clear();");
		p.pO();
		p.pln("}");
		
		p.pln("public boolean contains(Object o){");
		p.pI();
		p.pln("return this.ejb.CMP_Contains"+CMP20Engine.upperFirstLetter(relation.name)+"(o);");
		p.pln("//super.contains(o);");
		p.pO();
		p.pln("}");
		
		p.pln();		
		p.pln("public boolean addAll(Collection c){");
		p.pI();
		p.pln("Iterator it = c.iterator();");
		p.pln("while(it.hasNext())");
		p.pln("{");
		p.pI();
		// Stops at the first element add rejects and reports false; elements added before it stay
		// in the list.
		p.pln("if(!add(it.next()))");
		p.pI();
		p.pln("return false;");
		p.pO();
		p.pO();
		p.pln("}");
		p.pln("return true;");
		p.pO();
		p.pln("}");
		
		p.pln();
		p.pO();
		p.pln("}//the inner class for relation "+relation.name);
		p.pln();
	}
	
	
	/**
	 * Emits the same list class as generateRelationClass; only the generated text differs.
	 */
	private void generateRelationClassForFK(IndentingWriter p,CmrStru relation)throws IOException
	{
		p.pln();
		p.pln("//follow is an inner class for relation field "+relation.name);
		p.pln("public class "+relation.name+"Class extends java.util.LinkedList{");		
		p.pI();
		p.pln("private "+myMetaData.getEjbClass()+"_CMP ejb;");
		p.pln("public "+relation.name+"Class("+myMetaData.getEjbClass()+"_CMP ejb){");
		p.pI();
		p.pln("this.ejb = ejb;");
		p.pO();
		p.pln("}");
		
		p.pln("public boolean add(Object o){");
		p.pI();
		p.pln("this.ejb.CMP_AddTo"+CMP20Engine.upperFirstLetter(relation.name)+"(o);");
		p.pln("return super.add(o);");
		p.pO();
		p.pln("}");
		p.pln();
		p.pln("public boolean remove(Object o){");
		p.pI();
		p.pln("this.ejb.CMP_RemoveFrom"+CMP20Engine.upperFirstLetter(relation.name)+"(o);");
		p.pln("return super.remove(o);");
		p.pO();
		p.pln("}");
		
		p.pln();		
		p.pln("public void clear(){");
		p.pI();
		p.pln("this.ejb.CMP_Clear"+CMP20Engine.upperFirstLetter(relation.name)+"();");
		p.pln("super.clear();");
		p.pO();
		p.pln("}");
		
		p.pln("public void clearAllElements(){");
		p.pI();
		p.pln("super.clear();");
		p.pO();
		p.pln("}");
		p.pln();
		p.pln("public boolean contains(Object o){");
		p.pI();
		p.pln("return this.ejb.CMP_Contains"+CMP20Engine.upperFirstLetter(relation.name)+"(o);");
		p.pO();
		p.pln("}");
		
		p.pln();
		p.pln();		
		p.pln("public boolean addAll(Collection c){");
		p.pI();
		p.pln("Iterator it = c.iterator();");
		p.pln("while(it.hasNext())");
		p.pln("{");
		p.pI();
		p.pln("if(!add(it.next()))");
		p.pI();
		p.pln("return false;");
		p.pO();
		p.pO();
		p.pln("}");
		p.pln("return true;");
		p.pO();
		p.pln("}");
		
		p.pln();
		p.pO();
		p.pln("}//the inner class for relation "+relation.name);
		p.pln();
	}
	
		
	private void generateEjbAssignPKFields(IndentingWriter p)throws IOException
	{
		p.pln("private void assignPKFields(){");
		p.pI();
		// Numbers the temporary date locals, pDate1, pDate2 and so on, so two date key fields in
		// one compound key do not declare the same name.
		int i = 1;
		p.pln(myMetaData.getPrimKeyClass()+" pk = ("+myMetaData.getPrimKeyClass()+")"+myMetaData.getEntityEJBContext()+"_cmp.getPrimaryKey();");
		Iterator iterAllField = myMetaData.getKeyFields().iterator();
		while( iterAllField.hasNext() )
		{
			KeyStru keyField = (KeyStru)iterAllField.next();
			if(myMetaData.isCompoundKey){
				if ( keyField.type.equals("java.util.Date") || keyField.type.equals("java.sql.Date") )
				{	
					p.pln("java.sql.Date pDate"+i+" = new java.sql.Date(pk."+keyField.name+".getTime());");
					p.pln("this."+keyField.name+" = "+"pDate"+i+";");
					i++;
				}
				else if(keyField.type.equals("char")){
					// Bean fields for char and Character keys hold Strings, matching loadRow,
					// which reads those columns with getString.
					p.pln("this."+keyField.name+" = "+"new Character(pk."+keyField.name+").toString();");
				}
				else if(keyField.type.equals("java.lang.Character")){
					p.pln("this."+keyField.name+" = "+"pk."+keyField.name+".toString();");
			    }
				else
					p.pln("this."+keyField.name+" = "+"pk."+keyField.name+";");
			}//if compound key
			else //simple key
			{
				// The Date checks must come before getBaseType so dates are copied or converted
				// and not unboxed.
				if( keyField.type.equals("java.lang.String") || keyField.type.equals("java.sql.Timestamp") || keyField.type.equals("java.sql.Date"))
					p.pln("this."+keyField.name+" = "+"pk"+";");
				else if( keyField.type.equals("java.util.Date") )
					p.pln("this."+keyField.name+" = "+"new java.sql.Date(pk.getTime())"+";");
				else if( CMP20Engine.getBaseType(keyField.type) != null )
					p.pln("this."+keyField.name+" = "+"new "+keyField.type+"(pk."+CMP20Engine.getBaseType(keyField.type)+"Value())"+";");
				else if(keyField.type.equals("java.lang.Character") || keyField.type.equals("char")){
					p.pln("this."+keyField.name+" = "+"pk.toString()"+";");
				}
				else
					p.pln("this."+keyField.name+" = "+"pk."+keyField.type+"Value()"+";");
			}
		}//while		
		p.pO();
		p.pln("}");
		p.pln();
	}
	
	private void generateEjbLoadRow(IndentingWriter p)throws IOException
	{
		p.pln();
		p.plnI("private void loadRow() throws SQLException {");
		p.pln(myMetaData.getPrimKeyClass()+" pk = ("+myMetaData.getPrimKeyClass()+")"+myMetaData.getEntityEJBContext()+"_cmp.getPrimaryKey();");
		p.pln("PreparedStatement ps = null;");
		p.pln("Connection conn = null;");
		p.pln("ResultSet rs = null;");
		p.pln("try {");
		p.pI();
		p.pln("conn = getConnection();");
		// Selects every CMP column, in getCMPFields order, filtered on each key column with
		// placeholders joined by " and ".
		p.p("ps = conn.prepareStatement(\"");
		p.p("select ");
		Iterator iterAllField = myMetaData.getCMPFields().iterator();
		while( iterAllField.hasNext() )
		{
			CmpStru field = (CmpStru)iterAllField.next();
			p.p(field.dbName);
			if( iterAllField.hasNext() )
				p.p(",");
		}
		p.p(" from "+myMetaData.getTableName());
		p.p(" where ");
		Iterator iterAllField1 = myMetaData.getKeyFields().iterator();
		while( iterAllField1.hasNext() )
		{
			KeyStru keyField = (KeyStru)iterAllField1.next();
			p.p(keyField.dbname+" = ?");
			if( iterAllField1.hasNext() )
				p.p(" and ");
		}
		p.p("\");");
		p.pln();
		int i = 1;
		// Binds key values from index 1; the order must match the key columns in the where clause
		// above.
		writeSetPKParameters( p, i );
		
		p.pln("rs = ps.executeQuery();");
		p.pln("if(rs.next())");
		p.pln("{");
		p.pI();
		
		// Set only when a row is found; with no row the bean's fields are left as they were.
		p.pln("this.cmp_isInserted = true;");
		// ejbJarSimpleName must be set and mapped in jarName2DBType first, because the result is
		// dereferenced for fields that are not base types.
		String dbType = (String)CMPBeanMetaData.jarName2DBType.get(ejbJarSimpleName);
		
		Iterator iterAllField2 = myMetaData.getCMPFields().iterator();
		while( iterAllField2.hasNext() )
		{
			CmpStru field = (CmpStru)iterAllField2.next();
			String baseType = CMP20Engine.getBaseType(field.type);
			if( baseType != null )
			{
				p.pln("this."+field.name+" = "+"new "+field.type+"(rs."+"get"+CMP20Engine.typeTransfer(baseType)+"(\""+field.dbName+"\")"+");");
				// Primitive getters return 0 or false for SQL NULL, so wasNull restores null in
				// the wrapper field.
				p.pln("if(rs.wasNull())");
				p.pln("this."+field.name+" = null;");
			}
			else if( (dbType.equals("oracle")||dbType.equals("sqlserver")||dbType.equals("mysql") || dbType.equals("db2") || dbType.equals("postgresql")) && (field.type.equals("java.util.Date")||field.type.equals("java.sql.Date")) )
			{
					// For these databases, dates are read as timestamps and cut to java.sql.Date,
					// with a NULL column giving null.
					p.pln("if (rs.getTimestamp(\""+field.dbName+"\")!=null)");
					p.pln("\t this."+field.name+" = new java.sql.Date(rs.getTimestamp(\""+field.dbName+"\").getTime());");
					p.pln("else");
					p.pln("\t this."+field.name+" = null;");
			}
			else if( field.type.equals("java.lang.Character") || field.type.equals("char") )
			{
				p.pln("this."+field.name+" = "+"rs."+"getString(\""+field.dbName+"\");");
			}
			else if( field.type.equals("java.lang.Object"))
			{
				p.pln("this."+field.name+" = "+"CMP20Engine.getBlobResultObject(rs,\""+field.dbName+"\");");
			}
			else
				p.pln("this."+field.name+" = "+"rs."+"get"+CMP20Engine.typeTransfer(field.type)+"(\""+field.dbName+"\");");
		}
		p.pO();
		p.pln("}");
		p.pO();
		// Every failure, SQLException included, reaches the caller as an EJBException that carries
		// only the message.
		p.pln("}catch (Exception ex) {");
		p.pln("throw new EJBException(\"loadRow(): \"+ ex.getMessage());");
		p.pln("}");
		p.pln("finally{");
			p.pI();
			// Closes in reverse order of opening. A close failure is printed and not thrown, so it
			// cannot replace an exception already leaving the try.
			p.pln("try{");
				p.pI();
				p.pln("if(rs!=null)");		p.pI();		p.pln("{rs.close();\trs = null;}");	p.pO();
				p.pln("if(ps!=null)");		p.pI();		p.pln("{ps.close();\tps = null;}");	p.pO();
				p.pln("if(conn!=null)");	p.pI();		p.pln("{conn.close();\tconn = null;}");	p.pO();
			p.pO();
			p.pln("}catch(java.sql.SQLException se){");
				p.pI();
				p.pln("se.printStackTrace();");
			p.pO();
			p.pln("}");
		p.pO();
		p.pln("}//finally");
		p.pO();
		p.pln();
		p.pln("}");
		p.pO();
		p.pln();
	}
	
}
