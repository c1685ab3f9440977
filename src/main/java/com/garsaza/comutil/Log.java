package com.garsaza.comutil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Observable;
import java.util.Vector;

/**
 * This class provides support for maintaining a log.  When the
 * log is full its entries are passed to the registered observers,
 * such as <code>LogObserver</code> instances, or discarded when
 * there are none.
 * <br>The log <code>Entry</code> added to the log can contain
 * multiple lines of String data in addition to the date and time.
 * The log may be written to any <code>OutputStream</code> at any
 * time.
 * <P>IMPORTANT: It is the responsibility of the <code>LogObserver</code>
 * to represent and associate the data with something useful.
 * @see LogObserver
 *
 */

public class Log
  extends Observable
  implements Util {

  /**
   * Entry for which there is data and a timestamp.
   */
  public class Entry {

    private Date date = new Date();
    private String data[];

    /**
     * Constructs Entry object with a single line of text along
     * with a date and time.  The text is saved as is.
     * @param data <code>String</code> something tangible.
     */
    public Entry(String data) {
      super();
      this.data = new String[1];
      this.data[0] = data;
    }

    /**
     * Construct an Entry object with multiple lines along with
     * a date and time.  The data slots are saved as is.
     * @param data <code>String[]</code> consisting of one to
     *        many strings without the trailing line delimiter.
     */
    public Entry(String[] data) {
      super();
      this.data = data;
    }

    /**
     * @return <code>String</code> form of the entry's date and time.
     */
    public String getTimeStamp() { return date.toString(); }

    /**
     * @return <code>Date</code> at which the entry was created.
     */
    public Date getDate() { return date; }

    /**
     * Returns the text
     */
    public String[] getData() { return data; }

    /**
     * Return date and time string and the data.
     */
    public String toString() {
      StringBuffer toreturn = new StringBuffer();
      toreturn.append(getTimeStamp());
      for (int x = 0; x < data.length; x++) {
        toreturn.append('\t' + data[x] + '\n');
      }
      return toreturn.toString();
    }

  }

  private Vector data;
  private int slots;

  /** Constructs an instance of this class with default slots.
   */
  public Log() { super(); data = new Vector(); slots = 50; }

  /** Constructs an instance of this class.
   * @param slots <code>int</code> identifying the slots to allocate.
   *        The log is switched when <i>slots</i> log entries
   *        have been added.
   * @see LogObserver
   */
public Log(int slots) { super(); data = new Vector(); this.slots = slots; }

  /**
   * Switches the log and removes all observers.
   * @exception Throwable
   */
protected void finalize() throws Throwable { switchLog(); deleteObservers(); }

  /**
   * @return <code>int</code> number of slots before switching the log.
   */
public int getSlots() { return slots; }

  /**
   * Sets log slots.  The log is switched first if it has data.
   * @param slots <code>int</code> representing number of slots
   *        before the log is switched.
   */
public synchronized void setSlots(int slots) {
    switchLog();
    this.slots = slots;
  }

  /**
   * @return <code>Vector</code> of the current log entries.
   */
public Vector getData() { return data; }

  /**
   * Force the log to be switched.  The entries are passed to the
   * observers, or discarded when there are none.
   */
private synchronized void switchLog() {
    if (data.size() != 0) {
      if (countObservers() == 0) {
        clearChanged();
        data.removeAllElements();
      } else {
        setChanged();
        notifyObservers(data);
        clearChanged();
        data = new Vector();
      }
    }
  }

  /**
   * Force flushing the log.  Without observers the log
   * entries are dropped and lost.
   */
public void clearLog() { switchLog(); }

  /**
   * Add an log entry consisting of a single line of text when
   * the text in the entry came from text consisting of a single line.
   * If the line of text came from text with multiple lines,
   * then use <code>addLogEntry(String[])</code> to add all
   * lines to a single entry.
   * @param text <code>String</code> representing a single line.
   * @see Log.Entry
   */
public void addLogEntry(String text) { addLogEntry(new Entry(text)); }

  /**
   * Adds a log entry consisting of the lines of as text
   * when the text came from text with multiple lines and
   * those lines are to be associated with a single log
   * entry.
   * @param data <code>String[]</code> representing a multiple
   *        lines without line delimiters.
   * @see Log.Entry
   */
public void addLogEntry(String[] data) { addLogEntry(new Entry(data)); }

  /**
   * Add a log entry.  Observers will be notified when the
   * log switches.
   * @param entry <code>Entry</code> to append to the log.
   * @see #Entry
   */
public synchronized void addLogEntry(Entry entry) {
    data.addElement(entry);
    if (data.size() == slots) { switchLog(); }
  }

  /**
   * Send the contents to the output stream when there is
   * data to send.
   * @param out <code>OutputStream</code> to which log
   *        entry data is to be sent.
   * @see OutputStream
   */
public void writeLog(OutputStream out, Vector data) {
    if (data != null) {
      PrintWriter writer = new PrintWriter(out, true);
      for (int x = 0; x < data.size(); x++) {
        writer.print(data.elementAt(x));
      }
      writer.flush();
    }
  }

  /**
   * Send the contents to the output stream when there is
   * data to send.
   * @param out <code>OutputStreamWriter</code> to which log
   *        entry data is to be sent.
   * @see OutputStream
   */
public void writeLog(OutputStreamWriter out, Vector data) {
    if (data != null) {
      try {
        for (int x = 0; x < data.size(); x++) {
          String text = data.elementAt(x).toString();
          out.write(text, 0, text.length());
        }
        out.flush();
      } catch (IOException ioe) {}
    }
  }

  /**
   * Send the contents to the <code>StringWriter</code> when there is
   * data to send.
   * @param out <code>StringWriter</code> to which log
   *        entry data is to be sent.
   * @see OutputStream
   */
public void writeLog(StringWriter out, Vector data) {
    if (data != null) {
      for (int x = 0; x < data.size(); x++) {
        out.write(((Entry)data.elementAt(x)).toString());
      }
    }
  }

  /**
   * String format of this <code>Log</code> object with its slots
   * and the entries added since the last switch.
   */
public synchronized String toString() {
    StringWriter sw = new StringWriter();
    sw.write("Log\n");
    sw.write("\tslots=" + slots + '\n');
    sw.write("\tdata=");
    writeLog(sw, data);
    return sw.toString();
  }

}
