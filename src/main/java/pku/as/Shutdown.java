package pku.as;

import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;

public class Shutdown
{

    private static final String command=
       "/InvokeAction/"+
       "/DefaultDomain%3Atype%3DShutdown/"+
       "action=shutdown?action=shutdown";

    public static void main(String argv[])
    {
        String host = "localhost";
        String port = "8082";
        // A port is taken only when exactly two arguments are given; with three or more, only the
        // host is used.
        if(argv.length >= 1)
        {
            host = argv[0];
        }
        if(argv.length == 2)
        {
            port = argv[1];
        }
        try
        {
            URL url  = new URL("http://"+host+":"+port+command);
            // Fetching the URL sends the shutdown request, logged in as the system properties
            // pkuas.jmx.user and pkuas.jmx.password; every failure is ignored and nothing is printed.
            URLConnection con = url.openConnection();
            con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (System.getProperty("pkuas.jmx.user") + ":" + System.getProperty("pkuas.jmx.password")).getBytes("UTF-8")));
            con.getContent();
        } catch(Exception ex) {
        }

    }
}
