package com.garsaza.comutil;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * This class offloads log events.  Used in conjuction with
 * <code>Log</code>.  LogObserver does not maintain data
 * associated with the select log entry.
 * <P>IMPORTANT: Called object should not assume that data
 * variable of the Log object that notified observers is
 * the data passed in the Observer method update.  If assuming
 * is done, that the data reference of the called object will
 * be desruptive because it will empty the log data.
 * @see Log
 *
 */
public class LogObserver
  implements Util, Observer {

  private static final String classname = LogObserver.class.getName();

  private Log log;
  private Object out;

  private boolean iswriter = false;

  /**
   * Constructs an <code>OutputStream</code> driven
   * log observer.
   * @param log <code>Log</code> to which this object is associated.
   *        null means do nothing.
   * @param out <code>OutputStream</code> to which data will be
   *        written when in full.  If null, do nothing.
   * @see Log
   */
public LogObserver(Log log, OutputStream out) {
    super();
    this.log = log;
    this.out = out;
    if (this.log != null) { this.log.addObserver(this); }
  }

  /**
   * Constructs an <code>OutputStreamWriter</code> driven
   * log observer.
   * @param log <code>Log</code> to which this object is associated.
   *        null means do nothing.
   * @param out <code>OutputStreamWriter</code> to which data will be
   *        written when in full.  If null, do nothing.
   * @see Log
   */
public LogObserver(Log log, OutputStreamWriter out) {
    super();
    this.log = log;
    this.out = out;
    this.iswriter = true;
    if (this.log != null) { this.log.addObserver(this); }
  }

  /**
   * Detaches from the log and flushes the output.
   */
protected void finalize() throws Throwable {
    if (log != null) { log.deleteObserver(this); }
    if (out != null) {
      try {
        if (iswriter) {
          ((OutputStreamWriter)out).flush();
        } else {
          ((OutputStream)out).flush();
        }
      } catch (Exception e) {}
    }
  }

  /**
   * Writes out the Log data associated with the
   * log entry.  Does nothing if the observer
   * is not associated with a <code>Log</code> object.
   * @param o <code>Observable</code> object which identifies
   *        the <code>Log</code> object observed by this
   *        instance.
   * @param arg <code>Object</code> identifies the data
   *        to write out.  null means do nothing.
   */
public void update(Observable o, Object arg) {
    if ((log != null) && (out != null)) {
      if (iswriter) {
        log.writeLog((OutputStreamWriter)out, (Vector)arg);
      } else {
        log.writeLog((OutputStream)out, (Vector)arg);
      }
    }
  }

  public String toString() {
    Debug d = new Debug(this, classname, null);
    d.append("log=" + log);
    d.append(", out=" + out);
    return d.toString();
  }

}
