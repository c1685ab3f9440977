/*
 * Checks Msg against the msgs bundles of MsgTest and the Util interface it implements: display
 * text, log text and plain strings are formatted by message id, a missing id gives fallback text
 * instead of an exception, and setLocale switches the bundle language. write is expected to append
 * the display text to a file or stream and send the log text to the Log given by setLog. The
 * nested Refusal and Noted classes are what the Refused and Alarm messages are expected to
 * construct, so their constructors record what Msg passes them.
 */
package com.garsaza.comutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Messages of the msgs bundle of this class, and of its Util interface.
 */
public class MsgTest implements Util {

  private static final String classname = MsgTest.class.getName();

  /** The exception that the Refused message throws. */
  public static class Refusal extends Exception {
    /**
     * Builds the text as id, a space and the first argument, so "Refused" with { "it" } gives
     * "Refused it"; args must hold at least one element.
     */
    public Refusal(String id, Object[] args) { super(id + " " + args[0]); }
  }

  /** The diagnostic that the Refused message makes. */
  public static class Noted implements Diagnostic {
    static Object[] args;
    public Noted(String id, Object[] args) { Noted.args = args; }
  }

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void textLogTextAndStringAreFormattedFromTheClassOrItsInterfaces() {
    Msg msg = new Msg();
    Object[] args = { "Ann", Integer.valueOf(3) };
    // Hello takes two arguments, the name and the count.
    assertEquals("Hello Ann, you have 3 messages.", msg.getMsg(classname, "Hello", args));
    // Same id, but the log text differs from the display text.
    assertEquals("greeted Ann", msg.getLogMsg(classname, "Hello", args));
    assertEquals("The title", msg.getString(classname, "Title"));
    // Three arguments are passed, but only the third, x, is expected in the sentence.
    assertEquals("The property x has no description.",
      msg.getMsg(classname, "PropertyNotFound", new Object[] { classname, "m", "x" }));
    // An id the bundle lacks yields fallback text that names the class and the id rather than
    // throwing.
    assertTrue(msg.getMsg(classname, "Missing", args).startsWith("Unable to format message for classname, "
      + classname + ", message identifier, Missing"));
    // Null arguments are accepted and end the fallback text with an empty argument list.
    assertTrue(msg.getMsg(classname, "Missing", null).endsWith("with these arguments: "));
    // The locale is given as an array of parts; after "fr" the same id is expected in French.
    msg.setLocale(new String[] { "fr" });
    assertEquals("Bonjour Ann, vous avez 3 messages.", msg.getMsg(classname, "Hello", args));
  }

  @Test
  public void writeAppendsTheTextToAFileAndTheLogTextToTheLog() throws Exception {
    File file = folder.newFile();
    // Existing content proves that write appends rather than overwrites.
    Files.write(file.toPath(), "before\n".getBytes());
    // One slot, so each logged text is flushed to the observer as soon as it is added.
    Log log = new Log(1);
    ByteArrayOutputStream logged = new ByteArrayOutputStream();
    new LogObserver(log, logged);
    for (String name : new String[] { "Ann", "Bob" }) {
      // A new Msg for each name on the same path; the second must still append after the first.
      Msg msg = new Msg(file.getPath());
      msg.setLog(log);
      msg.write(classname, "Hello", new Object[] { name, Integer.valueOf(1) });
    }
    assertEquals("before\nHello Ann, you have 1 messages.\nHello Bob, you have 1 messages.\n",
      new String(Files.readAllBytes(file.toPath())).replace(System.lineSeparator(), "\n"));
    assertTrue(logged.toString(), logged.toString().contains("\tgreeted Ann\n"));
    assertTrue(logged.toString(), logged.toString().contains("\tgreeted Bob\n"));
  }

  @Test
  public void diagnosticAndExceptionEntriesMakeTheirClasses() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Noted.args = null;
    try {
      // The constructor is expected to write "Refused it." to out and construct Noted before
      // throwing Refusal.
      new Msg(out, classname, "Refused", new Object[] { "it" });
      fail("nothing thrown");
    } catch (Refusal e) {
      assertEquals("Refused it", e.getMessage());
    }
    assertEquals("Refused it.", out.toString().trim());
    assertEquals("it", Noted.args[0]);
    Log log = new Log(1);
    ByteArrayOutputStream logged = new ByteArrayOutputStream();
    new LogObserver(log, logged);
    Msg msg = new Msg(out);
    msg.setLog(log);
    try {
      msg.write(classname, "Alarm", new Object[] { "that" });
      fail("nothing thrown");
    } catch (Refusal e) {
      assertEquals("Alarm that", e.getMessage());
    }
    assertEquals("Refused it.", out.toString().trim());
    assertEquals("", logged.toString());
  }
}
