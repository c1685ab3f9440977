package com.garsaza.comutil;

/**
 * This class builds the one line debug text of an object:
 * its class name, its identity, an optional label and the
 * text appended to it.
 */
public class Debug
  implements Util {

  private StringBuffer text = new StringBuffer();

  /**
   * Constructs the debug text of an object.
   * @param o <code>Object</code> described.
   * @param classname <code>String</code> class name of the object.
   * @param label <code>String</code> label, left out when null.
   */
public Debug(Object o, String classname, String label) {
    super();
    text.append(classname + '@' + Integer.toHexString(System.identityHashCode(o)));
    if (label != null) { text.append(' ' + label); }
    text.append('[');
  }

  /**
   * Appends text to the debug text.
   * @param data <code>String</code> to append.
   */
public void append(String data) { text.append(data); }

  /**
   * @return <code>String</code> debug text.
   */
public String toString() { return text.toString() + ']'; }

}
