/*
 * Checks StringPropertyAdapter and ObjectPropertyAdapter against bundles under properties/. Loaded
 * into a plain Hashtable, both are expected to keep every key as text. Loaded into a
 * SecureCapabilities built from descriptions, ObjectPropertyAdapter is expected to convert values
 * to their described types, leave out keys without a description, and report those on the shared
 * application log. Saved output of both adapters must read back with Properties.load.
 */
package com.garsaza.comutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.Test;

/**
 * The property adapters load bundles and save properties.
 */
public class PropertyAdapterTest {

  /**
   * Bundle base names are this prefix plus a kind, for example the prefix followed by
   * "Capabilities".
   */
  private static final String bundle = "properties.com_garsaza_comutil_PropertyAdapterTest_";

  @Test
  public void loadingIntoAHashtableKeepsEveryKey() throws Exception {
    ResourceBundle rb = ResourceBundle.getBundle(bundle + "Capabilities");
    PropertyAdapter[] adapters = { new StringPropertyAdapter(), new ObjectPropertyAdapter() };
    for (PropertyAdapter adapter : adapters) {
      // A plain Hashtable carries no descriptions, so neither adapter converts or filters: "size"
      // stays the text "1.5".
      Hashtable table = new Hashtable();
      adapter.load(rb, table);
      assertEquals("1.5", table.get("size"));
      assertEquals("7", table.get("undescribed"));
    }
  }

  @Test
  public void objectAdapterGivesTypedValuesAndSkipsAndLogsUndescribedKeys() throws Exception {
    Hashtable descriptions = new Hashtable();
    new PropertyDescription().load(ResourceBundle.getBundle(bundle + "CapabilityDescriptions"), descriptions);
    // Given the descriptions, the capabilities let load convert each value by its description.
    SecureCapabilities capabilities = new SecureCapabilities(descriptions);
    Log log = ApplicationLog.getLog();
    // Flushes earlier entries before the observer is attached, so only this load's entries reach
    // out.
    log.clearLog();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    LogObserver observer = new LogObserver(log, out);
    try {
      new ObjectPropertyAdapter().load(ResourceBundle.getBundle(bundle + "Capabilities"), capabilities);
      // Flushes the entries about undescribed keys while the observer is still attached.
      log.clearLog();
    } finally {
      log.deleteObserver(observer);
    }
    // The description of size gives Float, so the text "1.5" becomes 1.5f.
    assertEquals(Float.valueOf(1.5f), capabilities.getCapability("size"));
    assertFalse(capabilities.containsKey("undescribed"));
    assertTrue(out.toString(), out.toString().contains("the description undescribed named by undescribed is not defined"));
  }

  @Test
  public void savedPropertiesLoadBack() throws Exception {
    Properties properties = new Properties();
    properties.setProperty("name", "value with = and spaces");
    SecureCapabilities capabilities = new SecureCapabilities();
    capabilities.put("count", Integer.valueOf(3));
    ByteArrayOutputStream objects = new ByteArrayOutputStream();
    // Each adapter saves the other kind of table, and the value holds "=" and spaces, so both must
    // write escaped text that Properties.load reads back; the Integer 3 must come back as "3".
    new ObjectPropertyAdapter().save(objects, properties);
    ByteArrayOutputStream strings = new ByteArrayOutputStream();
    new StringPropertyAdapter().save(strings, capabilities);
    Properties loaded = new Properties();
    loaded.load(new ByteArrayInputStream(objects.toByteArray()));
    loaded.load(new ByteArrayInputStream(strings.toByteArray()));
    assertEquals("value with = and spaces", loaded.getProperty("name"));
    assertEquals("3", loaded.getProperty("count"));
  }
}
