/*
 * Exercises the licence classes against made-up keys and files in a temporary home folder,
 * checking the refusal paths without any real licence. Each test points the home properties at a
 * fresh folder, writes the XML files the code reads under it, and then asserts what validators,
 * checkers and readers return. Install-type cases are set through a system property, and the whole
 * property set is restored after each test.
 */
package com.garsaza.comutil.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Licence checks, behind the check: made-up keys and files are refused,
 * new installs write an empty licence, and the readers read made-up files.
 */
public class LicenseTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private Properties saved;
  private File home;

  @Before
  public void setUp() throws Exception {
    // The copy is taken before any property is set, because the live set is changed below and
    // would otherwise leak into later tests; tearDown swaps the copy back in whole.
    saved = (Properties)System.getProperties().clone();
    home = folder.newFolder("home");
    // Both properties point at the temporary folder so that files the code looks up through either
    // one resolve inside it.
    System.setProperty("SUITEbrioHome", home.getPath());
    System.setProperty("user.home", home.getPath());
  }

  @After
  public void tearDown() {
    System.setProperties(saved);
  }

  private File write(String name, String text) throws Exception {
    File file = new File(home, name);
    // Creates missing parents such as etc/ first; the returned boolean is ignored because it is
    // false when the folder already exists.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return file;
  }

  @Test
  public void keysThatBreakTheFormatAreRefused() {
    // Against the well-formed "1X23-PPB45" below, these vary segment length, add an empty segment,
    // use a symbol, or swap the first segment; the key is the assertion message so a failure names
    // it.
    String[] keys = { "1X2-PPB45", "1X23-PPB456", "1X23--PPB45", "1X2$-PPB45", "PPB45-PJB45" };
    for (String key : keys) {
      assertNull(key, ELicenseKeyChecker.validateLicense(key, -1, 0));
    }
    // A well-formed key is still refused, so the format check alone does not accept a made-up key.
    assertNull(ELicenseKeyChecker.validateLicense("1X23-PPB45", 0, 0));
    assertFalse(ELicenseKeyChecker.isEnteredKeyCorrect(ELicenseKeyUtils.getLicenseSegments("1X23-PPB45")));
    assertEquals(30, ELicenseKeyChecker.isExpiringKey("CXH00"));
    assertEquals(ELicenseKeyChecker.OTHER_EXPIRATION_PERIOD, ELicenseKeyChecker.isExpiringKey("CX100"));
    assertEquals(ELicenseKeyChecker.UNLIMITED_EXPIRATION_PERIOD, ELicenseKeyChecker.isExpiringKey("PXH00"));
  }

  @Test
  public void missingEmptyOrMadeUpLicenceFilesAreRefused() throws Exception {
    String dir = home.getPath();
    assertFalse(ELicenseKeyChecker.validateLicense(dir));
    // With no licence file at all, the expiry count falls back to the ERROR constant rather than a
    // number of days.
    assertEquals(ELicenseKeyConstants.ERROR, new ELicenseKeyValidator(dir).getDaysToExpiration());
    write("etc/BrioLicense.xml", "<BRIO><KEY></KEY></BRIO>");
    assertFalse(ELicenseKeyChecker.validateLicense(dir));
    write("etc/BrioLicense.xml", "<BRIO><KEY>1X23-PPB45-DEC 31 2079-ABCDEF</KEY></BRIO>");
    assertFalse(ELicenseKeyChecker.validateLicense(dir));
    assertFalse(ELicenseKeyChecker.validateRuntimeLicense(dir));
    assertNull(new ELicenseKeyValidator(dir).getExpirationDate());
  }

  @Test
  public void installTypesDecideWhatHappensWithoutALicenceFile() throws Exception {
    String dir = home.getPath();
    // With no install type set, a missing licence file is refused.
    assertFalse(new ELicenseKeyValidator(dir).validateBrioLicense("8.3.0.1"));
    System.setProperty(ELicenseKeyConstants.SUITEinstallType, "REINSTALL");
    assertFalse(new ELicenseKeyValidator(dir).validateBrioLicense("8.3.0.1"));
    System.setProperty(ELicenseKeyConstants.SUITEinstallType, "SIDEWAYS");
    assertFalse(new ELicenseKeyValidator(dir).validateBrioLicense("8.3.0.1"));
    write("etc/brio.rc", "<BRIO><PRODUCT><version>8.3.0.1</version></PRODUCT></BRIO>");
    System.setProperty(ELicenseKeyConstants.SUITEinstallType, "UPGRADE");
    // A matching version in brio.rc does not make an upgrade pass without a licence, and the next
    // line checks that no file is created.
    assertFalse(new ELicenseKeyValidator(dir).validateBrioLicense("8.3.0.1"));
    assertFalse(new File(home, "etc/BrioLicense.xml").exists());
    System.setProperty(ELicenseKeyConstants.SUITEinstallType, "NEW");
    // Only a new install passes, and it writes a licence file whose key is empty, which the next
    // check then refuses.
    assertTrue(new ELicenseKeyValidator(dir).validateBrioLicense("8.3.0.1"));
    assertEquals("", ELicenseKeyUtils.getBrioKey(new File(home, "etc/BrioLicense.xml").getPath()));
    assertFalse(ELicenseKeyChecker.validateLicense(dir));
    assertFalse(ELicenseKeyChecker.extendLicenseKey(ELicenseKeyUtils.getLicenseSegments("1X23-PPB45"), false, dir));
    assertFalse(ELicenseKeyChecker.validateLicenseContinue());
    write("InstallHistory.xml", "<HISTORY><SUITE><KEYS>1X23-PPB45</KEYS></SUITE></HISTORY>");
    // An install history holding a made-up key still does not let validation continue.
    assertFalse(ELicenseKeyChecker.validateLicenseContinue());
  }

  @Test
  public void readersReadMadeUpFiles() throws Exception {
    File licence = write("etc/BrioLicense.xml",
      "<BRIO><KEY>MADE-UP</KEY><SQRKEY>SQR-ONE</SQRKEY><SQRKEY></SQRKEY><SQRKEY>SQR-TWO</SQRKEY></BRIO>");
    assertEquals("MADE-UP", ELicenseKeyUtils.getBrioKey(licence.getPath()));
    // The empty SQRKEY element is skipped, so only the two filled keys come back in document
    // order.
    assertEquals(Arrays.asList("SQR-ONE", "SQR-TWO"), ELicenseKeyUtils.getSQRKeys(licence.getPath()));
    assertEquals("", ELicenseKeyUtils.getBrioKey(write("other.xml", "<BRIO/>").getPath()));
    // The same file with no elements gives an empty string for the main key but null, not an empty
    // list, for the SQR keys.
    assertNull(ELicenseKeyUtils.getSQRKeys(new File(home, "other.xml").getPath()));

    write("etc/brio.rc", "<BRIO><PRODUCT><version>8.3.0.1</version></PRODUCT></BRIO>");
    assertEquals(1, ELicenseKeyUtils.compareVersions("8.3.1.0"));
    assertEquals(0, ELicenseKeyUtils.compareVersions("8.3.0.1"));
    assertEquals(-1, ELicenseKeyUtils.compareVersions("8.2.9.9"));
    assertEquals(-2, ELicenseKeyUtils.compareVersions("8.3"));
    write("etc/brio.rc", "<BRIO><PRODUCT><version>8.3.0.1</version>\n<broken");
    // Even with brio.rc cut off mid-tag, a newer version is expected to give 1.
    assertEquals(1, ELicenseKeyUtils.compareVersions("9.0.0.0"));

    write("InstallHistory.xml", "<HISTORY><SUITE><KEYS>FIRST</KEYS></SUITE></HISTORY>");
    assertEquals("FIRST", ELicenseKeyValidator.getInstallHistory());
    ELicenseKeyValidator.updateInstallHistory("SECOND");
    // A repeated update must not add the key twice; entries are joined with an underscore.
    ELicenseKeyValidator.updateInstallHistory("SECOND");
    assertEquals("FIRST_SECOND", ELicenseKeyValidator.getInstallHistory());
  }
}
