/*
 * Checks the rules of PropertyDescription. validation refuses a class name, validation type and
 * value set that do not fit together, with a message that names the property; loading a bundle of
 * descriptions reports bad entries in one exception yet keeps the good ones in the table. An aux
 * proc set by class name is expected to answer gets and take sets for its property, and
 * createValue and isValid are expected to use the named validator.
 */
package com.garsaza.comutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;
import java.util.ResourceBundle;

import org.junit.Test;

/**
 * The rules of property descriptions defined in code or loaded from a bundle.
 */
public class PropertyDescriptionTest {

  /**
   * The name is set first because the expected message names the property, "key".
   */
  private static void assertInconsistent(String classname, int vtype, Object[] vvalues, String validator) {
    PropertyDescription pd = new PropertyDescription();
    pd.setName("key");
    try {
      pd.validation(classname, vtype, vvalues, validator);
      fail("accepted");
    } catch (PropertyException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Inconsistent description: key."));
    }
  }

  @Test
  public void inconsistentSpecificationsAreRefused() {
    Object[] one = { Integer.valueOf(1) };
    // Refused cases in order: no class name; vnone with values; vrange with one value where two
    // bounds are needed; vlist with no values; vlist with a String value for an Integer class.
    assertInconsistent(null, PropertyDescription.vnone, null, null);
    assertInconsistent("java.lang.Integer", PropertyDescription.vnone, one, null);
    assertInconsistent("java.lang.Integer", PropertyDescription.vrange, one, null);
    assertInconsistent("java.lang.Integer", PropertyDescription.vlist, new Object[0], null);
    assertInconsistent("java.lang.Integer", PropertyDescription.vlist, new Object[] { "1" }, null);
  }

  @Test
  public void loadingReportsTheErrorsOfABundleAndKeepsTheRest() {
    Hashtable descriptions = new Hashtable();
    try {
      // load is expected to throw after it has gone through the whole bundle, so the good entries
      // are still in descriptions.
      new PropertyDescription().load(
        ResourceBundle.getBundle("properties.com_garsaza_comutil_PropertyDescriptionTest_PropertyDescriptions"),
        descriptions);
      fail("loaded without errors");
    } catch (PropertyException e) {
      // The message names both keys of the bad entry and the values they hold.
      assertTrue(e.getMessage(), e.getMessage().contains("bad.ValidationType is 1 while bad.ValidationValues is 3"));
    }
    assertEquals("java.lang.Integer", ((PropertyDescription)descriptions.get("good")).getClassName());
    PropertyDescription letter = (PropertyDescription)descriptions.get("letter");
    // The list values are converted to Character, so index 1 holds 'b' rather than the text "b".
    assertEquals(Character.valueOf('b'), letter.getValidationValues()[1]);
    assertTrue(letter.isValid("a") && !letter.isValid("c"));
  }

  /** Gives the value of a property that holds none, and keeps the values set. */
  public static class Named implements PropertyAuxProc {
    public Object get(Hashtable table, PropertyDescription description) { return "named " + description.getName(); }
    public void set(Hashtable table, PropertyDescription description, Object value) { table.put(description.getName() + ".set", value); }
  }

  @Test
  public void anAuxProcSetInCodeGetsAndSetsTheValues() throws Exception {
    PropertyDescription home = new PropertyDescription();
    home.setName("home");
    home.validation("java.lang.String", PropertyDescription.vnone, null, null);
    home.setAuxProc(Named.class.getName());
    Hashtable descriptions = new Hashtable();
    descriptions.put("home", home);
    SecureProperties properties = new SecureProperties(descriptions);
    // The property holds no value, so the text comes from Named.get.
    assertEquals("named home", properties.getProperty("home"));
    properties.setProperty("home", "x");
    // setProperty went through Named.set, which put the value under "home.set".
    assertEquals("x", properties.getProperty("home.set"));
  }

  @Test
  public void createValueFallsBackToTheValidatorAndFailsWithCreateValueFailed() throws Exception {
    PropertyDescription pd = new PropertyDescription();
    pd.setName("letter");
    // Values are Characters in a list of 'a' and 'b', and the validator is named by its class
    // name.
    pd.validation("java.lang.Character", PropertyDescription.vlist,
      new Object[] { Character.valueOf('a'), Character.valueOf('b') }, "com.garsaza.comutil.CharacterValidator");
    assertEquals(Character.valueOf('b'), pd.createValue("b"));
    assertTrue(pd.isValid("a"));
    // "c" is outside the list and "ab" does not convert to one Character; both give false rather
    // than an exception.
    assertTrue(!pd.isValid("c") && !pd.isValid("ab"));
    try {
      pd.createValue("ab");
      fail("created");
    } catch (PropertyException e) {
      // A failed conversion is reported with the message id CreateValueFailed.
      assertEquals("CreateValueFailed", e.getMsgID());
    }
    try {
      // An unknown validator class is refused; the message uses the name "letter" set above.
      pd.validation("java.lang.Long", PropertyDescription.vnone, null, "no.such.Validator");
      fail("created");
    } catch (PropertyException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to create the validator no.such.Validator of letter"));
    }
  }
}
