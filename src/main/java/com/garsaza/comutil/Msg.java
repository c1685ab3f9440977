package com.garsaza.comutil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class represents message access
 * to the ResourceBundle objects identified
 * by classname.
 *<P>
 * ResourceBundle objects are located in the msgs
 * package and are named after the classname with the dots
 * replaced by underscores.  For example, the classname
 * com.garsaza.comutil.Msg maps to the bundle
 * msgs.com_garsaza_comutil_Msg.
 * If a key is not found for the specified classname, the
 * interfaces and then the superclass of the class are searched.
 *<P>
 * Keys are composed of a message identifier followed by
 * one of these suffixes:<br>
 *<br>
 *     .string     For constant strings
 *     .text       For formatting messages for the user
 *     .logtext    For formatting text for logging
 *     .diagnostic For the classname to instantiate with the
 *                 identifier and arguments.
 *     .exception  For the classname of an Exception to instantiate
 *                 with the identifier and arguments and then throw.
 *<P>
 * This class does not provide any protection against
 * multiple threads.
 *<P>
 * @see ApplicationLog
 */
public class Msg {

  private final static String classname = Msg.class.getName();

  private Log log = null;
  private OutputStream outputstream = null;
  private PrintWriter out = null;
  private Locale locale = null;

  private static final String MSGSDIR = "msgs";
  private static final String STRING = ".string";
  private static final String TEXT = ".text";
  private static final String LOGTEXT = ".logtext";
  private static final String DIAGNOSTIC = ".diagnostic";
  private static final String EXCEPTION = ".exception";

  /**
   * Constructs an instance of this class.
   * System.err will be used to write out messages.
   */
public Msg() { super(); }

  /**
   * Constructs an instance of this class.
   * ApplicationLog will be used to log the msgs
   * associated with this classname.
   * @param out <code>OutputStream</code> to which
   *        messages of the "write" method will be written.
   * @see PrintWriter
   */
public Msg(OutputStream out) { super(); setOutputStream(out); }

  /**
   * Constructs an instance of this class.
   * The OutputStream to which this class writes
   * data is identified by the filename specified.
   * The filename is attempted to be opened.
   * If filename does not exit, it will be created.
   * No attempt is made to truncate the file.
   * @param filename <code>String</code> containing the absolute
   *        filename specification of the file to append
   *        messages to.
   * @see PrintWriter
   * @exception Exception when specified filename cannot be opened
   *            for append write.
   */
public Msg(String filename) throws Exception {
    super();
    try {
      FileOutputStream fos = new FileOutputStream(filename, true);
      setOutputStream(fos);
    } catch (IOException ioe) {
      // Reports the failure on System.err through this class's own UnableToAppendFile message. If
      // that report itself throws, its exception replaces the IOException below.
      new Msg(System.err, classname, "UnableToAppendFile", new Object[] {classname, "Msg", filename, ioe.toString()});
      // The caller gets a plain IOException with only the message text, not the original exception
      // type.
      throw new IOException(ioe.getMessage());
    }
  }

  /**
   * Constructs an instance of this class
   * and processes the requests for this class name,
   * given the message Id, and the optional arguments.
   * Usually invoked by processors that warrent a reference
   * to standard diagnostic message handler with minimal
   * code invasion and a potential need to format the
   * message in a different language.
   * <br>
   * @param classname <code>String</code> of the class
   *        for which the resource specified
   *        exists.
   * @param id <code>String</code> identifying the resource.
   * @param args <code>Object[]</code> of the parms to
   *        pass to the resource.
   * @see com.garsaza.comutil.Msg#Msg
   * @see java.text.MessageFormat
   * @exception Exception as specified by <i>classname</i>,
   *            <i>id</i> and the use of this resource.
   */
public Msg(String classname, String id, Object[] args) throws Exception {
    super();
    write(classname, id, args);
  }

