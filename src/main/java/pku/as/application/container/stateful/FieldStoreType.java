package pku.as.application.container.stateful;

import java.io.Serializable;

/**
 * Marker written in place of a session bean field that cannot be serialized: type 1 stands for
 * the SessionContext, 2 for the UserTransaction. SessionObjectInputStream puts the container's
 * live object back in its place.
 */
public class FieldStoreType implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Read directly by SessionObjectInputStream. A code it does not recognise leaves the marker
	 * itself in the field.
	 */
	public byte type;

	public FieldStoreType(byte type) {
		this.type = type;
	}
}
