/*
 * Static helpers for bean generation: type-name conversions, two lookup tables from Java class
 * names to primitive names and to `java.sql.Types` constant text, value producers driven by a
 * shared Random or the clock, serialization of any object to and from binary columns, and a
 * recursive copy of a DOM element as XML text. main scans input/transform for .jar and .ear files
 * and passes each to work. work fills the shared tables on first use, then delegates to
 * CMPGenerator.work. getBaseType and typeTransfer read objectMapToBaseType, so they map wrapper
 * names only after work has run once.
 */
package pku.as.cmp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.rmi.MarshalledObject;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sun.rmi.rmic.IndentingWriter;

public class CMP20Engine {
	
	/**
	 * Maps wrapper class names to primitive names, e.g. "java.lang.Long" to "long"; filled by
	 * work.
	 */
	static Hashtable objectMapToBaseType = new  Hashtable();
	/**
	 * Values are the source text of `java.sql.Types` constants, not int codes, e.g.
	 * "java.lang.Short" maps to "java.sql.Types.INTEGER".
	 */
	static Hashtable objectTpyeMapToSQLType = new  Hashtable();
	static Random randomer = new Random();
	static boolean deleteSourceCode = false;
	static boolean needLogEjb = false;
	static boolean needLogEjbDuringParsing = false;
	static boolean deleteWorkTempFile = false;
	
	/**
	 * Text must be non-empty, because substring(0,1) throws on an empty string; "account" gives
	 * "Account".
	 */
	public static String upperFirstLetter(String text) {
		
		return text.substring(0,1).toUpperCase() + text.substring(1);
		
	}
	
	/**
	 * A dotted name keeps the part after the last dot ("java.lang.Integer" gives "Integer"); a
	 * name without a dot is capitalized ("int" gives "Int").
	 */
	public static String typeTransfer2(String text) {
		int index = text.lastIndexOf('.');
		
		if(index !=-1) {
			return text.substring(index+1);
		}else {
			return text.substring(0,1).toUpperCase() + text.substring(1);
		}
		
	}
	
	/**
	 * Wrapper types with a primitive counterpart go through that primitive: "java.lang.Integer"
	 * gives "int", then "Int". Names with no mapping use their own text: "java.sql.Timestamp"
	 * gives "Timestamp", and "long" gives "Long".
	 */
	public static String typeTransfer(String text) {
		String baseType = getBaseType(text);
		
		if(baseType == null) {
		
			int index = text.lastIndexOf('.');
			
			if(index !=-1) {
				return text.substring(index+1);
			}else {
				return text.substring(0,1).toUpperCase() + text.substring(1);
			}
		}else {
			
			return typeTransfer2(baseType);
			
		}
		
	}
	

	  /**
	   * The input directory is fixed relative to the working directory; listFiles returns null
	   * when transform is not a readable directory, so that directory must exist.
	   */
	  public static void main(String[] args)  {
	  
	    String appDir = "."+System.getProperty("file.separator")+"input";
	    String pkuasDir = "C:"+System.getProperty("file.separator")+"pkuas2004";
	    boolean delete_tempFile = true;
	    boolean needLog = true;
	    
	    File transformDir = new File(appDir, "transform");
	    
	    FilenameFilter filter = new FilenameFilter(){
	        public boolean accept(File dir, String name){
	          return (name.endsWith(".jar") || name.endsWith(".ear"));
	          
	        }
	      };

	      File[] appFiles = transformDir.listFiles(filter);
	      
	      for (int j = 0; j < appFiles.length; j++){
	    	  String ejbEarName = appFiles[j].getName();
	    	  System.out.println();
	    	  System.out.println("*********************************************");
	    	  System.out.println(ejbEarName +" is to be checked.");
	    	  if(work(transformDir.getAbsolutePath(),ejbEarName,pkuasDir)){
	    		  System.out.println();
	    	  	System.out.println(ejbEarName+" is a CMP application.");
	    	  }else {
	    		  System.out.println();
	    	  	System.out.println(ejbEarName+" is not a CMP application.");
	    	  }
	      }
	    
	  }
	  
	  
	  /**
	   * Each table is filled only while empty, so later calls reuse the entries from the first
	   * call.
	   */
	  public static boolean work(String appDir, String appName,String pkuasHome) {
			
			if(objectMapToBaseType.size()== 0) {
				objectMapToBaseType.put("java.lang.Integer","int");
				objectMapToBaseType.put("java.lang.Float","float");
				objectMapToBaseType.put("java.lang.Short","short");
				objectMapToBaseType.put("java.lang.Double","double");
				objectMapToBaseType.put("java.lang.Long","long");
				objectMapToBaseType.put("java.lang.Boolean","boolean");
				objectMapToBaseType.put("java.lang.Byte","byte");
			}
			
			if(objectTpyeMapToSQLType.size()==0) {
				objectTpyeMapToSQLType.put("java.lang.Integer","java.sql.Types.INTEGER");
				objectTpyeMapToSQLType.put("java.lang.Float","java.sql.Types.FLOAT");
				objectTpyeMapToSQLType.put("java.lang.Short","java.sql.Types.INTEGER");
				objectTpyeMapToSQLType.put("java.lang.Double","java.sql.Types.DOUBLE");
				objectTpyeMapToSQLType.put("java.lang.Long","java.sql.Types.BIGINT");
				// Boolean and Byte both map to TINYINT, and Short shares INTEGER with Integer.
				objectTpyeMapToSQLType.put("java.lang.Boolean","java.sql.Types.TINYINT");
				objectTpyeMapToSQLType.put("java.lang.Byte","java.sql.Types.TINYINT");
				
				objectTpyeMapToSQLType.put("java.lang.String","java.sql.Types.VARCHAR");
				objectTpyeMapToSQLType.put("java.lang.Character","java.sql.Types.CHAR");
				objectTpyeMapToSQLType.put("java.math.BigDecimal","java.sql.Types.DECIMAL");
				objectTpyeMapToSQLType.put("java.util.Date","java.sql.Types.DATE");
				objectTpyeMapToSQLType.put("java.sql.Timestamp","java.sql.Types.TIMESTAMP");
				objectTpyeMapToSQLType.put("java.lang.Object","java.sql.Types.BLOB");
				
			}
			
			
		    return CMPGenerator.work(appDir,appName,pkuasHome);
	  }
	  