  /**
   * Constructs an instance of this class
   * writing messages to the specified <code>OutputStream</code>
   * and processes the requests for this class name,
   * given the message Id, and the optional arguments.
   * @param out <code>OutputStream</code> for message representation.
   * @param classname <code>String</code> of the class
   *        for which the resource specified
   *        exists.
   * @param id <code>String</code> identifying the resource.
   * @param args <code>Object[]</code> of the parms to
   *        pass to the resource.
   * @see com.garsaza.comutil.Msg#Msg
   * @see java.text.MessageFormat
   * @exception Exception as specified by <i>classname</i>,
   *            <i>id</i> and the use of this resource.
   */
public Msg(OutputStream out, String classname, String id, Object[] args) throws Exception {
    super();
    // Autoflush is on, so each println reaches the stream at once.
    this.out = new PrintWriter(out, true);
    write(classname, id, args);
  }

  /**
   * The text is formatted based on the ResourceBundle
   * objects matching the locale and classname provided
   * by the method call.
   * <br>
   * Writes out the message using the following locale settings if they
   * are set:
   *<br>
   *  language
   *  country
   *  variant
   *<br>
   * @param classname <code>String</code> representing the classname
   *        of the class that created this method.
   * @param id <code>String</code> identifier for the message resource
   *        requested.  i.e.
   * <blockquote>
   *    MyId.text=This is my id that needs formatting # {0}
   * </blockquote>
   * Would produce a message such as:
   * <blockquote>
   *    This is my id that needs formatting #1
   * </blockquote>
   * given a single incremented int argument.
   * It is recommended to use *.string suffix for
   * constant strings used by the application.
   * @param args <code>Object[]</code> representing the arguments to
   *        format the message.
   * @exception Exception if a the indicated resource is found and
   *            creates an exception that will be passed up the call chain.
   */
public void write(String classname, String id, Object[] args) throws Exception {
    // Output and logging run first and the exception step runs last. A message whose bundle names
    // an exception is therefore still shown and logged before it is thrown. An id with none of
    // these four suffix keys does nothing.
    processMsg(classname, id, args);
    processLog(classname, id, args);
    processDiagnostic(classname, id, args);
    processException(classname, id, args);
  }

  /**
   * Writes out the formatted <i>id</i>.text message, if there is one,
   * to System.err if no output was specified.
   */
private void processMsg(String classname, String id, Object[] args) {
    // The System.err default is created on first use and then kept for every later write.
    if (out == null) { out = new PrintWriter(System.err, true); }
    // The key is checked first so that a missing .text entry prints nothing, instead of the
    // fallback text formatMsg would produce. As a result the lookup runs twice.
    String msg = (getResource(classname, id + TEXT) == null) ? null : getMsg(classname, id, args);
    if (msg != null) { out.println(msg); }
  }

  /**
   * Writes out the formatted <i>id</i>.logtext message, if there is one,
   * to the log.  If the log is not specified, then <code>ApplicationLog</code>
   * is used.
   */
private void processLog(String classname, String id, Object[] args) {
    // This is the same check as for .text: a missing .logtext entry logs nothing.
    String msg = (getResource(classname, id + LOGTEXT) == null) ? null : getLogMsg(classname, id, args);
    if (msg != null) {
      if (log == null) {
        ApplicationLog.logMsg(msg);
      } else {
        log.addLogEntry(msg);
      }
    }
  }

  /**
   * Processes <i>id</i>.DIAGNOSTIC from
   * <i>classname</i> diagnostic bundle.  If the value, a
   * constant <code>String</code> specifying a classname,
   * exists, then this method instantiates the class passing
   * the id and the args parms to the instatiated class.
   */
private void processDiagnostic(String classname, String id, Object[] args) {
    String cn = getResource(classname, id + DIAGNOSTIC);
    if (cn != null) {
      try {
        // The named class needs a public constructor taking (String, Object[]), which receives the
        // id and args. The instance is discarded, so only the constructor's effects count. Any
        // failure is ignored, including the constructor throwing.
        Class classtouse = Class.forName(cn);
        Class callargstypes[] = new Class[2];
        callargstypes[0] = Class.forName("java.lang.String");
        // This is the binary name of Object[], matching the args parameter.
        callargstypes[1] = Class.forName("[Ljava.lang.Object;");
        Constructor constructor = classtouse.getConstructor(callargstypes);
        Object callargs[] = new Object[2];
        callargs[0] = id;
        callargs[1] = args;
        constructor.newInstance(callargs);
      } catch (Throwable t) {}
    }
  }

