/*
 * Base skeleton whose unmarshalMethod and marshalReturnValue leave the cspiMsg unchanged.
 */
package pku.as.communication.local;

import pku.as.communication.cspiMsg;

public class BaseLocalSkeleton 
{
    public BaseLocalSkeleton()
    {
    }

    public void unmarshalMethod(cspiMsg p_cspiMsg)
    {
        return;
    }

    public void marshalReturnValue(cspiMsg p_cspiMsg)
    {
        return;
    }
}
