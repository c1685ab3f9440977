package com.garsaza.comutil;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.StringTokenizer;

/** 
 * Class for generation and manipulation of a unique identifier.
 * <p>A UUID is built from the IPv4 address of the local host, a port
 * reserved by a server socket, a sequence number and the current time
 * in milliseconds. Its string form is
 * <code>iiiiiiii-ssss-pppp-tttttttttttttttt</code>
 * (address, sequence, port and time in hexadecimal).</p>
  */
public class Uuid implements Util, java.io.Serializable, java.io.Externalizable {
	
	private static final String classname = Uuid.class.getName();
	
	private static final String UUIDFMT = "iiiiiiii-ssss-pppp-tttttttttttttttt";
	static final long serialVersionUID = -1445953793889119569L;
	static int refcnt = 0;

	static java.net.ServerSocket server = null;	// used to determine an available port.
	static NodeAddr baseaddr = null;			// InetAddress and 'virtual' port
	static long basetime = 0;
	static int baseseq = 0;
	NodeAddr addr = null;
	long time = 0;
	int seq = 0;
	
	public static final String NULL_UUID_STRING = "00000000-0000-0000-0000000000000000";
	public static final byte[] NULL_UUID_BYTEARRAY = new byte[] {
		(byte)0x00, (byte)0x00,(byte)0x00, (byte)0x00,	//ipv4 assignment
		(byte)0x00, (byte)0x00,							//seq 	
		(byte)0x00, (byte)0x00,							//port
		(byte)0x00, (byte)0x00,(byte)0x00, (byte)0x00, 	//time
		(byte)0x00, (byte)0x00,(byte)0x00, (byte)0x00 	//time
	};
	
	/**
	 * Create an empty UUID; call uuidGen() to generate its value.
	 */
	public Uuid() {
		synchronized(classname) {
			refcnt++;
		}
	} // constructor

	/**
	 * Make a UUID from its byte array representation.
	 */
	public Uuid(byte[] ba) throws UtilException {
		this();
		try {
			this.fromByteArray(ba);
		}
		catch(Exception ex) {
			UtilException.rethrow("InvalidUuidFormat", new Object[]{this.classname, "Uuid", ba, this.UUIDFMT});
		}
	} // constructor
	/**
	 * Make a UUID from a String representation of a UUID.
	 */
	public Uuid(String str) throws UtilException {
		this();
		try {
			StringTokenizer tok = new StringTokenizer(str, "-");
			String[] part = new String[4];
			int i = 0, j = 0;
			while (tok.hasMoreTokens()) {
				// More than four tokens overflows part and is reported as an invalid format.
				part[j] = tok.nextToken();
				j++;
			}
			if (j < 4) 
				UtilException.rethrow("InvalidUuidFormat", new Object[]{this.classname, "Uuid", str, this.UUIDFMT});
	
			String host = new String();
			for (i = 0; i < 8; i +=2) {
				String octet = part[0].substring(i,i+2);
				host += ( i == 0 ) ? "" : ".";
				host += Integer.valueOf(octet, 16);
			}
			
			int port = Integer.valueOf(part[2], 16).intValue();
			this.addr = new NodeAddr(java.net.InetAddress.getByName(host), port);
			
			this.seq = Integer.valueOf(part[1], 16).intValue();
			this.time = Long.valueOf(part[3], 16).longValue();
		} catch(Exception ex) {
			 UtilException.rethrow("InvalidUuidFormat", new Object[]{this.classname, "Uuid", str, this.UUIDFMT});
		}
	} // constructor
	