  /**
   * Processes <i>id</i>.EXCEPTION from
   * <i>classname</i> properties suitable
   * for Exception processing.  If the value, a
   * constant <code>String</code> specifying a classname,
   * exists, then this method instantiates the class passing
   * the id and the args parms to the instatiated class.
   * @exception Exception if the resource is identifiable.
   */
private void processException(String classname, String id, Object[] args) throws Exception {
    String cn = getResource(classname, id + EXCEPTION);
    Exception newException = null;
    if (cn != null) {
      try {
        Class classtouse = Class.forName(cn);
        Class callargstypes[] = new Class[2];
        callargstypes[0] = Class.forName("java.lang.String");
        callargstypes[1] = Class.forName("[Ljava.lang.Object;");
        Constructor constructor = classtouse.getConstructor(callargstypes);
        Object callargs[] = new Object[2];
        callargs[0] = id;
        callargs[1] = args;
        // The class must also extend Exception. Otherwise the cast fails, the failure is swallowed
        // and nothing is thrown.
        newException = (Exception)constructor.newInstance(callargs);
      } catch (Throwable t) {}
      // Thrown outside the try so the catch-all above cannot swallow it.
      if (newException != null) { throw newException; }
    }
  }

  /**
   * Format the message and return it.  If the message cannot
   * be formatted, a text describing the request is logged
   * and returned instead.
   */
private String formatMsg(String classname, String id, Object[] args, String suffix) {
    String format;
    String msg = null;
    String resource = getResource(classname, id + suffix);
    try {
      // A missing key takes the same fallback path as a malformed pattern.
      if (resource == null) { throw new Exception("No message skeleton"); }
      // Lone apostrophes are doubled first, so text such as "can't" keeps its apostrophe instead
      // of opening a quoted section.
      format = escapeQuote(resource);
      MessageFormat messageFormat = new MessageFormat(format);
      StringBuffer toAppendTo = new StringBuffer("");
      // The locale affects how numbers and dates among the args are rendered.
      if (locale != null) { messageFormat.setLocale(locale); }
      // A null args array, or too few args, leaves placeholders such as "{0}" in the output rather
      // than failing.
      msg = messageFormat.format(args, toAppendTo, null).toString();
    } catch (Exception e) {
      StringBuffer sb = new StringBuffer();
      // The fallback lists the arguments comma-separated, so {1, null} becomes "1, null". A null
      // args array lists nothing.
      for (int x = 0; (args != null) && (x < args.length); x++) {
        if (x > 0) { sb.append(", "); }
        sb.append((args[x] == null) ? "null" : args[x]);
      }
      msg = "Unable to format message for " + "classname, " + classname +
        ", message identifier, " + id + ", for suffix, " + suffix +
        ", with these arguments: " + sb;
      // The fallback always goes to ApplicationLog, even when a Log was set. It is also returned,
      // so callers still print something.
      ApplicationLog.logMsg(msg);
    }
    return msg;
  }

  /**
   * Formats the MSGTEXT and returns the String value
   * after formatting.
   *<br>see method <code>write</code>
   */
public String getMsg(String classname, String id, Object[] args) {
    return formatMsg(classname, id, args, TEXT);
  }

  /**
   * Formats the MSGLOG and returns the String value
   * after formatting.
   *<br>see method <code>write</code>
   */
public String getLogMsg(String classname, String id, Object[] args) {
    return formatMsg(classname, id, args, LOGTEXT);
  }

  /**
   * Resolves the class and key and acts as String
   * resolver.
   *<br>see method <code>write</code>
   */
public String getString(String classname, String key) {
    return getResource(classname, key + STRING);
  }

