package pku.as.metadata;

/**
 * One protocol an application is served over, as listed in protocol.xml (or the default iiop):
 * its name ("iiop", "jrmp") and the port of its acceptor, -1 meaning any free port.
 */
public class ProtocolParser {
  private String name = null;
  /**
   * A short caps the port at 32767, so higher port numbers cannot be stored here.
   */
  private short port = -1;

  public ProtocolParser() {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public short getPort() {
    return port;
  }

  public void setPort(short port) {
    this.port = port;
  }
}
