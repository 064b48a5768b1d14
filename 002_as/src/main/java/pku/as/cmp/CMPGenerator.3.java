package pku.as.cmp;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import pku.as.metadata.DeploymentException;

import sun.rmi.rmic.IndentingWriter;

	/**
	 * Writes the Java source of the CMP subclass methods for the one bean described by myMetaData,
	 * through an IndentingWriter whose pI/pO calls must stay balanced in every method.
	 */
	public class CMPGenerator
	{
		CMPBeanMetaData myMetaData;

		/**
		 * Key into CMPBeanMetaData.jarName2DBType. It must map to a non-null database name before
		 * generateEjbCreate runs, because that name is compared with equals for every non-wrapper
		 * field.
		 */
		public String ejbJarSimpleName; //the ejb-jar's name that contain this ejb.

		private void generateSetEntityContext(IndentingWriter writer)//生成setEntityContext方法体。
			throws Exception
	    {
	    	writer.pln();
	        writer.plnI("public void setEntityContext(EntityContext ctx){");
	        writer.pln("super.setEntityContext(ctx);");


					// The field name is built from getEntityEJBContext() plus "_cmp".
					// unsetEntityContext clears the same name, so both places must build it the
					// same way.
					writer.pln("this."+myMetaData.getEntityEJBContext()+"_cmp = ctx;");

			writer.plnI("try{");
	 		writer.pln("Context initCtx = new InitialContext();");

			//生成数据源查找语句。
			writer.p(myMetaData.getResType()+" ds = "+"("+myMetaData.getResType()+")initCtx.lookup(\"");
		 	// The generated lookup uses res-ref-name as its JNDI name. A bean without one stops
		 	// generation with a DeploymentException.
		 	if(myMetaData.getResRefName()==null )
		 	{
		 		throw new DeploymentException("error: not set res-ref-name for ejb \""+myMetaData.getEjbName() +"\",pls check pkuas-ejb.xml .");
		 	}
			writer.p(myMetaData.getResRefName());//res-ref-name name
			writer.p("\");");
			writer.pln();
			writer.pln("this.dataSource = ds;");

			//查找每个cmr字段目标实体的local home。
			writer.pln("////////////////////////////////////");
			Iterator iterAllCMRField = myMetaData.getCMRFields().iterator() ;
			while( iterAllCMRField.hasNext() )
			{
				CMPBeanMetaData.CmrStru cmrfield = (CMPBeanMetaData.CmrStru)iterAllCMRField.next() ;

				// Each CMR field gets its own field targetLocalHome<Name>, holding the local home
				// of the target bean found under that bean's local JNDI name.
				CMPGenerator targetCMPG = CMPGenerator.getCMPBeanDataByBeanName(cmrfield.targetEJB_name);
				//生成代码：
				writer.pln( "this.targetLocalHome"+CMP20Engine.upperFirstLetter(cmrfield.name)+" = ("+targetCMPG.myMetaData.getLocalHomeClass()+")initCtx.lookup(\""+targetCMPG.myMetaData.getLocalJNDIName()+"\");" );

			}
			writer.pln("////////////////////////////////////");

			//初始本实体的本地键翻牌字段。
			//生成cmp_isInserted变量
			//若为autopk，那么初始化cmp_bPkValid；若为非autopk，初始化cmp_pk_b打头的主键字段状态。

			writer.pln( "////////////////////////////////////" );//准备生成初始化对Entity Context中一些缓存变量的初始化代码：
			writer.pln("//follow is cmp fields and it's state tags(for pk fields) :");

			// ejbCreate sets this flag to true only after its INSERT succeeds.
			writer.pln( "cmp_isInserted = false;" );//初始化本实体是否插入了。
			writer.pln( );

			// For an auto key, the key field pk<EjbName> is an int, because ejbCreate binds it
			// with setInt.
			if(myMetaData.isAutoPK)
			{
				String capName = CMP20Engine.upperFirstLetter(myMetaData.getEjbName());
				writer.pln("pk"+capName+" = "+"CMP20Engine.getintValue();");
				writer.pln("cmp_bPkValid = false;");
				writer.pln( );
			}

			Iterator  iterAllField = myMetaData.getCMPFields().iterator();
			while( iterAllField.hasNext() )
			{
				CMPBeanMetaData.CmpStru field = (CMPBeanMetaData.CmpStru) iterAllField.next();

				CMPBeanMetaData.KeyStru keyField = getKeyStruByFieldName(field.name);
				// Only non-key fields get a cmpTagFor flag. Key fields get a cmp_pk_b flag
				// instead, and only when the key is not automatic.
				if( keyField==null )
				{
					//跳过pk字段的mask生成。
					writer.pln( "cmpTagFor"+CMP20Engine.upperFirstLetter(field.name)+" = false; //only for Non-PK field to check state." );
				}
				// Date fields are written as a whole line. Every other type is assembled with p()
				// and closed by the single pln() at the end of this branch.
				if( field.type.equals("java.util.Date") || field.type.equals("java.sql.Date") )
				{
					writer.pln( field.name+" = null;");
				}
				else
				{
					// char fields are held as String in the generated bean. They print their own
					// "name =" in the char branch below, so the prefix is written exactly once.
					if( field.type.equals("java.lang.Character") || field.type.equals("char")  )
					{
						//字段名在下面字符类型的处理中输出。
					}
					else
					{
						writer.p( field.name+" = " );
					}

					if( field.type.equals("java.sql.Timestamp") )
					{
						writer.p("new java.sql.Timestamp(new java.util.Date().getTime());");
					}

					if( field.type.equals("java.lang.String") )
					{
						// Key fields get a value from CMP20Engine instead of the empty or -1
						// default that non-key fields get.
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("\"\";");
						}
						else
						{
							writer.p("CMP20Engine.getStringValue();");
						}
					}


					if( field.type.equals("byte") )
					{
						writer.p("0;");
					}

					if( field.type.equals("java.lang.Byte") )
					{
						writer.p("new java.lang.Byte(0);");
					}

					if( field.type.equals("java.math.BigDecimal") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("new java.math.BigDecimal((double)-1);");
						}
						else
						{
							writer.p("CMP20Engine.getBigDecimalValue();");
						}
					}

					//field type is int
					if( field.type.equals("int") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("-1;");
						}
						else
						{
							writer.p("CMP20Engine.getintValue();");
						}
					}

					if( field.type.equals("java.lang.Integer") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("new java.lang.Integer(-1);");
						}
						else
						{
							writer.p("CMP20Engine.getIntegerValue();");
						}
					}

					if( field.type.equals("float") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("(float)-1.0;");
						}
						else
						{
							writer.p("CMP20Engine.getfloatValue();");
						}
					}

					if( field.type.equals("java.lang.Float") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("new java.lang.Float(-1.0);");
						}
						else
						{
							writer.p("CMP20Engine.getFloatValue();");
						}
					}

					if( field.type.equals("double") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("(double)-1.00;");
						}
						else
						{
							writer.p("CMP20Engine.getdoubleValue();");
						}
					}

					if( field.type.equals("java.lang.Double") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("new java.lang.Double(-1.00);");
						}
						else
						{
							writer.p("CMP20Engine.getDoubleValue();");
						}
					}

					if( field.type.equals("short") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("-1;");
						}
						else
						{
							writer.p("CMP20Engine.getshortValue();");
						}
					}

					if( field.type.equals("java.lang.Short") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("new java.lang.Short((short)-1);");
						}
						else
						{
							writer.p("CMP20Engine.getSortValue();");
						}
					}

					if( field.type.equals("long") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("-1;");
						}
						else
						{
							writer.p("CMP20Engine.getlongValue();");
						}
					}

					if( field.type.equals("java.lang.Long") )
					{
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("new java.lang.Long(-1);");
						}
						else
						{
							writer.p("CMP20Engine.getLongValue();");
						}
					}

					if( field.type.equals("boolean") )
					{
						writer.p("false;");
					}

					if( field.type.equals("java.lang.Boolean") )
					{
						writer.p("new java.lang.Boolean(false);");
					}

					if( field.type.equals("java.lang.Character") || field.type.equals("char")  )
					{
						writer.p(field.name+" = ");
						if(getKeyStruByFieldName( field.name ) == null)
						{
							writer.p("\"\";");
						}
						else
						{
							// A char key keeps only the first character of the generated string,
							// matching the charAt(0) used when ejbCreate builds the key.
							writer.p("CMP20Engine.getStringValue().substring(0,1);");
						}
					}

					if( field.type.equals("java.lang.Object") )
					{
						writer.p("null;");
						// An Object field may never be a key field. If one is, generation stops
						// with a DeploymentException.
						if(getKeyStruByFieldName( field.name ) != null)//抛出部署异常。
						{
							throw new DeploymentException("error in ejb "+this.myMetaData.getEjbName()+": java.lang.Object cmp field can not serve as pk field---" +field.name);
						}
					}

					if (field.hasInnerCmps)
					{
						writer.p(  "new "+ field.type+"();");
					}

					writer.pln();
				}

				if( myMetaData.isAutoPK==false && getKeyStruByFieldName( field.name ) != null )
				{
					writer.pln( "cmp_pk_b"+CMP20Engine.upperFirstLetter(field.name)+" = false;" );
					writer.pln();
				}

			}

			// These pO calls undo the indentation opened by the plnI calls for the method and the
			// try block.
			writer.pO();
			writer.pln();
			writer.pln();
			writer.pln("}");
	        writer.pO();

			// In the generated method, a failure in the lookups or the initialisation is printed
			// and not rethrown.
			writer.pln("catch(Exception e){");
	        writer.pln("e.printStackTrace();");
	        writer.pln("}");
	        writer.pOlnI( "}" );

	        writer.pO();
	        writer.pO();

			writer.pln( );

	    }

		private void generateUnSetEntityContext(IndentingWriter writer)//生成unSetEntityContext方法体。
		   	throws IOException,DeploymentException
		{
		    	writer.pln();
		        writer.plnI( "public void unsetEntityContext(){" );
		        writer.pln( "super.unsetEntityContext();" );


					writer.pln( "this."+myMetaData.getEntityEJBContext()+"_cmp = null;" );


		        // pOlnI closes the method, and the two pO calls that follow bring the indentation
		        // back to class level.
		        writer.pOlnI( "}" );

		        writer.pO();
		        writer.pO();

		        writer.pln();
		        writer.pln();

		}

		private void generateEjbCreate(IndentingWriter writer)//生成ejbCreate方法体。
			throws IOException
		{
			writer.pln();
		 	Iterator it = myMetaData.createMethods.iterator();

		    while(it.hasNext())
		    {
		        CMPBeanMetaData.createMethod cm = (CMPBeanMetaData.createMethod)it.next();

		        Collection methodParams 	= cm.al;

		        //生成该createMethod的本体函数：
		        writer.p("public ");
		        // With an automatic key, the generated ejbCreate returns java.lang.Object instead
		        // of the primary key class.
		        if( myMetaData.isAutoPK==false )
		        	writer.p( myMetaData.getPrimKeyClass()+" " );
		        else
			    	writer.p("java.lang.Object ");

		        writer.p(" "+cm.methodName+"(");
		        // Parameters are named p1..pN in declaration order. The super call below reuses
		        // the same numbering.
		        int paramNo =1;
		        for(Iterator iterAllParams = methodParams.iterator() ;iterAllParams.hasNext() ; )
		    	{
		    		String type = (String)iterAllParams.next();
		    		writer.p( type+" p"+paramNo);

		    		if(iterAllParams.hasNext() )
		    		{
		    			writer.p(",");
		    		}
		    		paramNo ++;
		    	}

		    	writer.p(")");
		    	writer.pln();
		    	writer.p("throws ");
		    	Iterator itexs = cm.exceptions.iterator() ;
				while( itexs.hasNext() )//添加所有声明的异常。注意不能写进RemoteException。
				{
					Class exClass = (Class)itexs.next() ;
					String exname = exClass.getName() ;
					// Exceptions whose class name ends in RemoteException are left out of the
					// generated throws clause.
					if( exname.endsWith("RemoteException") == false )
					{
						writer.p(exname) ;
					}
					if( itexs.hasNext() )
					{
						writer.p(",");
					}
				}

		    	writer.p("{");
		    	writer.pln();
				writer.pI();

				//生成声明设施变量（pk2）的函数体：
				writer.pln( "PreparedStatement ps = null;" );
				writer.pln( "Connection conn = null;" );//只有该ejbCreate方法体内才需要一个conn和ps;

				writer.pln(myMetaData.getPrimKeyClass()+" pk2 = null;");

				writer.pln();

				writer.pln("try{");
				writer.pI();

				writer.pln();


		    	// Fields are reset before the bean's own ejbCreate runs, so that method sees fresh
		    	// defaults.
		    	writer.pln("cmp_InitCMFieldBeforeEjbCreate();");

				//生成具体ejbCreate方法的本体代码。

				writer.pln();

				//先直接调用父类方法。
				writer.p("super."+cm.methodName+"(");

		        paramNo =1;
		        for(Iterator iterAllField = methodParams.iterator() ;iterAllField.hasNext() ; )
		    	{
		    		String type = (String)iterAllField.next();
		    		writer.p( "p"+paramNo);

		    		if(iterAllField.hasNext() )
		    		{
		    			writer.p(",");
		    		}
		    		paramNo++;
		    	}

		    	writer.p(");");

				writer.pln();

				// A Date key is rebuilt from getTime() of the key field. The field names are
				// concatenated without separators, so this path expects exactly one key field.
				if (myMetaData.getPrimKeyClass().equals("java.util.Date")|| myMetaData.getPrimKeyClass().equals("java.sql.Date") )
				{
					writer.p("pk2 = new ");

					writer.p(myMetaData.getPrimKeyClass()+"(");
					Iterator iterAllField = myMetaData.getKeyFields().iterator();

					while( iterAllField.hasNext() )
					{
						CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru) iterAllField.next();
						writer.p(keyField.name );
					}

					writer.p(".getTime()");

					writer.p(");");
					writer.pln();
				}else if(this.myMetaData.isCompoundKey)//复值主键：
				{
					writer.pln( "pk2 = new " +  myMetaData.getPrimKeyClass() + "();" );
					Iterator iterAllField = myMetaData.getKeyFields().iterator();
					while( iterAllField.hasNext() )
					{
						CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru) iterAllField.next();

						if( keyField.type.equals("char") )
						{
							// char key fields are Strings in the bean, so the first character goes
							// into the key object.
							writer.pln( "pk2." + keyField.name + " = this." +keyField.name+".charAt(0);" );
						}
						else if( keyField.type.equals("java.lang.Character") )
						{
							writer.pln( "pk2." + keyField.name + " = new Character(this."+keyField.name+".charAt(0));" );
						}
						else//direct assign is needed.
						{
							writer.pln( "pk2." + keyField.name + " = this." + keyField.name + ";" );
						}
					}

				}
				else//处理非复值主键情况。包括处理非复值主键下主键为简单数据类型包装类（如java.lang.Integer）的特殊情况。
				{
					writer.p( "pk2 = new ");

					writer.p(myMetaData.getPrimKeyClass()+"(");
					Iterator iterAllField = myMetaData.getKeyFields().iterator();
					while( iterAllField.hasNext() )
					{
						CMPBeanMetaData.KeyStru keyField = (CMPBeanMetaData.KeyStru) iterAllField.next();
						String baseTypeValue = CMP20Engine.getBaseType(keyField.type);
						// A wrapped key is unwrapped for the key class constructor. For instance,
						// a base type of int yields this.id.intValue().
						if( baseTypeValue !=null)//是简单基本数据类型的包装类。
						{
							writer.p("this."+keyField.name+"."+baseTypeValue+"Value()");
						}
						else if( keyField.type.equals("char") )
						{
							writer.p( "this."+keyField.name+".charAt(0)" );
						}
						else if( keyField.type.equals("java.lang.Character") )
						{
							writer.p("this."+keyField.name+".charAt(0)");
						}
						else
						{
							writer.p("this."+keyField.name);
						}


						if( iterAllField.hasNext() )
						{
							writer.p(",");
						}

					}

					writer.p(");");
					writer.pln();
				}


				// In the generated code, if the find returns normally the key already exists, and
				// control falls through to the DuplicateKeyException below. A FinderException
				// leads to the INSERT, and pk2 is returned from inside that catch.
				writer.pln("ejbFindByPrimaryKey(pk2);");//若该表已存在此主键值，则在下面抛出DuplicateKeyException。
				//若未发现此主键值，在catch中插入新行。
				writer.pln("}catch(FinderException fe)");
				writer.pln("{");
				writer.pI();

				writer.pln("try{");
				writer.pI();

				writer.pln("conn = getConnection();");
				if( CMPBeanMetaData.haveBlobCMP )
				{
					// Set only when some bean in the deployment has a BLOB field.
					writer.pln("conn.setAutoCommit(true);");
				}

					//生成创建类似如下的创建sql语句：
					//insert into atm (atmNo,inMoney,outMoney) values (1,2,3);
					writer.p("ps = conn.prepareStatement(\"insert into ");
					writer.p( myMetaData.getTableName() + " ");
					writer.p(" ( ");
					// With an automatic key, its column pk<EjbName> comes first, ahead of the CMP
					// columns. For example, two fields a and b give "( pkX,a , b )  values
					// (?,?,?)".
					if( myMetaData.isAutoPK )
					{
						writer.p( "pk"+CMP20Engine.upperFirstLetter(myMetaData.getEjbName())+"," );
					}
					Iterator iterAllField = myMetaData.getCMPFields().iterator() ;
					while( iterAllField.hasNext() )
					{
						CMPBeanMetaData.CmpStru cmpfield = (CMPBeanMetaData.CmpStru)iterAllField.next() ;

						writer.p( cmpfield.dbName  );

						if(  iterAllField.hasNext()  )
						{
							writer.p(" , " );
						}
					}

				writer.p(" ) ");

				writer.p(" values (");

				if( myMetaData.isAutoPK )
				{
					writer.p( "?" +"," );
				}

				for( Iterator it2 = myMetaData.getCMPFields().iterator() ;it2.hasNext() ; )
				{
					CMPBeanMetaData.CmpStru cmpfield = ( CMPBeanMetaData.CmpStru )it2.next() ;
					writer.p( "?" );

					if( it2.hasNext() )
					{
						writer.p(",");
					}
				}

				writer.p(")\");");

				writer.pln();

				// JDBC parameters start at 1. The automatic key takes index 1, so CMP fields start
				// at 2.
				int colIndex  =1;

				if( myMetaData.isAutoPK )
				{
					String varName = "pk"+CMP20Engine.upperFirstLetter(myMetaData.getEjbName());
					writer.pln("ps.setInt("+colIndex+",this."+varName+");");
					colIndex ++;
				}

				String dbType =(String)CMPBeanMetaData.jarName2DBType.get(ejbJarSimpleName);

				iterAllField = myMetaData.getCMPFields().iterator() ;

				while( iterAllField.hasNext() )
				{
					CMPBeanMetaData.CmpStru field = (CMPBeanMetaData.CmpStru) iterAllField.next();

					if( field.hasInnerCmps )//复值字段不占用插入参数。
					{
						continue;
					}

					String baseTypeValue = CMP20Engine.getBaseType(field.type);

					// A null wrapper value is bound with setNull, using the SQL type mapped from
					// the field's class. A non-null value is unwrapped first.
					if( baseTypeValue !=null )//若字段类型为java.lang.Integer等简单包装类类型，这里针对这种类型的字段做特殊处理。
					{
						writer.pln("if(this."+field.name+"!=null)");
						writer.pln("{");
						writer.pI();
						writer.pln( "ps.set" + CMP20Engine.typeTransfer(baseTypeValue) + "(" + colIndex +  "," + "this."+ field.name + "."+baseTypeValue +"Value()" + ");" );
						writer.pO();
						writer.pln("}");
						writer.pln("else");
						writer.pln("{");
						writer.pI();
							Object sqlType = CMP20Engine.objectTpyeMapToSQLType.get(field.type);
							writer.pln( "ps.setNull(" + colIndex + "," + sqlType +");" );
						writer.pO();
						writer.pln("}");
					}
					else if ( dbType.equals("oracle") ||dbType.equals("sqlserver") || dbType.equals("mysql") || dbType.equals("db2") || dbType.equals("postgresql") )//处理oracle，sqlserver，mysql，db2和postgresql的特殊情况。
					{
						// For these databases, Date fields are bound as Timestamp, and a null Date
						// is bound as a TIMESTAMP null.
						if( field.type.equals("java.util.Date") || field.type.equals("java.sql.Date") )
						{
							writer.pln("if(this."+field.name+"!=null)");
							writer.pln("{");
							writer.pI();
							writer.pln("ps.setTimestamp("+colIndex + "," +"new Timestamp(this."+field.name+".getTime())"+");");
							writer.pO();
							writer.pln("}");
							writer.pln("else");
							writer.pln("{");
							writer.pI();
							writer.pln( "ps.setNull(" + colIndex + "," + "java.sql.Types.TIMESTAMP);" );
							writer.pO();
							writer.pln("}");
						}
						else if( field.type.equals("java.lang.Character") || field.type.equals("char") )
						{
							// char fields are bound with setString because the bean holds them as
							// String.
							writer.pln( "ps.setString("+colIndex + "," + "this."+field.name + ");" );
						}
						else//是普通字段。
						{
							//该字段是个普通字段，将其从内存中取出设置到数据库操作语句中。
							if( field.type.equals("java.lang.Object") )//处理java.lang.Object类型字段。
							{
								writer.pln("CMP20Engine.setBlobParameter(ps,"+colIndex+",java.sql.Types.BLOB"+",this."+field.name+");");
							}
							else
							{
								writer.pln( "ps.set" + CMP20Engine.typeTransfer(field.type) + "(" + colIndex +  "," + "this."+ field.name + ");" );
							}
						}
					}
					else//其它数据库：java.util.Date和java.sql.Date字段类型不需特殊处理。
					{
						if( field.type.equals("java.lang.Character") || field.type.equals("char") )
						{
							writer.pln( "ps.setString("+colIndex + "," + "this."+field.name + ");" );
						}
						else if( field.type.equals("java.lang.Object") )//处理java.lang.Object类型字段。
						{
							writer.pln("CMP20Engine.setBlobParameter(ps,"+colIndex+",java.sql.Types.BLOB"+",this."+field.name+");");
						}
						else
						{
							writer.pln( "ps.set" + CMP20Engine.typeTransfer(field.type) + "(" + colIndex +  "," + "this."+ field.name + ");" );
						}
					}

					colIndex++;
				}

				writer.pln( "ps.executeUpdate();" );

				writer.pln( "this.cmp_isInserted = true;" );

			    writer.pO();
				writer.pln("}catch(Exception e){");
			    writer.pI();
				// Any failure during the insert reaches the caller as a CreateException that
				// carries only e.toString().
				writer.pln("throw new CreateException(e.toString());");
				writer.pO();
				writer.pln("}");
				writer.pln("finally{");
				writer.pI();
				writer.pln("try{");
				writer.pI();
				writer.pln("if(ps!=null)");
				writer.pI();
				// Setting ps and conn to null after closing them stops the outer finally from
				// closing them a second time.
				writer.pln("{ps.close();	ps = null;}");
				writer.pO();
				writer.pln("if(conn!=null)");
				writer.pI();
				writer.pln("{conn.close();	conn = null;}");
				writer.pO();
			    writer.pO();
				writer.pln("}catch(java.sql.SQLException se){");
			    writer.pI();
				writer.pln("se.printStackTrace();");
				writer.pO();
				writer.pln("}");
			    writer.pO();
				writer.pln("}//finally");
				writer.pln("return pk2; ");
				writer.pO();
		        writer.pO();
				writer.pln("}//catch");

				writer.pln("finally{");
				writer.pI();
				writer.pln("try{");
				writer.pI();
				writer.pln("if(ps!=null)");
				writer.pI();
				writer.pln("{ps.close();	ps = null;}");
				writer.pO();
				writer.pln("if(conn!=null)");
				writer.pI();
				writer.pln("{conn.close();	conn = null;}");
				writer.pO();
			    writer.pO();
				writer.pln("}catch(java.sql.SQLException se){");
			    writer.pI();
				writer.pln("se.printStackTrace();");
				writer.pO();
				writer.pln("}");
			    writer.pO();
				writer.pln("}//finally");

				// This point is reached only when ejbFindByPrimaryKey found the key.
				writer.pln("throw new DuplicateKeyException();");

				writer.pln();

				writer.pO();
				writer.pln("}");
				writer.pln();
	    }
	}
}