  /**
   * Specifies the locale to generate messages in.
   * The Object is set outside a synchronized method.
   * @param locale String[3] of choices usually called
   *        as follows:  locale = {"fr", "FR"};
   */
public void setLocale(String[] locale) {
    String[] loc = { "", "", "" };
    // Missing entries stay empty: {"fr", "FR"} becomes language fr, country FR and no variant.
    // More than three entries throws ArrayIndexOutOfBoundsException, and a null array throws
    // NullPointerException.
    for (int x = 0; x < locale.length; x++) {
      loc[x] = locale[x];
    }
    this.locale = new Locale(loc[0], loc[1], loc[2]);
  }

  /**
   * Specifies the locale to generate messages in.
   * null reverts to the default locale.
   * The Object is set outside a synchronized method.
   * @param locale <code>Locale</code> object.
   */
public void setLocale(Locale locale) { this.locale = locale; }

  /**
   * Object currently used to format messages.
   * @return <code>Locale</code> object used to generate
   *         messages.  null means use of the default
   *         Locale specification.
   */
public Locale getLocale() { return locale; }

  /**
   * Object currently used to format messages.
   * @return <code>String[]</code> object used to generate
   *         messages.  null means use of the default
   *         Locale specification.  Object
   *         returned must match input parms to the
   *         setLocale method.
   */
public String[] getLocaleAsString() {
    String[] toreturn = null;
    if (locale != null) {
      // The array always has three entries, with unset parts as empty strings, so it can be passed
      // back to setLocale(String[]).
      toreturn = new String[3];
      toreturn[0] = locale.getLanguage();
      toreturn[1] = locale.getCountry();
      toreturn[2] = locale.getVariant();
    }
    return toreturn;
  }

  /**
   * Specifies the place to write log messages.
   * null means to use the ApplicationLog facility.
   * The Object is set outside a synchronized method.
   * @param log <code>Log</code> to write messages
   *        such as MSGLOG to.
   */
public void setLog(Log log) { this.log = log; }

  /**
   * @return <code>Log</code> place to write messages.
   *         null means ApplicationLog facility is to be
   *         used.
   */
public Log getLog() { return log; }

  /**
   * Specifies the place to write messages.
   * The Object is set outside a synchronized method.
   * @param outputstream <code>OutputStream</code> to write
   *        messages such as MSGTEXT to.
   */
public void setOutputStream(OutputStream outputstream) {
    this.outputstream = outputstream;
    // A new PrintWriter replaces the old one, which is not closed. A null stream fails here, so
    // getOutputStream returns null only while no stream has been set.
    out = new PrintWriter(this.outputstream, true);
  }

  /**
   * @return <code>OutputStream</code> place to write messages.
   *         null means System.err facility is to be
   *         used.
   */
public OutputStream getOutputStream() { return outputstream; }

  /**
   * Resolves a string resource from a ResourceBundle.
   * @param classname <code>String</code> of the class
   *        for which the resource specified
   *        exists.
   * @param key <code>String</code> key for resource.
   * @return String if a classname and a key has
   *         been resolved.  null if no resource
   *         exists for the classname.  Note that
   *         exceptions are captured by this method
   *         and turn into null classname resource bundles.
   */
private String getResource(String classname, String key) {
    String toreturn = null;
    ResourceBundle msgBundle = null;
    try {
      // A missing bundle or key throws inside this try and leaves toreturn null, which starts the
      // inherited search.
      String basename = composeResourcePathName(classname);
      // With no locale set, the JVM default locale picks the bundle variant.
      if (locale == null) {
        msgBundle = ResourceBundle.getBundle(basename);
      } else {
        msgBundle = ResourceBundle.getBundle(basename, locale);
      }
      toreturn = msgBundle.getString(key);
    } catch (Throwable t) {}
    // The search order is the class's own bundle, then each direct interface in declaration order
    // (each searched recursively), then the superclass chain. The first hit wins, so a subclass
    // entry overrides an inherited one. A class name that cannot be loaded gets only its own
    // bundle searched.
    if (toreturn == null) {
      try {
        Class thisclass = Class.forName(classname);
        Class[] interfaces = thisclass.getInterfaces();
        for (int x = 0; (x < interfaces.length) && (toreturn == null); x++) {
          toreturn = getResource(interfaces[x].getName(), key);
        }
      } catch (Throwable t) {}
    }
    if (toreturn == null) {
      try {
        Class thisclass = Class.forName(classname);
        // The recursion ends at Object and at interfaces, whose superclass is null.
        if (thisclass != null) { thisclass = thisclass.getSuperclass(); }
        if (thisclass != null) { toreturn = getResource(thisclass.getName(), key); }
      } catch (Throwable t) {}
    }
    return toreturn;
  }