	  /**
	   * Returns the primitive type name for a wrapper class name,
	   * or null if the type can not be mapped to a primitive type.
	   */
	  public static String getBaseType(String type) {
		  
		  // Primitives, String and the date types return null before the table lookup; other names
		  // go to the table, so "java.lang.Long" gives "long" and "java.math.BigDecimal" gives
		  // null. A null type throws NullPointerException, which is caught, printed, and leads to
		  // a null return.
		  try {
			  if( type.equals("java.lang.String")
			       || type.equals("java.sql.Timestamp")
			   	   ||type.equals("java.util.Date")
			   	   ||type.equals("Date")
			   	   ||type.equals("String")
			   ||type.equals("java.sql.Date")
			   ||type.equals("int")
			     ||type.equals("short")
			   	||type.equals("long")
			   	||type.equals("double")
			   	||type.equals("float")
			   	||type.equals("boolean")
			   	||type.equals("char")
			  ) {
				  return null;
			  }
			  
			  String baseType = (String)objectMapToBaseType.get(type);
			  if(baseType == null) {
				  return null;
			  }else {
				  return baseType;
			  }
			  
		  }catch(Exception e) {
			  e.printStackTrace();
		  }
		  
		  return null;
	  } 
	  
	  /**
	   * "cmp_" plus Date.toString(), which has one-second resolution, so calls within the same
	   * second return equal strings.
	   */
	  public static String getStringValue()
	  {
		  String t_s="cmp_";
	      Date d=new Date();
	      return t_s+(d.toString()); 
	  }
	  
	  /**
	   * Any int, including negatives, from the shared Random.
	   */
	  public static int getintValue() {
		  return randomer.nextInt();
	  }
	  
	  public static java.lang.Integer getIntegerValue() {
		  return new java.lang.Integer(randomer.nextInt());
	  }
	  
	  public static float getfloatValue() {
		  Date d=new Date();
		  return d.getTime();
	  }
	  
	  public static java.lang.Float  getFloatValue() {
		  Date d=new Date();
		  // The (int) cast keeps only the low 32 bits of the millisecond count, so the result can
		  // be negative.
		  return new java.lang.Float((int)d.getTime());
	  }
	  
	  public static double  getdoubleValue() {
		  Date d=new Date();
		  return d.getTime();
	  }
	  
	  public static java.lang.Double  getDoubleValue() {
		  Date d=new Date();
		  return new java.lang.Double(d.getTime());
	  }
	  /**
	   * Keeps the low 16 bits of a random int.
	   */
	  public static short getshortValue() {
		  return (short)(randomer.nextInt());
	  }
	  
	  public static java.lang.Short  getShortValue() {
		  return new java.lang.Short((short)randomer.nextInt());
	  }
	  
	  /**
	   * Current time in milliseconds since the epoch.
	   */
	  public static long getlongValue() {
		  Date d=new Date();
		  return d.getTime();
	  }
	  
	  public static java.lang.Long  getLongValue() {
		  Date d=new Date();
		  return new java.lang.Long(d.getTime());
	  }
	  
	  public static java.util.Date getUtilDateValue() {
		  return new Date();
	  }
	  
	  public static java.sql.Date getSqlDateValue() {
		  return new java.sql.Date(new Date().getTime());
	  }
	  
	  /**
	   * Built from the millisecond count converted to double.
	   */
	  public static java.math.BigDecimal getBigDecimalValue() {
		  return new BigDecimal((double)(new Date().getTime()));
	  }
	  
