/*
 * Checks that library exceptions carry the sentence from the library's msgs bundle as their
 * message, while their log text goes to the shared application log with the class and method as
 * prefix. An observer is attached for the duration and detached in finally. An exception with a
 * cause is expected to log the cause's stack trace as further tab-prefixed lines of the same
 * entry.
 */
package com.garsaza.comutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Library exceptions carry the sentences of the library's msgs bundle.
 */
public class UtilExceptionTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void exceptionsCarryTheBundleSentenceAndLogTheLogText() throws Exception {
    Log log = ApplicationLog.getLog();
    log.clearLog();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    LogObserver observer = new LogObserver(log, out);
    UtilException uuidError = null;
    PropertyException valueError = null;
    try {
      // "zz" does not have the UUID form.
      try { new Uuid("zz"); } catch (UtilException e) { uuidError = e; }
      try {
        // 500 is outside the range of the port description in PropertySheetTest's bundles.
        new PropertySheet(PropertySheetTest.class.getName()).setProperty("port", "500");
      } catch (PropertyException e) { valueError = e; }
      // Flushes both exceptions' log entries while the observer is attached.
      log.clearLog();
    } finally {
      log.deleteObserver(observer);
    }
    assertEquals("The text zz is not a UUID of the form iiiiiiii-ssss-pppp-tttttttttttttttt.",
      uuidError.getMessage());
    assertEquals("The value 500 is not valid for the property port.", valueError.getMessage());
    String logged = out.toString();
    // The log text is prefixed with the class and method that raised it, then a lower-case form of
    // the sentence.
    assertTrue(logged, logged.contains(
      "com.garsaza.comutil.SecureProperties.setProperty: the value 500 is not valid for the property port"));
    assertTrue(logged, logged.contains("com.garsaza.comutil.Uuid.Uuid: the text zz is not a UUID"));
  }

  @Test
  public void anExceptionWithACauseLogsItsStackTrace() throws Exception {
    // A file, not a folder, so a save into it is expected to fail.
    File notAFolder = folder.newFile();
    Log log = ApplicationLog.getLog();
    log.clearLog();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    LogObserver observer = new LogObserver(log, out);
    PropertyException error = null;
    try {
      // The failure is expected to be wrapped in a PropertyException whose cause is a
      // FileNotFoundException.
      new PropertySheet(PropertySheetTest.class.getName()).save(notAFolder);
    } catch (PropertyException e) {
      error = e;
    } finally {
      // Clearing in finally flushes the entries to out whether or not save threw.
      log.clearLog();
      log.deleteObserver(observer);
    }
    assertTrue(error.getMessage(), error.getMessage().startsWith("Property errors: "));
    // getLogMsg includes the cause's stack trace, while getMessage starts with the bundle
    // sentence.
    assertTrue(error.getLogMsg(), error.getLogMsg().contains("java.io.FileNotFoundException"));
    String logged = out.toString();
    assertTrue(logged, logged.contains("com.garsaza.comutil.PropertySheet.Save: property errors: "));
    // The observer writes each line of the entry with a leading tab, and stack frames already
    // begin with one, so frames show as two tabs and "at".
    assertTrue(logged, logged.contains("\tjava.io.FileNotFoundException"));
    assertTrue(logged, logged.contains("\t\tat com.garsaza.comutil.PropertySheet.save"));
  }
}
