package com.garsaza.comutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Property sheets read from the bundles of this class under properties/.
 */
public class PropertySheetTest {

  private final PropertySheet sheet = new PropertySheet(PropertySheetTest.class.getName());

  private void assertRefused(String name, String value) {
    try {
      sheet.setProperty(name, value);
      fail(name + "=" + value + " was accepted");
    } catch (PropertyException e) {
      assertEquals("PropertyValueIsInValid", e.getMsgID());
    }
  }

  @Test
  public void rangeAndListValidatorsAcceptGoodValuesAndRefuseOthers() throws Exception {
    assertEquals("80", sheet.getProperty("port"));
    sheet.setProperty("port", "100");
    sheet.setProperty("color", "green");
    assertEquals("100", sheet.getProperty("port"));
    assertEquals("green", sheet.getProperty("color"));
    assertRefused("port", "0");
    assertRefused("port", "101");
    assertRefused("port", "eighty");
    assertRefused("color", "blue");
    assertEquals("100", sheet.getProperty("port"));
  }

  @Test
  public void securedValuesAreStoredEncodedAndReadBackPlain() throws Exception {
    assertEquals("hidden", sheet.getProperty("secret"));
    String stored = sheet.getProperties().getProperty("secret");
    assertFalse(stored.contains("hidden"));
    assertEquals(Long.valueOf(4096), sheet.getCapability("limit"));
    assertNotEquals(Long.valueOf(4096), sheet.getCapabilities().get("limit"));
    assertFalse(sheet.getCapabilities().get("limit").toString().contains("4096"));
  }

  @Test
  public void valuesMatchedByAPatternAreStoredUnderTheirOwnNames() throws Exception {
    assertEquals("10", sheet.getProperty("server.a.port"));
    assertEquals("20", sheet.getProperty("server.b.port"));
    sheet.setProperty("server.a.port", "30");
    assertEquals("30", sheet.getProperty("server.a.port"));
    assertEquals("20", sheet.getProperty("server.b.port"));
    assertEquals(null, sheet.getProperty("server.*.port"));
    assertEquals(Integer.valueOf(10), sheet.getCapability("server.a.port"));
    assertEquals(Integer.valueOf(20), sheet.getCapability("server.b.port"));
    assertEquals(null, sheet.getCapability("server.*.port"));
  }
}
