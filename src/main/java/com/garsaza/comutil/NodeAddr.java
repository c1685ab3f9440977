package com.garsaza.comutil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Hashtable;

/**
 * This class can be used to represent the IP address
 * and port of an object that would typically have a socket.
 * <br>This class caches in a hashtable the host address strings
 * of java.net.InetAddress objects.
 *
 */
public class NodeAddr
  implements Util, Serializable, Externalizable {

  private final static String classname = NodeAddr.class.getName();

  /**
   * The cache is shared by all instances and keyed by InetAddress. Entries are never removed, so
   * it grows with each distinct address looked up.
   */
  private static Hashtable cache = new Hashtable();

  private InetAddress inetaddress;
  private int port;

  /** Satisfies Serializable patterns. */
  final static long serialVersionUID = 3043197788275009190L;

  public NodeAddr() {
    super();
    // A null host name resolves to the loopback address, so a default NodeAddr is loopback with
    // port 0.
    try { inetaddress = InetAddress.getByName((String)null); }
    catch (Exception e) {}
    port = 0;
  }

  public NodeAddr(InetAddress inetaddress, int port) {
    init(inetaddress, port);
  }

  public NodeAddr(Socket socket) {
    // This uses the local end of the socket, not the remote peer.
    init(socket.getLocalAddress(), socket.getLocalPort());
  }

  public NodeAddr(String inetaddress, int port) {
    init(inetaddress, port);
  }

  public void init(InetAddress inetaddress, int port) {
    this.inetaddress = inetaddress;
    this.port = port;
  }

  /**
   * Initializes object to represent IP and port.
   * @param inetaddress <code>String</code> that specifies
   *        a server hostname or server IP.
   * @param port <code>int</code> number of the well
   *        published port for the server.
   *        A hostname that cannot be resolved leaves no address.
   */
  public void init(String inetaddress, int port) {
	  // An unresolvable host leaves the address null but still records the port.
	  try { init(InetAddress.getByName(inetaddress), port); }
	  catch (Exception e) { init((InetAddress)null, port); }
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    writeExternal(out);
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
    readExternal(in);
  }

  /**
  * @See Externalizable
  */
  public void writeExternal(ObjectOutput out) throws IOException {
    // The length prefix is 0 for no address, otherwise 4 for IPv4 or 16 for IPv6.
    byte[] address = (inetaddress == null) ? new byte[0] : inetaddress.getAddress();
    out.writeByte(address.length);
    out.write(address);
    // Only the low 16 bits are written. Ports 0 to 65535 round-trip, while 70000 would read back
    // as 4464.
    out.writeShort(port);
  }

  /**
  * @See Externalizable
  */
  public void readExternal(ObjectInput in)
    throws IOException, ClassNotFoundException {
    byte[] b = new byte[in.readByte()];
    in.readFully(b);
    // An address of any length other than 4 or 16 is rejected, and the field keeps its previous
    // value. For an object built by the no-argument constructor, that value is the loopback
    // address.
    try { inetaddress = (b.length == 0) ? null : InetAddress.getByAddress(b); }
    catch (Exception e) {}
    port = in.readUnsignedShort();
  }

  /** @return InetAddress representing the address. */
  public InetAddress getInetAddress() { return inetaddress; }

  /** @return <code>int</code> representing the server port. */
  public int getPort() { return port; }

  /**
   * Returns a <code>int</code> representing the the hashcode for this
   * set of values.
   */
  public int hashCode() { return port; }

  /**
   * Locates or creates the host address string of the address.
   * @return <code>String</code> object representing the address,
   *         null if there is no address.
   */
  public String getHostAddress() {
    String toreturn = null;
    // The first call fills the cache, so later calls for the same address skip getHostAddress.
    if ((inetaddress != null) &&
         ((toreturn = (String)cache.get(inetaddress)) == null)) {
      toreturn = inetaddress.getHostAddress();
      cache.put(inetaddress, toreturn);
    }
    return toreturn;
  }

  /**
   * NodeAddr objects with equal port and address are equal.
   * null is false.
   */
  public boolean equals(Object o) {
    boolean toreturn = false;
    // A null address equals only another null address. hashCode uses the port alone, which stays
    // consistent with this.
    if (    (o instanceof NodeAddr) &&
            (port == ((NodeAddr)o).port) &&
            ((inetaddress == null) ? (((NodeAddr)o).inetaddress == null) : inetaddress.equals(((NodeAddr)o).inetaddress))) {
      toreturn = true;
    }
    return toreturn;
  }

  /**
   * String representation of this object as a debug (one line)
   * entry.
   */
  public String toString() {
    Debug d = new Debug(this, classname, null);
    d.append("inetaddress=" + ((inetaddress == null) ? "null" : inetaddress.toString()));
    d.append(", port=" + port);
    return d.toString();
  }

}
