package pku.as.utility;

import java.rmi.dgc.VMID;

/**
 * Produces process-wide ids as a per-VM base plus a counter.
 */
public class IDGenerator
{
    private static int seed = 0; //the seed of the class
    private static final long base;
    
    static
    {        
        //take the low 32 bit, and shift them to high 32 bit, and the high two bit are 0, so the number is positive number
        long t = (long)new VMID().hashCode();
        
        // Moves the 32-bit hash into the high half and clears the top two bits, so the base is
        // non-negative; for example a hash of 1 gives 0x0000000100000000.
        base = (t << 32) & 0x3FFFFFFFFFFFFFFFL;
    }

    public static synchronized Object newObjectId()
    {
        //get a new id for use, the method is synchronized, so the IDs are unique
        return new Long(base + seed++);
    }
}
