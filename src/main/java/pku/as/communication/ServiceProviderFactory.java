/*
 * Lazily builds one shared table from protocol id to service provider (IIOP, JRMP, local and IIOP
 * over SSL) and answers lookups from it. getServiceProvider is synchronized, so concurrent first
 * lookups fill the table only once.
 */
package pku.as.communication;

import java.util.Hashtable;

import pku.as.communication.iiop.IIOPSSLServiceProvider;
import pku.as.communication.iiop.IIOPServiceProvider;
import pku.as.communication.jrmp.JRMPServiceProvider;
import pku.as.communication.local.LocalServiceProvider;

public class ServiceProviderFactory {

     static Hashtable availableSP = null;

     static void init() throws CommException{
         if ( availableSP != null )
             return;
         try {
             availableSP = new Hashtable();
             availableSP.put( ProtocolMetaData.IIOP_ID, new IIOPServiceProvider() );
             availableSP.put( ProtocolMetaData.JRMP_ID, new JRMPServiceProvider() );
             availableSP.put( ProtocolMetaData.LOCAL_ID, new LocalServiceProvider() );
             availableSP.put( ProtocolMetaData.IIOP_SSL_ID, new IIOPSSLServiceProvider() );
         }
		catch (Exception e)
		{
			throw new CommException(e);
		}        
     }
    
    public  synchronized static ServiceProvider getServiceProvider(String sp_id) throws CommException{
             if ( availableSP == null )   init();
             // Returns null for an id not in the table, and Hashtable.get throws
             // NullPointerException for a null id.
             return ( ServiceProvider )availableSP.get( sp_id );
    }           
}
