/*
 * Checks PropertySheet as built from this class's name: values and descriptions come from bundles
 * under properties/ for PropertySheetTest, its superclass SheetBase and its interface SheetFace.
 * Range and list descriptions refuse bad values with PropertyValueIsInValid and keep the old
 * value, secured values are stored encoded yet read back plain, and names matching a pattern
 * description keep their own values. copy, SecureProperties and SecureCapabilities without a
 * description table, and save followed by reload from the classpath are checked too.
 */
package com.garsaza.comutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ResourceBundle;

import org.junit.Test;

/** An interface whose bundles the sheet of PropertySheetTest reads too. */
interface SheetFace {}

/** A superclass whose bundles the sheet of PropertySheetTest reads too. */
class SheetBase {}

/**
 * Property sheets read from the bundles of this class under properties/.
 */
public class PropertySheetTest extends SheetBase implements SheetFace {

  /**
   * JUnit 4 creates a new test instance per test method, so each test gets a fresh sheet and sets
   * made in one test do not reach another.
   */
  private final PropertySheet sheet = new PropertySheet(PropertySheetTest.class.getName());

  /**
   * Each refusal must come as a PropertyException with id PropertyValueIsInValid, not as any other
   * failure.
   */
  private void assertRefusedBy(PropertySheet target, String name, String value) {
    try {
      target.setProperty(name, value);
      fail(name + "=" + value + " was accepted");
    } catch (PropertyException e) {
      assertEquals("PropertyValueIsInValid", e.getMsgID());
    }
  }

  @Test
  public void rangeAndListValidatorsAcceptGoodValuesAndRefuseOthers() throws Exception {
    // The default value comes from the bundle.
    assertEquals("80", sheet.getProperty("port"));
    sheet.setProperty("port", "100");
    sheet.setProperty("color", "green");
    assertEquals("100", sheet.getProperty("port"));
    assertEquals("green", sheet.getProperty("color"));
    // 100 is accepted while 0 and 101 are refused, so 100 lies within the range and 101 outside
    // it.
    assertRefusedBy(sheet, "port", "0");
    assertRefusedBy(sheet, "port", "101");
    // Text that does not convert is refused with the same id as a value out of range.
    assertRefusedBy(sheet, "port", "eighty");
    assertRefusedBy(sheet, "color", "blue");
    assertEquals("100", sheet.getProperty("port"));
  }

  @Test
  public void securedValuesAreStoredEncodedAndReadBackPlain() throws Exception {
    assertEquals("hidden", sheet.getProperty("secret"));
    // getProperties gives the stored form, which must not contain the plain text.
    String stored = sheet.getProperties().getProperty("secret");
    assertFalse(stored.contains("hidden"));
    assertEquals(Long.valueOf(4096), sheet.getCapability("limit"));
    // The stored capability is an encoded object, not the Long, and its text does not show 4096.
    assertNotEquals(Long.valueOf(4096), sheet.getCapabilities().get("limit"));
    assertFalse(sheet.getCapabilities().get("limit").toString().contains("4096"));
    // toString shows the stored forms, so neither secured value may appear in plain text.
    assertFalse(sheet.toString(), sheet.toString().contains("secret=hidden"));
    assertFalse(sheet.toString(), sheet.toString().contains("limit=4096"));
  }

  @Test
  public void valuesWithoutADescriptionTableAreCheckedByTheirOwnDescription() throws Exception {
    // A description built in code, with no sheet or bundle behind it.
    PropertyDescription count = new PropertyDescription();
    count.setName("count");
    count.validation("java.lang.Integer", PropertyDescription.vrange,
      new Object[] { Integer.valueOf(1), Integer.valueOf(9) }, "com.garsaza.comutil.IntegerValidator");
    // Built without a description table, so setProperty is given the description to check against.
    SecureProperties properties = new SecureProperties();
    properties.setProperty(count, "5");
    assertEquals("5", properties.getProperty("count"));
    SecureCapabilities capabilities = new SecureCapabilities();
    capabilities.setCapability(count, Integer.valueOf(5));
    assertEquals(Integer.valueOf(5), capabilities.getCapability("count"));
    try {
      // 10 is above the range 1 to 9 and is refused.
      capabilities.setCapability(count, Integer.valueOf(10));
      fail("10 was accepted");
    } catch (PropertyException e) {
      assertEquals("PropertyValueIsInValid", e.getMsgID());
    }
  }

