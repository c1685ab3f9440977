package com.garsaza.comutil;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Implementers of this interface load property values from a
 * <code>ResourceBundle</code> into an object and save property
 * values to an <code>OutputStream</code>.
 *<P>
 * @see PropertyDescription
 */
public interface PropertyAdapter extends Util {

  /**
   * Loads values from the specified resource bundle into
   * <i>values</i>.
   * @param resourceBundle <code>ResourceBundle</code> to load.
   * @param values <code>Object</code> that will get loaded and
   *        set.
   * @exception PropertyException thrown for Errors.
   */
  public void load(ResourceBundle resourceBundle, Object values)
    throws PropertyException;

  /**
   * Saves values from the <code>Hashtable</code> object
   * to the OutputStream.
   * @param output <code>OutputStream</code> that the properties
   *        will be written.
   * @param values <code>Hashtable</code> from which values are
   *        saved.
   * @exception PropertyException thrown for Errors.
   */
  public void save(OutputStream output, Hashtable values)
    throws PropertyException;

}
