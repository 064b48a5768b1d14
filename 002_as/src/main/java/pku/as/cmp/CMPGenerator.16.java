package pku.as.cmp;

import com.sun.tools.javac.Main;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pku.as.logger.Log;
import pku.as.metadata.DeploymentException;
import pku.as.metadata.PKUASResolver4DTDs;
import pku.as.utility.JarMaker;

import sun.rmi.rmic.IndentingWriter;

/**
 * Turns the CMP 2.0 beans of an application archive into generated _CMP source files, rewrites
 * each module's ejb-jar.xml and repacks the archive. All shared state is static, so runs in the
 * same JVM must not overlap; work clears it only on the normal path.
 */
public class CMPGenerator {

	CMPBeanMetaData myMetaData; //主要记录了所有的每个cmp bean 的元数据信息 

	static Log cmpLogger = new Log();
	
	public String ejbJarSimpleName;	

	/**
	 * Holds CMPGenerator instances, not CMPBeanMetaData, because the readers cast each element to
	 * CMPGenerator.
	 */
	static Collection beanMetaDatas = new ArrayList(); //记录了系统中所有的cmp metadatas的集合

	static Collection allTransformedBeanClass = new ArrayList();//系统中所有的transform module 的集合

	static EJBQLEngine ejbqlEngine = new EJBQLParser(); // 将EJBQL转换为SQL的引擎
	
	static Collection sqls = new ArrayList(); //所有的sql语句的集合
	
	/**
	 * Returns the type of the first matching field in the first bean with this name. Returns null
	 * when the bean or the field is absent, or when no bean has been collected yet.
	 */
	public static String getFieldTypeByFieldName(String beanName,String fieldName){
		//在系统中所有的CMP bean 中定位所要找的bean，
		//并在该bean的所有cmp字段中定位所要找的字段
		//找不到，返回null
		Iterator it = beanMetaDatas.iterator();
		while(it.hasNext()){
		  CMPGenerator pf = (CMPGenerator)it.next();
		  if(pf.myMetaData.getEjbName().equals(beanName)){
		  	Iterator itAll = pf.myMetaData.getCMPFields().iterator();
		  	while( itAll.hasNext() ){
				CMPBeanMetaData.CmpStru field = (CMPBeanMetaData.CmpStru) itAll.next();
				if (field.name.equals(fieldName))	{
					return field.type;  
				}
		  	}
		  }
		}
		return null;
	}

  private static void compileCMPSourceFiles( String appDirectory,boolean deleteCMP ){

    String ss = "";
    Iterator it = beanMetaDatas.iterator();
    while( it.hasNext() ){
      CMPGenerator beanPF = (CMPGenerator)it.next();
      ss = ss + appDirectory + System.getProperty( "file.separator" ) + beanPF.ejbJarSimpleName
      																 + System.getProperty( "path.separator" );
		 if( it.hasNext() ){
			ss = ss + System.getProperty( "path.separator" );
		 }
    }

    Vector t_cargs = new Vector( );
    String cp = "." + System.getProperty( "path.separator" ) + System.getProperty( "java.class.path" ) +
                System.getProperty( "path.separator" ) + ss;

    // Throws ClassCastException if the context loader is not a URLClassLoader. Each URL's path is
    // appended so javac sees the same classes as the running loader.
    URL[] urls = ((URLClassLoader)Thread.currentThread().getContextClassLoader()).getURLs();
   for (int i = 0; i < urls.length; i++){
     cp =cp + System.getProperty( "path.separator" ) + urls[i].getFile();
   }
   
    t_cargs.add( "-classpath" );
    t_cargs.add( cp );

	ArrayList files = new ArrayList();
	int loc;
	String classfileName;

    Iterator it1 = beanMetaDatas.iterator();
    while( it1.hasNext() ){
      CMPGenerator beanPF = (CMPGenerator)it1.next();
        loc = beanPF.myMetaData.getEjbClass().lastIndexOf( '.' );
        classfileName = appDirectory
									+ System.getProperty("file.separator")
									+ beanPF.ejbJarSimpleName
									+ System.getProperty("file.separator")
									+ beanPF.myMetaData.getpackageName().replace('.', System.getProperty("file.separator").charAt(0))
									+ System.getProperty("file.separator")
									+ beanPF.myMetaData.getEjbClass().substring(loc + 1) + "_CMP.java";
        // Beans that share one ejb class map to the same _CMP.java path, so each path is passed to
        // javac only once.
        if(!files.contains(classfileName)){
        	files.add(classfileName);
      	t_cargs.add( appDirectory + System.getProperty( "file.separator" ) + beanPF.ejbJarSimpleName
					+ System.getProperty("file.separator") + beanPF.myMetaData.getpackageName().replace('.', System.getProperty("file.separator").charAt(0))
					+ System.getProperty("file.separator") + beanPF.myMetaData.getEjbClass().substring(loc + 1)
					+ "_CMP.java" );
        }
    }

    String[] t_args = new String[ t_cargs.size( ) ];

    t_cargs.copyInto( t_args );

    Main compiler = new Main();

    compiler.compile( t_args );
    // Only the generated .java sources are removed; the compiled classes stay in the module
    // directories so they get repacked.
    if( deleteCMP ){
    	Iterator itfiles_delete = files.iterator();
    	while(itfiles_delete.hasNext()){
			String fdn = (String)itfiles_delete.next();
			if( fdn.endsWith( ".java" ) ){
				File fd = new File( fdn);
				fd.delete( );
			}
    	}
    }
  }