  @Test
  public void valuesMatchedByAPatternAreStoredUnderTheirOwnNames() throws Exception {
    // One pattern description, server.*.port, covers both names; each keeps its own value.
    assertEquals("10", sheet.getProperty("server.a.port"));
    assertEquals("20", sheet.getProperty("server.b.port"));
    sheet.setProperty("server.a.port", "30");
    assertEquals("30", sheet.getProperty("server.a.port"));
    assertEquals("20", sheet.getProperty("server.b.port"));
    // The pattern name itself holds no value.
    assertEquals(null, sheet.getProperty("server.*.port"));
    // Capabilities under the same pattern come back typed as Integer.
    assertEquals(Integer.valueOf(10), sheet.getCapability("server.a.port"));
    assertEquals(Integer.valueOf(20), sheet.getCapability("server.b.port"));
    assertEquals(null, sheet.getCapability("server.*.port"));
  }

  @Test
  public void bundlesOfInterfacesAndSuperclassesAreReadAndUndescribedOnesLeftOut() {
    assertEquals("fromInterface", sheet.getProperty("face"));
    assertEquals("fromSuperclass", sheet.getProperty("base"));
    // A key in the bundles without a description is left out.
    assertEquals(null, sheet.getProperty("undescribed"));
  }

  @Test
  public void copyTakesTheValuesAndDescriptions() throws Exception {
    // An empty sheet; copy must bring the descriptions as well, as the refusal of "blue" shows.
    PropertySheet copy = new PropertySheet();
    copy.copy(sheet);
    assertEquals("80", copy.getProperty("port"));
    assertEquals(Long.valueOf(4096), copy.getCapability("limit"));
    assertRefusedBy(copy, "color", "blue");
    // port is not secured, so toString shows it in plain text.
    assertTrue(copy.toString().contains("port=80"));
  }

  @Test
  public void savedFilesLoadBackFromTheClasspath() throws Exception {
    // A name with no bundles yet; the test creates and then deletes them.
    String name = "com.garsaza.comutil.SavedSheet";
    PropertySheet built = new PropertySheet(name);
    PropertyDescription size = new PropertyDescription();
    size.setName("size");
    size.setLabel("Size");
    size.validation("java.lang.Short", PropertyDescription.vrange,
      new Object[] { Short.valueOf((short)1), Short.valueOf((short)9) }, "com.garsaza.comutil.ShortValidator");
    built.setPropertyDescription(size);
    built.setProperty("size", "5");
    PropertyDescription ratio = new PropertyDescription();
    ratio.setName("ratio");
    ratio.setLabel("Ratio");
    ratio.validation("java.lang.Double", PropertyDescription.vlist,
      new Object[] { Double.valueOf(0.5), Double.valueOf(1.5) }, "com.garsaza.comutil.DoubleValidator");
    built.setCapabilityDescription(ratio);
    // The capability is given as text and converted by its description to Double.
    built.setCapability(ratio, "1.5");
    // Saving into the properties folder of the test classpath lets ResourceBundle find the files
    // afterwards.
    File dir = new File(PropertySheetTest.class.getResource("/properties").toURI());
    String[] kinds = { PropertySheet.PROPERTIES, PropertySheet.PROPERTYDESCRIPTIONS,
      PropertySheet.CAPABILITIES, PropertySheet.CAPABILITYDESCRIPTIONS };
    try {
      built.save(dir);
      for (String kind : kinds) {
        // Each kind gets its own file, named by composeResourceName plus ".properties".
        assertTrue(kind, new File(dir, PropertySheet.composeResourceName(name, kind) + ".properties").isFile());
      }
      // ResourceBundle caches lookups, including failed ones, so the cache is cleared for the new
      // files to be seen.
      ResourceBundle.clearCache();
      PropertySheet loaded = new PropertySheet(name);
      assertEquals("5", loaded.getProperty("size"));
      assertEquals(Double.valueOf(1.5), loaded.getCapability("ratio"));
      // The saved description keeps the range 1 to 9, so 10 is refused after reload.
      assertRefusedBy(loaded, "size", "10");
    } finally {
      // Deleting in finally keeps the files from being found by later runs.
      for (String kind : kinds) {
        new File(dir, PropertySheet.composeResourceName(name, kind) + ".properties").delete();
      }
    }
  }
}
