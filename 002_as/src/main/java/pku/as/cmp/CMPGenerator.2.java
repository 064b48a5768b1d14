package pku.as.cmp;

import java.io.IOException;
import java.util.Iterator;
import pku.as.metadata.DeploymentException;

import sun.rmi.rmic.IndentingWriter;

/**
 * Writes Java source for the generated _CMP class of one CMP bean, driven by myMetaData.
 */
public class CMPGenerator
{
   CMPBeanMetaData myMetaData; 
   
   private void generateCMRFields(IndentingWriter writer) throws IOException, DeploymentException
   {
     // Writes one field per cmr relationship into the generated xxx_CMP.java file:
     //   private xxxClass xxx = new xxxClass(this);   for a "Many" target
     //   private TargetLocal xxx = null;              for a "One" target
     // A relationship of the bean to itself is only written when it needs a cmr field.
     
       writer.pln();
       writer.pI();
       writer.pln("//follow is cmr fields:");
       //all relationships--write
       Iterator iterAllField = myMetaData.getCMRFields().iterator();
       while( iterAllField.hasNext() )
       {
    	   CMPBeanMetaData.CmrStru relation = (CMPBeanMetaData.CmrStru)iterAllField.next();  
    	   //the structure of relation : <targetEJB_name, targetMultiple, name(like : cmp_aGroup) >
               if( relation.targetMultiple.equals("Many") )
               {
                    //normal one-to-multiple                  
                    if( ! myMetaData.getEjbName().equals( relation.targetEJB_name ) )
                    {
                       //outter relation
                       writer.pln("private " +relation.name +"Class "+relation.name+" = new "+relation.name+"Class(this);");
                    }
                    else
                    { 
                      //inner relation(many-to-many)
                      if(! relation.notNeedCmr)
                      {
                    	 writer.pln("private " +relation.name +"Class "+relation.name+" = new "+relation.name+"Class(this);");
                      }
                    }
  
               }        
               // "Many" and "One" are tested separately, so any other targetMultiple value writes
               // no field.
               if( relation.targetMultiple.equals("One") )
               {
               	   // A "One" target must have a generator registered under its ejb name, because
               	   // the field type is that bean's local class. An unknown name fails deployment.
               	   CMPGenerator targetCMPG = CMPGenerator.getCMPBeanDataByBeanName( relation.targetEJB_name );
               	   if( targetCMPG == null )
               	   	  throw new DeploymentException ("No CMPBeanMetaData for this ejb name: "+ relation.targetEJB_name);
               	   
                    //normal one-to-one
                    if( ! myMetaData.getEjbName().equals( relation.targetEJB_name ) )
                    {   //outter relation
                       writer.pln("private " +  targetCMPG.myMetaData.getLocalClass() +" "+relation.name+" = null;");
                    }
                    else
                    { 
                      if(!relation.notNeedCmr)
                      {
                       //inner relation(self to self)
                       //for B one-to-one B(id2)
                       writer.pln("private " +  targetCMPG.myMetaData.getLocalClass() +" "+relation.name+" = null;");                     
                      }
                    }                		  
               }  
       }

          writer.pO();    
          writer.pln();       
          writer.pln();
   }
   
   
   private void generateClassTail(IndentingWriter writer) throws IOException
   {
         writer.pln();   	       
     	 // Closes the generated class. The comment names the bean class, e.g. "}//for EJB class
     	 // Foo_CMP".
     	 writer.pln("}//for EJB class "+ myMetaData.getEjbClass() + "_CMP");
   }


   
   /**
    * Writes isPKValid(), which is true only when every PK field has been set.
    */
   private void generateCMFValid( IndentingWriter writer) throws IOException
   {
       writer.pln("public boolean isPKValid()");
       writer.pln("{");
       writer.pI();
       writer.p("return  (");
       Iterator iterKeyField = myMetaData.getKeyFields().iterator();
       while( iterKeyField.hasNext() )
       {        
         CMPBeanMetaData.KeyStru field = (CMPBeanMetaData.KeyStru)iterKeyField.next(); 

         // With an auto PK, isPKValid tests only cmp_bPkValid, which init sets to false.
         if( myMetaData.isAutoPK )
         {   
            writer.p("this.cmp_bPkValid");
         }
         else
         {
           // Example: key fields id and code give "return  ( (cmp_pk_bId) &&  (cmp_pk_bCode) );".
           writer.p(" (cmp_pk_b"+CMP20Engine.upperFirstLetter(field.name)+")");
           // "&&" goes only between terms, never after the last.
           if( iterKeyField.hasNext() )
             writer.p(" && ");
         }

       }
       writer.p(" );");
       writer.pln();     
       
       writer.pO();
       writer.pln("}");
     
  
   }
    
