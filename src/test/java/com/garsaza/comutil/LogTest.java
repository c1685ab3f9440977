/*
 * Checks how Log hands its entries to LogObserver writers. The shared application log is cleared
 * before an observer is attached and again before it is detached in a finally block, so entries
 * from other code stay out and this test's entries are flushed to the observer. A Log made with a
 * slot count is expected to write nothing until its slots are full or clearLog is called, and to
 * drop entries that arrive while no observer is attached.
 */
package com.garsaza.comutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;

import org.junit.Test;

/**
 * Logs, their observers, and the monitors that log to the application log.
 */
public class LogTest {

  @Test
  public void monitorEntriesReachAnObserverOfTheApplicationLog() {
    Log log = ApplicationLog.getLog();
    // Flushes whatever earlier code left in the shared log before out is attached, so only the
    // monitor's entries reach it.
    log.clearLog();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    LogObserver observer = new LogObserver(log, out);
    long startat;
    try {
      // The returned start time is passed back to stop and is expected to appear verbatim in the
      // start entry.
      startat = Monitor.start("monitoredMethod", "point", "id42");
      Monitor.stop("monitoredMethod", "point", "id42", startat);
      // Flushes monitor entries that may still sit in unfilled slots while the observer is still
      // attached.
      log.clearLog();
    } finally {
      // Detaching in finally keeps this observer from receiving entries of later tests that use
      // the shared log.
      log.deleteObserver(observer);
    }
    String text = out.toString();
    assertTrue(text, text.contains("Monitor monitoredMethod point id42: started at " + startat));
    assertTrue(text, text.contains("Monitor monitoredMethod point id42: stopped at "));
  }

  @Test
  public void entriesReachObserversWhenSlotsAreFullAndOnClearLog() throws Exception {
    Log log = new Log(2);
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    ByteArrayOutputStream written = new ByteArrayOutputStream();
    new LogObserver(log, stream);
    new LogObserver(log, new OutputStreamWriter(written, "UTF-8"));
    log.addLogEntry("one");
    assertEquals("", stream.toString());
    // An array is one entry of several lines; each line is expected on its own line with a leading
    // tab.
    log.addLogEntry(new String[] { "two", "three" });
    assertTrue(stream.toString(), stream.toString().contains("\tone\n"));
    assertTrue(stream.toString(), stream.toString().contains("\ttwo\n\tthree\n"));
    // "four" takes one of the two emptied slots, so it is written only on the clearLog below.
    log.addLogEntry("four");
    assertFalse(stream.toString().contains("four"));
    log.clearLog();
    assertTrue(stream.toString().endsWith("\tfour\n"));
    assertEquals(stream.toString(), written.toString("UTF-8"));
  }

  @Test
  public void withoutObserversEntriesAreDropped() {
    Log log = new Log(2);
    log.addLogEntry("one");
    log.addLogEntry("two");
    log.addLogEntry("three");
    // No observer is attached here, so the three entries are dropped; the clearLog after attaching
    // must find nothing to write.
    log.clearLog();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new LogObserver(log, out);
    log.clearLog();
    assertEquals(0, log.getData().size());
    assertEquals("", out.toString());
  }
}
