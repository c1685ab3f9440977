/*
 * Checks Uuid and NodeAddr. Successive generated ids must differ, and each one must read back from
 * its text, byte, serialized and file-name forms. Ids generated in two threads at once must all
 * differ, malformed text or a short byte array must be refused with InvalidUuidFormat, and node
 * addresses must compare by host and port and survive serialization, including an IPv6 host and a
 * host name that does not resolve.
 */
package com.garsaza.comutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Unique ids and node addresses.
 */
public class UuidTest {

  /**
   * Writes the object with Java serialization and reads it back, so the result is a separate
   * object that must compare equal by value.
   */
  private static Object serializedCopy(Object o) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(o);
    out.close();
    return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
  }

  @Test
  public void successiveIdsDifferAndEveryFormReadsBack() throws Exception {
    Uuid one = new Uuid();
    // new Uuid() alone is not an id; uuidGen fills in the value.
    one.uuidGen();
    Uuid two = new Uuid();
    two.uuidGen();
    assertNotEquals(one, two);
    assertNotEquals(one.toString(), two.toString());
    assertEquals(one, new Uuid(one.toString()));
    assertEquals(one, new Uuid(one.toByteArray()));
    assertEquals(one, serializedCopy(one));
    // The file-name form leaves out the hyphens, and fromFileName restores the text form that the
    // constructor reads.
    assertFalse(one.toFileName().contains("-"));
    assertEquals(one, new Uuid(one.fromFileName(one.toFileName())));
  }

  @Test
  public void idsMadeInTwoThreadsAreUnique() throws Exception {
    // Two threads of 50000 ids each give 100000 in all.
    final Uuid[][] made = new Uuid[2][50000];
    Thread[] threads = new Thread[2];
    for (int t = 0; t < threads.length; t++) {
      final Uuid[] mine = made[t];
      threads[t] = new Thread(() -> {
        for (int i = 0; i < mine.length; i++) {
          mine[i] = new Uuid();
          mine[i].uuidGen();
        }
      });
      threads[t].start();
    }
    Set<Uuid> all = new HashSet<Uuid>();
    for (int t = 0; t < threads.length; t++) {
      // join makes each thread's writes to its array visible before they are read.
      threads[t].join();
      all.addAll(Arrays.asList(made[t]));
    }
    // A set of 100000 means no duplicate within or across threads, judged by Uuid's equals and
    // hashCode.
    assertEquals(100000, all.size());
  }

  @Test
  public void malformedIdsAreRefused() {
    // Refused cases: text far too short, a non-hex third group, and text missing its last group.
    String[] texts = { "zz", "7f000001-0001-zzzz-0000000000000001", "7f000001-0001-b26b" };
    for (String text : texts) {
      try {
        new Uuid(text);
        fail(text + " was accepted");
      } catch (UtilException e) {
        assertEquals("InvalidUuidFormat", e.getMsgID());
      }
    }
    try {
      // Five bytes are too few for an id.
      new Uuid(new byte[5]);
      fail("a short byte array was accepted");
    } catch (UtilException e) {
      assertEquals("InvalidUuidFormat", e.getMsgID());
    }
  }

  @Test
  public void nodeAddressesCompareAndSerialize() throws Exception {
    // Equality is expected to depend on both host and port.
    NodeAddr addr = new NodeAddr("127.0.0.1", 8080);
    assertEquals(addr, new NodeAddr("127.0.0.1", 8080));
    assertNotEquals(addr, new NodeAddr("127.0.0.1", 8081));
    assertNotEquals(addr, new NodeAddr("127.0.0.2", 8080));
    NodeAddr copy = (NodeAddr)serializedCopy(addr);
    assertEquals(addr, copy);
    // The host address text is kept through serialization.
    assertEquals("127.0.0.1", copy.getHostAddress());
    NodeAddr six = new NodeAddr("::1", 8080);
    assertEquals(six, serializedCopy(six));
    // The .invalid domain is reserved and never resolves; construction must still succeed, and the
    // address must survive a serialized copy.
    NodeAddr unknown = new NodeAddr("no.such.host.invalid", 8080);
    assertNotEquals(unknown, addr);
    assertEquals(unknown, serializedCopy(unknown));
  }
}