	protected void finalize() throws Throwable {
		synchronized(classname) {
			// The last finalized instance closes the reserved socket and clears the base. A later
			// uuidGen reserves a port again, possibly a different one.
			if (--refcnt <= 0) {
				refcnt = 0;
				this.destroy();
			} 
		} 
	} // finalize
	/**
	 * Create a UUID.
	 */
	public void uuidGen() {
		
		synchronized (Uuid.class) {
			if ( baseaddr == null )
				init();
			addr = baseaddr;
			time = System.currentTimeMillis();
		
			seq = ++baseseq % 65536;
			// ++baseseq reaches 65536 after 65536 ids in one millisecond, so seq wraps to 0 and
			// becomes less than baseseq. The loop then sleeps until the clock moves, and the new
			// millisecond restarts the sequence at 0.
			if ( ( time == basetime ) && ( seq < baseseq ) ) {
				while ( time == basetime ) {
					try{
						Thread.currentThread().sleep(1);
						basetime = System.currentTimeMillis();
					}catch(Exception ex) {}
				}
			
				time = basetime;
				seq = baseseq = 0;
			}
			else if ( time != basetime ) {
				seq = baseseq = 0;
				basetime = time;
			}
		}
	} // uuidGen
	
	
	/** Reserve a local port and set up the base address. */
	private synchronized static void init() {
		if ( baseaddr == null ) {
			try {
			 	// Port 0 lets the system pick a free port. The socket stays open so no other local
			 	// socket holds that port while ids are generated. If this fails, baseaddr stays
			 	// null, ids get a null address, and the next uuidGen retries.
			 	server = new java.net.ServerSocket(0);
				baseaddr = new NodeAddr(java.net.InetAddress.getLocalHost(), 
												server.getLocalPort());
				
				basetime = System.currentTimeMillis();
				baseseq = 0;
			}
			catch(Exception ex) {
				System.err.println(classname + ".init(): Exception caught: " + ex.getMessage());
			}
		}
	} // init
	
	/** Close the server socket and reset the base information. */
	public static synchronized void destroy() {
		if ( server != null ) {
			try {
				server.close();
			}catch(Exception ex) {}
		}
		
		server = null;
		baseaddr = null;
		basetime = 0;
		baseseq = 0;
	} // destroy