  /**
   * Utility method that prints the key=value pairs of the resource
   * bundle for <i>classname</i> to System.out and then recurses
   * into its superclass and interfaces.
   * @param classname <code>String</code> to dump and
   *        search.
   */
public void dump(String classname) {
    try {
      // This uses the default locale even when a locale is set on this instance.
      ResourceBundle bundle = ResourceBundle.getBundle(composeResourcePathName(classname));
      Enumeration keys = bundle.getKeys();
      while (keys.hasMoreElements()) {
        String key = (String)keys.nextElement();
        System.out.println(key + "=\"" + bundle.getString(key) + "\"");
      }
    } catch (Throwable t) {}
    try {
      Class thisclass = Class.forName(classname);
      // For Object or an interface the superclass is null, and the resulting exception ends that
      // branch. Unlike getResource, this visits the superclass before the interfaces. An interface
      // reached by several paths is printed each time.
      String superclass = thisclass.getSuperclass().getName();
      dump(superclass);
    } catch (Throwable t) {}
    try {
      Class thisclass = Class.forName(classname);
      Class[] interfaces = thisclass.getInterfaces();
      for (int x = 0; x < interfaces.length; x++) {
        dump(interfaces[x].getName());
      }
    } catch (Throwable t) {}
  }

  /**
   * Convenience for prefixing the extension for the classname
   * and returning the resource name.
   * Example: <i>classname</i> of
   * com.garsaza.BServer returns
   * msgs.com_garsaza_BServer.properties
   */
public static String composeResourceFileName(String classname) {
    return composeResourcePathName(classname) + ".properties";
  }

  /**
   * Convenience for fully qualifying the classname into the location
   * that it would exist in the resource file.  For instance,
   * <i>classname</i> of com.garsaza.BServer returns
   * msgs.com_garsaza_BServer
   */
public static String composeResourcePathName(String classname) {
    return MSGSDIR + '.' +
      composeResourceName(classname);
  }

  /**
   * Convenience for converting the name from a dotted form to
   * an underscore form.  For instance, <i>classname</i> of
   * com.garsaza.BServer returns com_garsaza_BServer.
   */
public static String composeResourceName(String classname) {
    // Only dots change, so a nested class name such as a.B$C keeps its $ and becomes a_B$C.
    return classname.replace('.', '_');
  }

  /**
   * Doubles single quotes that are not already paired so that
   * MessageFormat keeps them as literal quotes.
   */
private String escapeQuote(String toescape) {
    int len = toescape.length();
    StringBuffer sb = new StringBuffer();
    for (int x = 0; x < len; x++) {
      char ch = toescape.charAt(x);
      // A quote is doubled only when neither neighbour is a quote, so "''" passes unchanged. A
      // single quote therefore never opens a quoted section: "'{0}'" becomes "''{0}''" and still
      // substitutes the argument.
      if ((ch == '\'') && ((x == 0) || (toescape.charAt(x - 1) != '\'')) &&
            ((x == (len - 1)) || (toescape.charAt(x + 1) != '\''))) {
        sb.append(ch).append(ch);
      } else {
        sb.append(ch);
      }
    }
    return sb.toString();
  }
}
