package com.garsaza.comutil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This class is the application's shared log.  It holds the
 * one <code>Msg</code> that formats the library's messages and
 * the one <code>Log</code> to which they are added.  An
 * application attaches a <code>LogObserver</code> to
 * <code>getLog()</code> to read the entries.
 * @see Msg
 * @see Log
 * @see LogObserver
 */
public class ApplicationLog
  implements Util {

  /** The messages of the application. */
  private static final Msg msg = new Msg();

  /** The log of the application. */
  private static final Log log = new Log();

  /**
   * @return <code>Msg</code> that formats the library's messages.
   */
public static Msg getMsg() { return msg; }

  /**
   * @return <code>Log</code> to which the application's entries
   *         are added.
   */
public static Log getLog() { return log; }

  /**
   * Adds the text as an entry to the application log.
   * @param text <code>String</code> to log.
   */
public static void logMsg(String text) { log.addLogEntry(text); }

  /**
   * Formats the <i>id</i>.logtext message and adds it to the log.
   * @param classname <code>String</code> of the class that owns
   *        the message.
   * @param id <code>String</code> identifying the message.
   * @param args <code>Object[]</code> arguments of the message.
   * @return <code>String</code> text logged.
   */
public static String logMsg(String classname, String id, Object[] args) {
    String text = msg.getLogMsg(classname, id, args);
    logMsg(text);
    return text;
  }

  /**
   * Formats the <i>id</i>.logtext message and adds it to the log
   * with the stack trace of <i>cause</i> as further lines of the
   * same entry.
   * @param classname <code>String</code> of the class that owns
   *        the message.
   * @param id <code>String</code> identifying the message.
   * @param args <code>Object[]</code> arguments of the message.
   * @param cause <code>Throwable</code> to log.
   * @return <code>String</code> text logged, one line per entry line.
   */
public static String logException(String classname, String id, Object[] args, Throwable cause) {
    StringWriter sw = new StringWriter();
    PrintWriter out = new PrintWriter(sw, true);
    out.println(msg.getLogMsg(classname, id, args));
    cause.printStackTrace(out);
    String text = sw.toString();
    log.addLogEntry(text.split(System.lineSeparator()));
    return text;
  }

}
