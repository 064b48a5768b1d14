package pku.as.communication.iiop.iop;

/**
 * Component tag value; it equals IOP.CodeSets only numerically.
 */
public interface TAG_CODE_SETS {
   /**
    * the value of TAG_CODE_SETS
    */
    public static final int value = 1;
}