	/** test if the two UUIDs are equal. */
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof Uuid) {
			Uuid ruuid = (Uuid) obj;
			// Two ids with null addresses compare equal if seq and time match.
			boolean sameAddr = addr == null ? ruuid.addr == null : addr.equals(ruuid.addr);
			if ( sameAddr && (time == ruuid.time) && (seq == ruuid.seq)) {
				return true;
			}
		}
		return false;
	}
	
		
	/** Hash combining the bit-reversed sequence, the address and the time. */
	public int hashCode() {
		int part1 = 0;
		for (int i = 0; i < 16; i++)
		{
			// Reverses the low 16 bits of seq, so seq 1 gives 0x8000, which the next line shifts
			// to 0x80000000. Consecutive ids then differ in the high bits.
			part1 = (part1 << 1) + (((seq >> i) % 2) == 0 ? 0 : 1);
		}
		part1 = (part1 << 16);
		if (addr != null) {
			part1 += addr.getPort();
			part1 ^= (addr.getInetAddress().hashCode() );
		}
		
		
		
		// Folds the 64-bit time into 32 bits, with the high half complemented before the XOR.
		int part2 = (int) time ^ ( ~ (int)(time >>> 32));
		return part1 ^ part2;
	    
	} // hashCode
	
	
	/** Set UUID base memberinformation. */
	public static synchronized void setAddress(NodeAddr nodeAddr) {
		// Closes any reserved socket first. After this, ids use the given address and no port is
		// held.
		destroy();
		baseaddr = nodeAddr;
		baseseq = 0;
		basetime = System.currentTimeMillis();
	}
	
	/** Get UUID base member information. */
	public static synchronized NodeAddr getAddress() {
		return baseaddr;
	}
	
	//------------------------------------------------------------------------
	/**
	 * Return a UUID formatted hexadecimal number as a string.
	 */
	public String toString() {
		String uuid = new String();
		byte[] octets = null;
		
		if ( addr == null ) {
			octets = new byte[4];
			octets[0] = (byte) 0; octets[1] = (byte) 0;
			octets[2] = (byte) 0; octets[3] = (byte) 0;
		}
		else { 
			java.net.InetAddress ia = addr.getInetAddress();
			octets = ia.getAddress();
		}
		
		int port = addr == null ? 0 : addr.getPort();
		
		long host = 0;
		host += (toLong(octets[0]) << 24);
		host += (toLong(octets[1]) << 16);
		host += (toLong(octets[2]) << 8);
		host += (toLong(octets[3]) << 0);
		
		uuid += toHex(host, 8) + "-" ;
		uuid += toHex(seq, 4) + "-" ;
		uuid += toHex(port, 4) + "-" ;
		uuid += toHex(time, 16);
		return uuid;
		
	} // toString
	
	private String toHex(long value, int length) {
		StringBuffer sb = new StringBuffer();
		String hex = Long.toHexString(value);
		sb.append(hex);
		int diff = sb.length();
		while (diff < length) {
			// Pads on the left to the field width, so seq 10 becomes "000a". Longer values are not
			// cut.
			sb.insert(0, '0');
			diff++;
		}
		return sb.toString();
	}

	/** Write the address, sequence and time. */
	public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException {
		if ( this.addr == null ) {		// ensure addr non-null
			// Substitutes an empty NodeAddr so the stream layout stays fixed. This also changes
			// this object's addr.
			this.addr = new NodeAddr();
		} // if
	
		this.addr.writeExternal(out);
		
		// Only the low 16 bits are written, and reading them back as unsigned gives 0..65535.
		out.writeShort(this.seq);
		out.writeLong(this.time);
	} // writeExternal
	
	public void readExternal(java.io.ObjectInput in) throws java.io.IOException, ClassNotFoundException {
		if (this.addr == null)		// ensure addr non-null
			this.addr = new NodeAddr();
		
		this.addr.readExternal(in);
		this.seq = in.readUnsignedShort();
		this.time = in.readLong();
	} // readExternal
	
	private void writeObject(ObjectOutputStream out) throws java.io.IOException {
		this.writeExternal(out);
	}
	
	private void readObject(ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		this.readExternal(in);
	}
	
	/**
	 * Return a UUID formatted as a byte array.
	 */
	public byte[] toByteArray() {
		byte[] ba = new byte[16];
		
		
		byte[] octets = null;
		if ( addr == null ) {
			octets = new byte[4];
			octets[0] = (byte) 0;
			octets[1] = (byte) 0;
			octets[2] = (byte) 0;
			octets[3] = (byte) 0;
		} else {
			octets = addr.getInetAddress().getAddress();
		}
		
		int port = this.addr == null ? 0 : this.addr.getPort();
		int i = 0;
		
		
		// ENCODINGS
		
		for (i = 0; i < 4; i++) {
			ba[i] = octets[i];
		}
		
		// Big-endian order, so seq 300 gives bytes 1 and 44. Port and time use the same order.
		ba[4] = (byte) (this.seq / 256);
		ba[5] = (byte) (this.seq % 256);
		
		ba[6] = (byte) (port / 256);
		ba[7] = (byte) (port % 256);
		
		// long
		for (i = 0; i < 8; i++) {
			ba[i+8] = (byte) ((this.time >>> (7-i)*8) % 256);
		}
		
		return ba;
	}
	
	private int toInt(byte b) {
		return (b < 0) ? 256 + b : b;
	}
	
	private long toLong(byte b) {
		return (b < 0) ? 256 + b : b;
	}
	
	
	public void fromByteArray(byte[] ba) {
		String host = new String();
		int port = -1;
		
		// These reads come before the try, so an array shorter than 16 bytes throws
		// ArrayIndexOutOfBoundsException rather than IllegalArgumentException.
		host += toInt(ba[0]) + "." + toInt(ba[1]) + "." + toInt(ba[2]) + "." + toInt(ba[3]);
		
		port = toInt(ba[6]) << 8;
		port += toInt(ba[7]);
		
		try {
			this.addr = new NodeAddr(java.net.InetAddress.getByName(host), port);
		
			this.seq =  toInt(ba[4]) << 8;
			this.seq += toInt(ba[5]);
			
			this.time = 0;
			for (int i = 0; i < 8; i++) {
				this.time <<= 8;
				this.time += toInt(ba[8+i]);
			}
		} // try
		catch(Exception ex) {
			// On failure the fields are cleared before throwing, so no partial value remains.
			this.addr = null;
			this.seq = 0;
			this.time = 0;
			throw new IllegalArgumentException(ex.toString());
		}
	} // fromByteArray
	
	
	/** Output a UUID acceptable as a filename. */
	public String toFileName() {
		return this.toString().replace('-','_');
	}
	/** Converts a UUID filename back into a UUID.toString. */
	public String fromFileName(String str) {
		// Returns the string form, not a Uuid. Pass it to Uuid(String) to parse it.
		return str.replace('_', '-');
	}
	
}
