package com.garsaza.comutil;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Property implementation for objects.  This class loads
 * values into <code>SecureCapabilities</code>,
 * <code>SecureProperties</code> and Hashtable objects and saves
 * Properties objects to some <code>OutputStream</code> object.
 *<P>
 * @see PropertyAdapter
 *
 */
public class ObjectPropertyAdapter
  implements PropertyAdapter {

  /** The classname for logging. */
  private final static String classname = ObjectPropertyAdapter.class.getName();

  /**
   * Constructs a load ready ObjectPropertyAdapter.
   */
  public ObjectPropertyAdapter() { super(); }

  /**
   * Loads every key of the resource bundle into <i>values</i>.
   * Keys without a description are logged and skipped.
   * @param resourceBundle <code>ResourceBundle</code> to load from.
   * @param values <code>SecureCapabilities</code>,
   *        <code>SecureProperties</code> or <code>Hashtable</code>
   *        to load into.
   * @exception PropertyException thrown if a resource is missing.
   */
public void load(ResourceBundle resourceBundle, Object values)
    throws PropertyException {
    Enumeration keys = resourceBundle.getKeys();
    // Only the first matching kind is used: capabilities, then properties, then a plain Hashtable.
    // Any other object has its keys read but nothing stored.
    SecureCapabilities capabilities = (values instanceof
       SecureCapabilities) ? (SecureCapabilities)values : null;
    SecureProperties properties = (values instanceof
       SecureProperties) ? (SecureProperties)values : null;
    Hashtable hash = (values instanceof Hashtable) ? (Hashtable)values : null;
    PropertyDescription description;
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      // This is read outside the try, so a failure here leaves load unwrapped rather than being
      // logged.
      String value = resourceBundle.getString(key);
      try {
        if (capabilities != null) {
          description = capabilities.getCapabilityDescription(key);
          // Capabilities store the value converted by the description, while properties below
          // receive the raw text.
          capabilities.setCapability(key, description, description.createValue(value));
        } else if (properties != null) {
          description = properties.getPropertyDescription(key);
          properties.setProperty(key, description, value);
        } else if (hash != null) {
          hash.put(key, value);
        }
      } catch (MissingResourceException mre) {
        // A MissingResourceException aborts the whole load. It is caught before the general
        // handler, which would otherwise log it and continue.
        PropertyException.rethrow(
        "ResourceException", new Object[] {
        classname, "load", key, mre.getMessage() } );
      } catch (Exception e) {
      	// Any other failure is logged and the remaining keys still load. This includes text the
      	// description cannot convert.
      	ApplicationLog.logMsg(classname, "DescriptionNotDefined", new Object[] {
      		classname, "load", key, key } );
      }
    }
  }

  /**
   * Saves the properties to the output stream.
   * Problems with the output stream cause <code>PropertyException</code>
   * to be thrown.
   * @param output <code>OutputStream</code> to write properties to.
   * @param values <code>Properties</code>
   *        object from which values are o be saved.
   * @exception PropertyException thrown if a problem occurs saving values.
   */
public void save(OutputStream output, Hashtable values) throws PropertyException {
    // values must really be a Properties. Any other Hashtable fails the cast and, like a stream
    // error, becomes a PropertyException.
    try { ((Properties)values).store(output, classname + ".Save()"); }
    catch (Throwable t) {
        PropertyException.rethrow(
        "ResourcesException", new Object[] {
        classname, "save", t.getMessage() } );
    }
  }

}