	public void generateSQLWaitForOut() {
		SQLGenerator sg = new SQLGenerator( this );
		sg.work();
	}

	/**
	 * 该接口实现Container的用户对jar/ear 包进行对CMP2.0的转换
	 * 传入的参数包括需要进行转换的jar/ear文件的路径，jar/ear文件名称
	 * 以及PKUAS安装的路径
	 * 并在其虚机中进行转换的工作
	 */
	public static boolean work(String earDir,String appName,String pkuas) {
		/**
		 * @param String earDir 应用程序所在的文件目录
		 * @param String appName 应用程序的名称
		 * @param String pkuas PKUAS安装的路径
		 */

		cmpLogger.info("PKUAS CMP2.0 Container Tool now starting ......");

		String[] args = new String[0];
		beforeTransform( args );

    try {
    	String cmpxml = pkuas + System.getProperty("file.separator") + "conf" + System.getProperty("file.separator") + "cmp.xml";
			DBUtil.initCMPDataBaseCfgAndDebugOption( cmpxml );
    } catch (DeploymentException de) {
      	de.printStackTrace();
    }

		ClassLoader c = Thread.currentThread().getContextClassLoader();
		MyURLClassLoader cl = null;
		try{
			//取得以当前目录为根目录的URL
		  URL[] urls= new URL[1];
    	// "." resolves against the JVM working directory, not the PKUAS install path.
    	urls[0]= new File(".").toURL();

			// The parent is the previous context loader, so server classes still resolve through
			// delegation.
			cl = new MyURLClassLoader(urls,c); //父节点为当前线程的上下文classloader
			Thread.currentThread().setContextClassLoader( cl );
		}	catch(Exception e){e.printStackTrace();}

		try {

			//应用程序的容器TEMP目录
			String pkuas_temp_Dir = pkuas + System.getProperty("file.separator")
									+ "repository" + System.getProperty("file.separator")
									+ "work" + System.getProperty("file.separator")
									+ "localhost";

			File app = new File(earDir, appName);
			//解包到的目录
			int len = appName.length();
			// Assumes a four-character extension. For example, "shop.ear" unpacks into tmp/shop. A
			// name shorter than 4 characters throws, and the outer catch handles it.
			String appName1 = appName.substring(0, len - 4);
			File appDirFile = new File(pkuas_temp_Dir + System.getProperty("file.separator")
										+ "tmp", appName1);
			appDirFile.mkdir();
			JarMaker.unpackJar(app, appDirFile);

       	 	       	
			//搜索解包的目录，将目录下符合要求的jar/ear包解开
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".jar") || name.endsWith(".ear");
				}
			};

			File[] ejbFiles = appDirFile.listFiles(filter);
			for (int j = 0; j < ejbFiles.length; j++) {
				//只有jar/ear文件需要被处理
				String ejbJarName = (ejbFiles[j]).getName();
				// Each nested archive gets a sibling directory named without its extension, e.g.
				// orders.jar goes to orders/.
				String ejbName = ejbJarName.substring(0, ejbJarName.length() - 4);
				File ejbJar = new File(appDirFile.getAbsolutePath(), ejbName);
				ejbJar.mkdir();

				JarMaker.unpackJar(ejbFiles[j], ejbJar);
			}

			//开始处理每个jar包中的xml文件，跟PKUAS通过
			//因为跟PKUAS进行了联系，我们再次使用PKUAS中已经定义的方法
			//直接查找所有jar包的目录，找到每个目录中的xml数据元的文件
			if(!parseTransform(appDirFile.getAbsolutePath())){ //如果有进行CMP的module则返回true，否则跳过下面代码
								 //直接进行jar包处理
					JarMaker.deleteDir(appDirFile); //删除解包目录
					return false;
			}
			//把sql语句都打印在一个文件中
			File SQLScriptFile = new File( pkuas + System.getProperty("file.separator")
									+ "repository" + System.getProperty("file.separator")
									+ "work" + System.getProperty("file.separator")
									+ "localhost"
									, appName1 + "_SQL.txt" );
			FileOutputStream sqlfout = new FileOutputStream( SQLScriptFile );
			IndentingWriter sqlp = new IndentingWriter(new java.io.OutputStreamWriter(sqlfout));
			
			
			//所有的需要处理的module 列,测试用_finaltest	
			new ArrayList();
			//需要处理的module的迭代器
			Iterator itBeanPack1 = allTransformedBeanClass.iterator();
			//find all the different *.ejb file to make a judge whether two different module are in one jar file
			//  if a jar file been scaned then skip it
			ArrayList jars = new ArrayList();
			// Each distinct module directory is added to the loader once. The jars list keeps
			// first-seen order, and later steps rewrite the XML and repack each module in that
			// order.
			while (itBeanPack1.hasNext()) {
				 TransformModule beanPack1 = (TransformModule)itBeanPack1.next();
				 //found which ejb jar will be used in the classloader
				 int index = beanPack1.moduleName.lastIndexOf(".");
				 String jarDir = appDirFile.getAbsolutePath() + System.getProperty("file.separator")
						   + beanPack1.moduleName.substring(0, index);
				 if( !jars.contains(beanPack1.moduleName)){//这些jar都位于同一个目录：应用程序的AppDirFile.getAbsolutePath()
						cl.addAUrl(new File(jarDir).toURL());
						jars.add(beanPack1.moduleName);
				 }
			}

			Thread.currentThread().setContextClassLoader( cl );

			Iterator itBeanPack = allTransformedBeanClass.iterator();
			while (itBeanPack.hasNext()) {
				//得到需要处理的module
				 TransformModule beanPack = (TransformModule)itBeanPack.next();
				 //找到与这个ejb包相对应的database.xml文档
				 int index = beanPack.moduleName.lastIndexOf(".");
				 String metaInfoDir = new String( appDirFile.getAbsolutePath() + System.getProperty("file.separator")
											+ beanPack.moduleName.substring( 0, index ) + System.getProperty("file.separator")
											+ "META-INF" + System.getProperty("file.separator") ); 
				 File jarDataBaseXml = new File(metaInfoDir, "database.xml"); //得到database.xml的文件句柄
				 // File.length() is 0 both for a missing and for an empty database.xml, so either
				 // case skips the module.
				 if( jarDataBaseXml.length() == 0 ) continue; //无数据库表与之相对应，不应处理

				 //此处需要解开包，还要处理xml
				 CMPGenerator myEJBCMPGenerator = new CMPGenerator(metaInfoDir + "ejb-jar.xml",
									 appDirFile.getAbsolutePath() , beanPack.ejbName
									 ,beanPack.moduleName);
				 
				 myEJBCMPGenerator.parsePKUASXMLForJNDI(metaInfoDir + "pkuas-ejb.xml",beanPack.moduleName);
				 
				 //在querys中生成具体的Creates解析（主要解析参数类型）
				 //目前Creates的解析只支持jar内部的类,所以必须传入相应的jar TEMP目录
				 myEJBCMPGenerator.myMetaData.parseEJBCreateMethods(appDirFile.getAbsolutePath());
				 
				 //解析database.xml
		   myEJBCMPGenerator.parseDataBaseFile( 
						metaInfoDir + "database.xml", myEJBCMPGenerator.ejbJarSimpleName, appDirFile.getAbsolutePath() );

		   //解析select和find方法
		   myEJBCMPGenerator.parseForSelectAndFindMethod( appDirFile.getAbsolutePath() + System.getProperty("file.separator") 
						+ beanPack.moduleName.substring( 0, index ) 
						+ System.getProperty("file.separator") + "META-INF" + System.getProperty("file.separator") + "ejb-jar.xml" ,appDirFile.getAbsolutePath());

		   //记录系统中所有的CMP bean metadata
		   beanMetaDatas.add( myEJBCMPGenerator );
				   
		   //处理复合主键   
		   myEJBCMPGenerator.processKeyFields();
				 
		   //Test代码
		   if( CMP20Engine.needLogEjbDuringParsing ){
		      myEJBCMPGenerator.Test( pkuas_temp_Dir );
		   }
			}
			
			//由于复合只涉及单表操作，所以我们把复合主键的处理放到这里，以保证复合主键使用的课检性
			//根据名字将主键的数据库名字中以下斜线分隔开	
			Iterator it = null;
			// Runs once after every bean is collected, because key handling here works over the
			// whole set, not one bean.
			setKeyFieldsDBName();
			
			//检查主键种类(PK_MFK),对于复合主键,设定检测到的表字段类型作为其子键值的实际类型
			checkPKName();

			it = beanMetaDatas.iterator();
			//针对每个cmp bean ,产生其处理后的源文件
			while( it.hasNext( ) ){
					CMPGenerator myEJBCMPGenerator = (CMPGenerator)it.next( );
					//生成的代码放在bean类所在的包目录中
					int loc = myEJBCMPGenerator.myMetaData.getEjbClass().lastIndexOf('.');
					File cmp_class = new File( appDirFile.getAbsolutePath( ) + System.getProperty("file.separator") 	+ myEJBCMPGenerator.ejbJarSimpleName
									+ System.getProperty("file.separator") 
									+ myEJBCMPGenerator.myMetaData.getpackageName().replace('.', System.getProperty("file.separator").charAt(0))
									+ System.getProperty("file.separator") + myEJBCMPGenerator.myMetaData.getEjbClass().substring(loc + 1)
									+ "_CMP.java" );
					//创建Java正文
					//首先得到输出句柄
							if( cmp_class.length() == 0 ){
								FileOutputStream fout = new FileOutputStream( cmp_class );
								IndentingWriter p = new IndentingWriter(new java.io.OutputStreamWriter(fout));

						//package name
						myEJBCMPGenerator.generatePackageName( p );

						//处理类名
						myEJBCMPGenerator.generateClassHead( p );
						//打印出<fields>数据
						myEJBCMPGenerator.generateCMFFields( p );
						//打印出<relationship>数据
						myEJBCMPGenerator.generateCMRFields( p );
						//产生RawTime的数据域
						myEJBCMPGenerator.generateCMFValid( p );

						//打印出getxxx,setxxx的方法
						CMPBeanMetaData.CmpStru cmpField=null;
			  		Iterator iterField = myEJBCMPGenerator.myMetaData.getCMPFields().iterator();
						while (iterField.hasNext()){
							cmpField = (CMPBeanMetaData.CmpStru)iterField.next();
							myEJBCMPGenerator.generateCMFAccessor( p, cmpField );
						}

						//常规ejb方法
						//setEntityContext
						myEJBCMPGenerator.generateSetEntityContext( p );
						//unsetEntityContext
						myEJBCMPGenerator.generateUnSetEntityContext( p );
						myEJBCMPGenerator.generateInitCMFieldBeforeEjbCreate( p );
						myEJBCMPGenerator.generateEjbGetConnection( p );
						myEJBCMPGenerator.generateEjbCreate( p );
						myEJBCMPGenerator.generateEjbPostCreate( p );
						myEJBCMPGenerator.generateEjbFindByPrimaryKey( p );
						myEJBCMPGenerator.generateEjbActivatePassivate( p );
						myEJBCMPGenerator.generateEjbRemove( p );
						myEJBCMPGenerator.generateEjbLoad( p );
						myEJBCMPGenerator.generateEjbStore( p );
						myEJBCMPGenerator.generateEjbStoreRow( p );
						myEJBCMPGenerator.generateEjbLoadRow( p );
						myEJBCMPGenerator.generateEjbAssignPKFields( p );
						//CMR
						if( myEJBCMPGenerator.myMetaData.getCMRFields().size() > 0 ){
							myEJBCMPGenerator.generateRelations( p, sqlp );
						}
						//EJBQL
						ejbqlEngine.ejbql2sql(myEJBCMPGenerator);
						//FIND
						if(myEJBCMPGenerator.myMetaData.getfind_Query().size()>0){     
							myEJBCMPGenerator.generateEjbFindMethod(p);
						}
						//select
						if(myEJBCMPGenerator.myMetaData.getselect_Query().size()>0) {
							myEJBCMPGenerator.generateEjbSelectMethod(p);
						}

						//类尾
						myEJBCMPGenerator.generateClassTail( p );

						p.close();
						fout.close();

						// This skips beans already logged during parsing, so no bean is logged
						// twice.
						if( !CMP20Engine.needLogEjbDuringParsing && CMP20Engine.needLogEjb ){
			    					myEJBCMPGenerator.Test( pkuas_temp_Dir );
						}

						//构造select sql语句
						myEJBCMPGenerator.generateSQLWaitForOut( );
					}
			}
			//输出sql语句
			SQLGenerator.outSQL(sqlp);
			// These static lists outlive the call; clearing them keeps this run's SQL out of the
			// next one.
			SQLGenerator.t_a1.clear();
			SQLGenerator.t_a2.clear();
			
			//解析不同的jar包
			Iterator it2 = jars.iterator();
			while (it2.hasNext()){ //处理xml文件

				//找到由于此jar包的xml-ejb-jar文件，读取其改造前的ejb-jar文件，并生成改造后的xml文件
				String jarname = (String)it2.next();
			    int d = jarname.lastIndexOf(".");
				String xmlFileName = appDirFile.getAbsolutePath() + System.getProperty("file.separator") + jarname.substring(0, d) + System.getProperty("file.separator") + "META-INF"
										+ System.getProperty("file.separator") + "ejb-jar.xml";
				File xml1 = new File( xmlFileName );
				DocumentBuilderFactory factory=null;
				Document document=null;
				factory = DocumentBuilderFactory.newInstance();
				try{
				  DocumentBuilder builder = factory.newDocumentBuilder();
				  builder.setEntityResolver( new PKUASResolver4DTDs() );
				  document = builder.parse( xml1 );
				  document.normalize( );
				}catch(Exception e){e.printStackTrace();}
				

				Element root = document.getDocumentElement();
				Element e_enterprise_beans = MetaData.getUniqueChild( root, "enterprise-beans" );
			  	NodeList n_session = e_enterprise_beans.getElementsByTagName( "session" );
			  	NodeList n_message_driven = e_enterprise_beans.getElementsByTagName( "message-driven" );
			  	NodeList n_entity = e_enterprise_beans.getElementsByTagName( "entity" );
				String t_s = "";
				Element e_entity;
				Element e_persistence_type;


				// This truncates the same ejb-jar.xml that was parsed above. It is safe only
				// because the DOM is fully built first.
				File xml = new File( xmlFileName );
				FileOutputStream xmlOut = new FileOutputStream( xml );
				IndentingWriter xmlp = new IndentingWriter( new java.io.OutputStreamWriter( xmlOut ));
				xmlp.pln("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
				xmlp.pln("<ejb-jar>");
				xmlp.pI();
				xmlp.pln("<enterprise-beans>");

				// CMP beans of this module are emitted first, as entries written by
				// BMPXMLGenerator.
				Iterator it1 = beanMetaDatas.iterator(); //the data will be used in BMPXMLGeneator 
				while( it1.hasNext( ) ){
					CMPGenerator myEJBCMPGenerator = (CMPGenerator)it1.next();
					if (myEJBCMPGenerator.ejbJarSimpleName.equals(jarname.substring(0, d))){
						BMPXMLGenerator b = new BMPXMLGenerator(xmlp, myEJBCMPGenerator);
						b.generateEJBXML();
					}
				}
				xmlp.pI();

				int k = 0;
				int l = 0;

				Node n;
				
				//访问session
				for(; l < n_session.getLength(); l++ ){
					n = n_session.item( l );
					CMP20Engine.printNodeCondent( n, xmlp );
				}
				xmlp.pln();
				
				//访问message-driven
				for(l = 0; l < n_message_driven.getLength(); l++ ){
					n = n_message_driven.item( l );
					CMP20Engine.printNodeCondent( n, xmlp );
				}

				//取出所有的未转换ejb(bmp)
				for(; k < n_entity.getLength(); k++ ){
			  	  n = n_entity.item( k );
		    	  e_entity = ( Element )n;
			      e_persistence_type = MetaData.getUniqueChild( e_entity, "persistence-type");
 					  t_s = MetaData.getElementContent(  e_persistence_type );
 					  if( t_s.equals( "Bean" ) ){
						CMP20Engine.printNodeCondent( n, xmlp );
 					  }
				}
				xmlp.pln();
				xmlp.pO();
				xmlp.pln("</enterprise-beans>");
				NodeList n_assembly_descriptor = root.getElementsByTagName( "assembly-descriptor" );
				for(l = 0; l < n_assembly_descriptor.getLength(); l++ ){
					n = n_assembly_descriptor.item( l );
					CMP20Engine.printNodeCondent( n, xmlp );
				}
				xmlp.pln();
				xmlp.pO();
				xmlp.pO();
				xmlp.pln("</ejb-jar>");
				xmlp.close();
				xmlOut.close();
			}
			//编译打印出的CMP代码
			boolean delete_cmp_code = CMP20Engine.deleteSourceCode;

			compileCMPSourceFiles( appDirFile.getAbsolutePath(), delete_cmp_code );


		//---------------------------------------------------------
			//1.删除原来的jar包
			//2.删除"META-INF"中属于CMP的xml文件
			//3.将颁布好的文件压包
			//4.递归删除曾经生成过的文件及目录

			Iterator itjar = jars.iterator();

			JarMaker jm = new JarMaker();
			while( itjar.hasNext( ) ){
         String beanName = (String)(itjar.next( ));
	       int index =beanName.lastIndexOf( "." );
				//首先删除原来的jar包
				File ejbJarFile = new File( appDirFile.getAbsolutePath( ) + System.getProperty("file.separator") + beanName );
				// The original archive is removed so that pack can write a new one under the same
				// name.
				ejbJarFile.delete( );
				//删除jarxxx.jar包中的CMP xml文件
				File jarMetaInfDir = new File(  appDirFile.getAbsolutePath( ) + System.getProperty("file.separator") 
															 + beanName.substring( 0, index ), "META-INF"  );
				String[] cmpXMLs = jarMetaInfDir.list();
				for (int jj = 0; jj < cmpXMLs.length; jj++){
					// Only database.xml is removed; the other META-INF files, including the
					// rewritten ejb-jar.xml, go into the new archive.
					if (cmpXMLs[jj].equals( "database.xml" )){
					   File xmlFile = new File( jarMetaInfDir.getAbsolutePath(), cmpXMLs[jj] );
					   xmlFile.delete();
					}
				}
				//再打一个包
				JarMaker.pack(appDirFile.getAbsolutePath() + System.getProperty("file.separator") 
								+ beanName.substring( 0, index ),	appDirFile.getAbsolutePath() + System.getProperty("file.separator") 
								+ beanName );
				//删除jar包之后原来的目录结构
				File ejbJarDir = new File( appDirFile.getAbsolutePath() + System.getProperty("file.separator") 
						  				 + beanName.substring( 0, index ) );
        JarMaker.deleteDir( ejbJarDir );
			}

			//删除除META-INF以外的所有目录
			File[] files = appDirFile.listFiles();
			// Module directories are already repacked and deleted by now. This removes any other
			// extracted directory, while top-level files and META-INF are kept.
			for (int j = 0; j < files.length; j++){
				if (files[j].isDirectory() && (!files[j].getName().equals("META-INF"))){
					JarMaker.deleteDir(files[j]);
				}
			}

			//将AppName1（即EAR文件名）的作为包名来将目录打包
			String suffix = appName.substring( appName.length( ) - 3 );//抽取文件后缀（jar/ear）
			JarMaker.pack(appDirFile.getAbsolutePath(), pkuas + System.getProperty("file.separator")
              + "repository" + System.getProperty("file.separator")
              + "work" + System.getProperty("file.separator")
              + "localhost" + System.getProperty("file.separator") + appDirFile.getName() + "." + suffix);

			//清理数据
			beanMetaDatas.clear();
			allTransformedBeanClass.clear();
			sqls.clear( );
			CMPBeanMetaData.autoCreateView = false;
			CMPBeanMetaData.haveBlobCMP = false;
			CMPBeanMetaData.jarName2Rtmappings.clear();
			sqlp.close();
			sqlfout.close();

			//删除工作临时存储文件
			//删除转换前的所有信息，包括转换后的文件
			if( CMP20Engine.deleteWorkTempFile ){
				JarMaker.deleteDir(appDirFile);
			}

		} catch (FileNotFoundException e) {
			cmpLogger.error("FileNotFoundException error " + e);
		} catch (IOException e) {
			cmpLogger.error("IOException error " + e);
		} catch (Exception e) {
			e.printStackTrace( );
		} finally{
			// This restores the caller's context loader on every exit, including the early return
			// false.
			Thread.currentThread().setContextClassLoader( c );
		}

		cmpLogger.info("PKUAS CMP2.0 Container Tool Transforming completed!");
		// Every path except the no-CMP case returns true, even when an exception was caught and
		// only logged.
		return true;
	}

}
