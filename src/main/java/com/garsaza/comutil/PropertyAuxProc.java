package com.garsaza.comutil;

import java.util.Hashtable;

/**
 * Implementers of this interface provide the <code>get</code>
 * and <code>set</code> of property values described by
 * <code>PropertyDescription</code> objects.
 * <br>Implementers of this class must <b>not</b> do any synchronization.
 * @see PropertyDescription
 */
public interface PropertyAuxProc extends Util {

  /**
   * Gets the value identified by <i>description</i>.
   * @param table <code>Hashtable</code> that
   *        can be consulted to locate the property value.
   * @param description <code>PropertyDescription</code> of the
   *        value to get.
   * @return <code>Object</code> identified by the
   *         <i>description</i>.
   * @throws PropertyException if the value cannot be obtained.
   */
  public Object get(
    Hashtable table, PropertyDescription description) throws PropertyException;

  /**
   * Sets the value identified by <i>description</i>.
   * @param table <code>Hashtable</code> that
   *        can be consulted to locate the property value.
   * @param description <code>PropertyDescription</code> of the
   *        value to set.
   * @param value the <code>Object</code> to be set
   *        in this method.
   * @throws PropertyException if the value cannot be set.
   */
  public void set(Hashtable table, PropertyDescription description, Object value) throws PropertyException;

}
