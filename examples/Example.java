/*
 * Exercises comutil from a caller's side. It reads values and a capability from a PropertySheet
 * named after this class and tries one change that may be refused. It saves the sheet to a folder
 * and lists what was written, then generates two Uuids and reads one back from its text. Last, it
 * attaches an observer to the shared application log and checks a licence key between Monitor
 * start and stop calls.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import com.garsaza.comutil.ApplicationLog;
import com.garsaza.comutil.Log;
import com.garsaza.comutil.LogObserver;
import com.garsaza.comutil.Monitor;
import com.garsaza.comutil.Msg;
import com.garsaza.comutil.PropertyException;
import com.garsaza.comutil.PropertySheet;
import com.garsaza.comutil.Uuid;
import com.garsaza.comutil.license.ELicenseKeyChecker;

/**
 * A caller of comutil.  Arguments: [folder to save the sheet in] [licence key].
 */
public class Example {

  private static final String classname = Example.class.getName();

  public static void main(String[] args) throws Exception {
    PropertySheet sheet = new PropertySheet(classname);
    System.out.println("port=" + sheet.getProperty("port") + " color=" + sheet.getProperty("color")
      + " password=" + sheet.getProperty("password") + " limit=" + sheet.getCapability("limit"));
    // Reads the raw stored text of password instead of getProperty's value.
    System.out.println("password as stored: " + sheet.getProperties().getProperty("password"));
    try {
      sheet.setProperty("port", "80");
    } catch (PropertyException e) {
      System.out.println("refused: " + e.getMessage());
    }
    // The first argument picks the folder; without one a fresh temporary directory is used.
    File dir = (args.length > 0) ? new File(args[0]) : Files.createTempDirectory("comutil").toFile();
    sheet.save(dir);
    String[] files = dir.list();
    // Sorting makes the printed file list independent of directory order.
    Arrays.sort(files);
    System.out.println("files: " + Arrays.toString(files));
    new Msg(System.out, classname, "Saved", new Object[] { classname, dir });

    Uuid first = new Uuid();
    first.uuidGen();
    Uuid second = new Uuid();
    second.uuidGen();
    // Rebuilding from the text form lets equals show whether the round trip keeps the value.
    Uuid back = new Uuid(first.toString());
    System.out.println("uuids: " + first + " " + second + ", read back equal: " + back.equals(first));

    Log log = ApplicationLog.getLog();
    log.clearLog();
    new LogObserver(log, System.out);
    long startat = Monitor.start("main", "licence", "example");
    String key = (args.length > 1) ? args[1] : "ABCD-EFGHI-JKLMN";
    String products = ELicenseKeyChecker.validateLicense(key, -1, 0);
    // A null result from validateLicense is treated as a refused key.
    System.out.println((products == null) ? "licence key refused: " + key : "licence products: " + products);
    // Stop gets the same three names and the value returned by start.
    Monitor.stop("main", "licence", "example", startat);
    System.out.println("application log:");
    log.clearLog();
  }
}
