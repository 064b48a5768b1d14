/*
 * Stream endpoint whose accept yields a further Transport per connection, each offering input and
 * output streams and close.
 */
package pku.as.communication;

import java.io.InputStream;
import java.io.OutputStream;

public interface Transport
{
    public Transport accept()
        throws Exception;
    
    public InputStream getInputStream()
        throws CommException;

    public OutputStream getOutputStream()
        throws CommException;

    public void close()
        throws CommException;
}
