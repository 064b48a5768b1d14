/*
 * Hands out server ports one at a time from a range, 4401 to 4500 by default, or from the
 * communication.iiop.port.from and .to system properties when both are set.
 */
package pku.as.communication.iiop;

/**
 * 服务器端的缺省端口
 */
public class DefaultPortGenerator {
	private static DefaultPortGenerator _instance = null;
	private short from = 4401;
	private short to = 4500;
	private short current;
	
	protected DefaultPortGenerator(){
		// 默认端口
		String sFrom = System.getProperty("communication.iiop.port.from");
		String sTo = System.getProperty("communication.iiop.port.to");
		if(sFrom != null && sTo != null){
			from = (short)Integer.parseInt(sFrom);
			to = (short)Integer.parseInt(sTo);
		}
		current = from;
	}

	public static DefaultPortGenerator Instance(){
		if(_instance == null)
			_instance = new DefaultPortGenerator();
		return _instance;
	}
	
	/**
	 * Returns from up to to - 1 in turn, then -1; the defaults give 4401 through 4499.
	 */
	public short getPort(){
		if(current < to)
			return current++;
		else
			return -1;
	}	

}
