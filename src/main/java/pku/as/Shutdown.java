package pku.as;

import java.net.URL;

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
            // Fetching the URL sends the shutdown request; every failure is ignored and nothing is
            // printed.
            url.getContent();
        } catch(Exception ex) {
        }

    }
}