   /**
    * Writes the get and set methods of one cmp field into the generated class.
    */
   private void generateCMFAccessor(IndentingWriter writer, CMPBeanMetaData.CmpStru cmpField) throws IOException
   {
       
    
    
     String cType = cmpField.type;  //cmp field type.

       writer.pln();
       writer.pln("//cmp-fields accessor methods:");  
       // Field "price" gives getPrice(). The first letter is upper-cased and the rest is kept as
       // is.
       writer.plnI("public "+ cType +" get"+cmpField.name.substring(0,1).toUpperCase()+cmpField.name.substring(1)+"(){");
        
       writer.pln("try{");
       writer.pI();
       writer.pln("if( this.cmp_isInserted )");
       writer.pI();
              
      //***  get  ****//
       CMPBeanMetaData.KeyStru ks = getKeyStruByFieldName(cmpField.name); 
       if( ks == null )
       {                 
                 // Example: field "price" tests cmpTagForPrice.
                 writer.pln("if(!cmpTagFor"+CMP20Engine.upperFirstLetter(cmpField.name)+")");
                 writer.pln("{");
                 writer.pI();
                 writer.pln("loadRow();");
                 writer.pln("cmpTagFor"+CMP20Engine.upperFirstLetter(cmpField.name)+" = true;");
                 writer.pO();
                 writer.pln("}");
                 writer.pln("else"); 
                 writer.pI();
              
                 // char and Character fields are held as a String in the generated class, so the
                 // getter returns its first character.
                 if( cmpField.type.equals("java.lang.Character") )
                 {
                   writer.pln("return new Character(this."+cmpField.name+".charAt(0));");
                 }
                 else if( cmpField.type.equals("char") )
                 {
                   writer.pln("return this."+cmpField.name+".charAt(0);");
                 }
                 else
                   writer.pln("return this."+cmpField.name+";");
                   
                  
                 writer.pO();             
       }
       else
       {  
           if( cmpField.type.equals("java.lang.Character") )
                 {
                     writer.pln("return new Character(this."+cmpField.name+".charAt(0));");
                 }
                 else if( cmpField.type.equals("char") )
                 {
                     writer.pln("return this."+cmpField.name+".charAt(0);");
                 }
                 else
                     writer.pln("return this."+cmpField.name+";");   
       }
       
       writer.pO();       
       
       writer.pln("else");
       writer.pI(); 	
       // A getter called before the bean is inserted throws here. The generated catch(Exception)
       // prints it and falls through to the trailing return.
       writer.pln("throw new IllegalStateException(\"PK is invalid now\");");
       writer.pO();
       writer.pO();   
       
       writer.pln("}catch(Exception ex)"); 	
              writer.pln("{");
                     writer.pln(" ex.printStackTrace();");
              writer.pln("}");
    
                 // This trailing return is reached after the first load (the branch that calls
                 // loadRow has no return) and after any caught exception, including the "PK is
                 // invalid now" one.
                 if( cmpField.type.equals("java.lang.Character") )
                 {
                     writer.pln("return new Character(this."+cmpField.name+".charAt(0));");
                 }
                 else if( cmpField.type.equals("char") )
                 {
                     writer.pln("return this."+cmpField.name+".charAt(0);");
                 }
                 else
                     writer.pln("return this."+cmpField.name+";");  
                     
       writer.pO(); 
       writer.pln("}");       
    
                     
       writer.pln() ;
       writer.plnI("public void set"+cmpField.name.substring(0,1).toUpperCase()+cmpField.name.substring(1)+"("+cType+" "+cmpField.name+"){");
       writer.pln("try{");
       writer.pI();


       //*** set ****//
       ks = getKeyStruByFieldName(cmpField.name);
       // A PK field may be set only once per instance: the first call sets its cmp_pk_b flag, and
       // any later call throws IllegalStateException. The generated setter catches only
       // SQLException, so that exception reaches the caller.
       if( ks != null )
       {               
         
         writer.pln("if(!cmp_pk_b"+CMP20Engine.upperFirstLetter(ks.name)+")");
         writer.pI();
         writer.pln("cmp_pk_b"+CMP20Engine.upperFirstLetter(ks.name)+" = true;");                  
         writer.pO();  
         writer.pln("else");
         writer.pI();         
         writer.pln("throw new IllegalStateException(\"can't redefine PK field.\");");
         writer.pO();

       }               
      
         // Both Date types are stored as a new java.sql.Date built from getTime(), and null stays
         // null.
         if( cmpField.type.equals("java.util.Date") || cmpField.type.equals("java.sql.Date") )
         {
             writer.pln("if("+cmpField.name+"!=null)");
             writer.pI();
             writer.pln("this."+cmpField.name+" = new java.sql.Date("+cmpField.name+".getTime());");
             writer.pO(); 
             writer.pln("else");
             writer.pI();
             writer.pln("this."+cmpField.name+" = null;");
             writer.pO();
           
         }
         else
         {
            if( cmpField.type.equals("java.lang.Character") )
            {
              writer.pln("this."+cmpField.name+" = "+cmpField.name+".toString();");
            }
            else if( cmpField.type.equals("char") )
            {
              writer.pln("this."+cmpField.name+" = (new Character("+cmpField.name+")).toString();");
            }
            else
	            writer.pln("this."+cmpField.name+" = "+cmpField.name+";");	            
         }//end else
         

        // Once the bean is inserted, every set writes the row at once through storeRow(). Before
        // that, the value is only held.
        writer.pln("if( this.cmp_isInserted )");
        writer.pI();
        writer.pln("storeRow();");
        writer.pO();
        // Only non-PK fields have a cmpTagFor flag. Marking it true lets the next get skip
        // loadRow().
        if( ks == null )
          writer.pln("cmpTagFor"+CMP20Engine.upperFirstLetter(cmpField.name)+" = true;");            
       
        writer.pO();
       
	      writer.pln("}catch(SQLException ex)"); 	 
	      writer.pln("{");
	         writer.pln(" ex.printStackTrace();");
	      writer.pln("}");

       
       writer.pO();
       writer.pln("}");
       writer.pln();           
       
       //end of cmp field set methods.

       writer.pO();
   }

