package com.garsaza.comutil;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Logs, their observers, and the monitors that log to the application log.
 */
public class LogTest {

  @Test
  public void monitorEntriesReachAnObserverOfTheApplicationLog() {
    Log log = ApplicationLog.getLog();
    log.clearLog();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    LogObserver observer = new LogObserver(log, out);
    long startat;
    try {
      startat = Monitor.start("monitoredMethod", "point", "id42");
      Monitor.stop("monitoredMethod", "point", "id42", startat);
      log.clearLog();
    } finally {
      log.deleteObserver(observer);
    }
    String text = out.toString();
    assertTrue(text, text.contains("Monitor monitoredMethod point id42: started at " + startat));
    assertTrue(text, text.contains("Monitor monitoredMethod point id42: stopped at "));
  }
}