	  /**
	   * Stores the value wrapped in a MarshalledObject and serialized; getBlobResultObject
	   * reverses this, so both sides must keep the same wrapping. A null value is bound as SQL
	   * NULL through the same binary binding.
	   */
	  public static void setBlobParameter(PreparedStatement stmt,int idx,int jdbcType,Object value) throws Exception{
		  
		  if(value == null) {
			  stmt.setBinaryStream(idx,null,0);
			  return;
		  }
		  
		  byte[] bytes = null;
		  ByteArrayOutputStream baos = new ByteArrayOutputStream();
		  ObjectOutputStream oos = new ObjectOutputStream(baos);
		  // The MarshalledObject constructor serializes the value at once, so the value and
		  // everything it references must be Serializable.
		  oos.writeObject(new MarshalledObject(value));
		  bytes = baos.toByteArray();
		  oos.close();
		  
		  ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		  // The stream is bound with the exact byte count of the serialized form.
		  stmt.setBinaryStream(idx,bais,bytes.length);
		  bais.close();
		  return ;
		  
	  }
	  
	  /**
	   * Drivers may return a binary column as byte[] or as Blob. Any other result, including SQL
	   * NULL, yields null. Blob positions start at 1, and the length is cast to int.
	   */
	  public static Object getBlobResultObject(ResultSet rs,int idx)throws Exception{
		  Object result = rs.getObject(idx);
		  byte[] bytes = null;
		  
		  if(result instanceof byte[]) {
			  bytes = (byte[]) result;
		  }else if(result instanceof Blob) {
			  Blob blob = (Blob) result;
			  bytes = blob.getBytes(1l,(int)blob.length());
		  }
		  
		  if(bytes == null) {
			  return null;
		  }else {
			  ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			  ObjectInputStream ois = new ObjectInputStream(bais);
			  
			  // Undoes the MarshalledObject wrapping done in setBlobParameter and returns the
			  // deserialized value.
			  result = ((MarshalledObject)ois.readObject()).get();
			  ois.close();
		  }
		  return result;
	  }
	  
	  /**
	   * Same decoding as the index form, but the column is located by name.
	   */
	  public static Object getBlobResultObject(ResultSet rs,String column)throws Exception{
		  Object result = rs.getObject(column);
		  byte[] bytes = null;
		  
		  if(result instanceof byte[]) {
			  bytes = (byte[]) result;
		  }else if(result instanceof Blob) {
			  Blob blob = (Blob) result;
			  bytes = blob.getBytes(1l,(int)blob.length());
		  }
		  
		  if(bytes == null) {
			  return null;
		  }else {
			  ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			  ObjectInputStream ois = new ObjectInputStream(bais);
			  
			  result = ((MarshalledObject)ois.readObject()).get();
			  ois.close();
		  }
		  return result;
	  }
	  
	  /**
	   * The node must be an Element because of the cast. Only element children are collected, so
	   * text and comments are dropped wherever an element has element children; for example
	   * `<a><b>x</b></a>` is written as `<a>`, an indented `<b>x</b>`, then `</a>`.
	   */
	  public static void printNodeCondent(Node node,IndentingWriter writer)throws Exception {
		    	
		    	Element ee = (Element)node;
		    	NodeList all = ee.getChildNodes();
		    	ArrayList al = new ArrayList();
		    	
		    	for(int i=0;i<all.getLength();i++) {
		    		Node ff = all.item(i);
		    		
		    		if(ff.getNodeType() ==Node.ELEMENT_NODE) {
		    			al.add(ff);
		    		}
		    	}
		    	
		    	// A leaf is written on one line with its content, or as an empty open and close
		    	// pair when getElementContent returns null.
		    	if(al.size() ==0) {
		    		Element e = (Element)node;
		    		String t_s = e.getNodeName();
		    		String value = MetaData.getElementContent(e);
		    		if(value!=null)
		    		   writer.pln("<"+t_s+">"+value+"</"+t_s+">");
		    		else {
		    		   writer.pln("<"+t_s+">"+"</"+t_s+">");
		    		}
		    		
		    	}else {
		    		String t_s = ee.getNodeName();
		    		writer.pln("<"+t_s+">");
		    		
		    		Iterator it = al.iterator();
		    		while(it.hasNext()) {
		    			Node childNode = (Node)it.next();
		    			// Each child is written one level deeper, and pO restores the level before
		    			// the closing tag.
		    			writer.pI();
		    			printNodeCondent(childNode,writer);
		    			writer.pO();
		    		}
		    		
		    		writer.pln("</"+t_s+">");
		    		
		    	}
		    	
		    }

	  /**
	   * Names longer than five characters after trimming become the first five, an underscore and
	   * the last character, so "administrator" becomes "admin_r". Shorter names are only trimmed,
	   * and a null name throws.
	   */
	  public static String processRoleName(String roleName) {
		  String s = roleName.trim();
		  
		  if(s.length() > 5) {
			  s = s.substring(0,5)+"_"+s.substring(s.length()-1);
		  }
		  
		  return s;
		  
	  }
}