   /**
    * Resets the generated bean before ejbCreate. Non-PK fields get placeholders (-1, "", false,
    * null), and PK fields get values from the CMP20Engine getters.
    */
   private void generateInitCMFieldBeforeEjbCreate(IndentingWriter writer) throws Exception
   {
  
     writer.pln();
     writer.plnI("public void cmp_InitCMFieldBeforeEjbCreate(){");
     writer.plnI("try{");   
     writer.pln("//follow is cmp fields and it's state tags(for pk fields) :");
     
     // A new instance is not yet inserted, so getters throw and setters skip storeRow() until it
     // is.
     writer.pln("cmp_isInserted = false;");//the bean is not inserted yet.
     writer.pln();


     // With an auto PK, the key lives in "pk" plus the ejb name, e.g. ejb "order" gives "pkOrder =
     // CMP20Engine.getintValue();". Validity then rests on cmp_bPkValid alone.
     if( myMetaData.isAutoPK )
     {   
      		String s = CMP20Engine.upperFirstLetter( myMetaData.getEjbName() );
        	writer.pln("pk"+s+" = CMP20Engine.getintValue();");
        	writer.pln("cmp_bPkValid = false;");
        	writer.pln();
     }              
     Iterator iterAllField = myMetaData.getCMPFields().iterator();
     while( iterAllField.hasNext() )
     {
       CMPBeanMetaData.CmpStru field = (CMPBeanMetaData.CmpStru)iterAllField.next();
  
       if( getKeyStruByFieldName(field.name) == null )
       {
         // Each non-PK tag starts false, so the first get after insert loads the row.
         writer.pln("cmpTagFor"+CMP20Engine.upperFirstLetter(field.name) +" = false; "+"//only for Non-PK field to check state.");  
       } 

       if( field.type.equals("java.util.Date") || field.type.equals("java.sql.Date") )
       {
          writer.pln(field.name+ " = null;");
       }       
       else
       {
         // Date types were handled above, and char and Character write their own "name = " below,
         // because they are held as a String.
         if( !field.type.equals("java.lang.Character")  &&  ! field.type.equals("char") )
         {
           // Example: a non-PK int field "count" becomes "count = -1;".
           writer.p( field.name+" = ");
         }
         
         if( field.type.equals( "java.sql.Timestamp") )
       	     writer.p("new java.sql.Timestamp(new java.util.Date().getTime());");
         
         if( field.type.equals("java.lang.String")  )
         {
         	if( getKeyStruByFieldName(field.name) == null )
            	writer.p("\"\";");
            else
            	writer.p("CMP20Engine.getStringValue();");
         }
         if(field.type.equals("byte"))
            writer.p("0;");
         if(field.type.equals("java.lang.Byte"))
            writer.p("new java.lang.Byte((byte)0);");
            
         if(field.type.equals("java.math.BigDecimal"))
         {
         	if( getKeyStruByFieldName(field.name) == null )
            	writer.p("new java.math.BigDecimal((double)-1);");
            else
            	writer.p("CMP20Engine.getBigDecimalValue();");
         }  
         if(field.type.equals("int"))
         {
         	if( getKeyStruByFieldName(field.name) == null )
            	writer.p("-1;");
            else
            	writer.p("CMP20Engine.getintValue();");
         }
            
         if(field.type.equals("java.lang.Integer"))
         {
         	if( getKeyStruByFieldName(field.name) == null )
            	writer.p("new java.lang.Integer(-1);");
            else
            	writer.p("CMP20Engine.getIntegerValue();");
         }
         if(field.type.equals("float"))
         {
         	if( getKeyStruByFieldName(field.name)== null )
            	writer.p("(float)-1.0;");
            else
            	writer.p("CMP20Engine.getfloatValue();");
         }  
         if(field.type.equals("java.lang.Float"))
         {
         	if( getKeyStruByFieldName(field.name)== null )
            	writer.p("new java.lang.Float(-1.0);");
            else
            	writer.p("CMP20Engine.getFloatValue();");
         }  
         if(field.type.equals("double")  )
         {
         	if( getKeyStruByFieldName(field.name)== null )
            	writer.p("(double)-1.00;");
            else
            	writer.p("CMP20Engine.getdoubleValue();");
         } 
         if(field.type.equals("java.lang.Double")  )
         {
         	if( getKeyStruByFieldName(field.name)== null )
            	writer.p("new java.lang.Double(-1.00);");
            else
            	writer.p("CMP20Engine.getDoubleValue();");
         }
         if(field.type.equals("short")  )
         {
            if( getKeyStruByFieldName(field.name)== null )
            	writer.p("-1;");
            else
            	writer.p("CMP20Engine.getshortValue();");
         } 
         
         if(field.type.equals("java.lang.Short")  )
         {
         	if( getKeyStruByFieldName(field.name)== null )
            	writer.p("new java.lang.Short((short)-1);");
            else
            	writer.p("CMP20Engine.getSortValue();");
         }      
         if(field.type.equals("long")  )
         {
         	if( getKeyStruByFieldName(field.name)== null )
            	writer.p("-1;");
            else
            	writer.p("CMP20Engine.getlongValue();");
         }
         if(field.type.equals("java.lang.Long")  )
         {
         	if( getKeyStruByFieldName(field.name)== null )
            	writer.p("new java.lang.Long(-1);");
            else
            	writer.p("CMP20Engine.getLongValue();");
         }
         if(field.type.equals("boolean")  )
            writer.p("false;");
         if(field.type.equals("java.lang.Boolean")  )
            writer.p("new java.lang.Boolean(false);");
         if(field.type.equals("java.lang.Character")  )
         {

         	writer.p( field.name+" = ");
         	
            if( getKeyStruByFieldName(field.name)== null )
         		writer.p("\"\";");
         	else
         		writer.p("CMP20Engine.getStringValue().substring(0,1);");         	
         }
         if(field.type.equals("char")  )
         {
         	writer.p( field.name+" = ");
         	
         	if( getKeyStruByFieldName(field.name)== null )
         		writer.p("\"\";");
         	else
         		writer.p("CMP20Engine.getStringValue().substring(0,1);");         	
         }
         if(field.type.equals("java.lang.Object")  )
         {
            writer.p("null;");
            if( getKeyStruByFieldName(field.name)!= null )
            {
               // An Object field cannot be a key field. Generation stops with DeploymentException
               // even though "null;" is already written.
               throw new DeploymentException("error in ejb "+ myMetaData.getEjbName() + ": java.lang.Object cmp field can not serve as pk field---"+field.name);
            }
         }
         
         // This completes the "name = " prefix written above for a type with inner cmps, e.g.
         // "addr = new pkg.Addr();".
         if( field.hasInnerCmps )
         {
           writer.p("new "+ field.type +"();");
         }
         writer.pln();
       }
 
       
       // Per-field PK flags are written only without an auto PK, and cleared so that each PK
       // setter accepts one assignment.
       if( ! myMetaData.isAutoPK )
       {
          if( getKeyStruByFieldName(field.name)!= null )
          {
            writer.pln("cmp_pk_b"+CMP20Engine.upperFirstLetter(field.name)+" = false;");
            writer.pln();
          }
       }       
       

      
     }
     writer.pO();  

     writer.pln();
     writer.pln();
     writer.pln("}");
     writer.pO();
     writer.pln("catch(Exception e){");
        writer.pln("e.printStackTrace();");
     writer.pln("}");
     writer.pOlnI("}");
     writer.pO();
     writer.pO();          	
     writer.pln()  ;

   }  

 
}
