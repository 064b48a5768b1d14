/*
 * Reads two system properties once, at class initialization, into public statics; AcceptorImpl
 * passes COMMUNICATION_MODE with every request dispatcher it asks for.
 */
package pku.as.communication.iiop;

public class CommProperties 
{
	public static int COMMUNICATION_MODE = 0;
	/*
	 * 0 -- IIOP
	 * 1 -- HTTP
	 */
	public static boolean CLOSEMODE = false; 
	// for HTTP, the closemode is false: client close, the closemode is true: server close		
	static
	{
		String p_communicationModel = System.getProperty("communication.iiop.communicationmode"); 
		// Case-insensitive match: HTTP gives 1, while a missing value, IIOP or any other value
		// gives 0.
		if(p_communicationModel == null)
		{
			COMMUNICATION_MODE = 0;		
		}
		else if(p_communicationModel.compareToIgnoreCase("IIOP") == 0)
		{
			COMMUNICATION_MODE = 0;
		}
		else if(p_communicationModel.compareToIgnoreCase("HTTP") == 0)
		{
			COMMUNICATION_MODE = 1;
		}
		else
		{
			COMMUNICATION_MODE = 0;	
		}
	
		
		String p_closeMode = System.getProperty("communication.http.closemode");
		// Only SERVER, in any case, sets true; a missing value, CLIENT or anything else leaves
		// false.
		if(p_closeMode == null)
		{
			CLOSEMODE = false;	
		}
		else if(p_closeMode.compareToIgnoreCase("CLIENT") == 0)
		{
			CLOSEMODE = false;
		}
		else if(p_closeMode.compareToIgnoreCase("SERVER") == 0)
		{
			CLOSEMODE = true;
		}
		else
		{
			CLOSEMODE = false;	
		}	
	}
}
