package com.garsaza.comutil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

/**
 * This class holds a value in an encoded form, so that the
 * value of a secured property is not stored as plain text.
 * The value is serialized and its bytes are kept; the text
 * form is those bytes in Base64.
 * @see SecureProperties
 * @see SecureCapabilities
 */
public class Bytes
  implements Util, Serializable {

  private byte[] data;

  /**
   * Constructs the encoded form of a value.
   * @param value <code>Object</code> that is Serializable.
   * @exception IOException if the value cannot be serialized.
   */
public Bytes(Object value) throws IOException {
    super();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(value);
    out.close();
    data = bytes.toByteArray();
  }

  /**
   * Rebuilds the encoded form from its text.
   * @param length <code>int</code> number of characters of <i>text</i> to use.
   * @param text <code>String</code> returned by <code>toString</code>.
   * @exception IllegalArgumentException if the text is not an encoded form.
   */
public Bytes(int length, String text) {
    super();
    data = Base64.getDecoder().decode(text.substring(0, length));
  }

  /**
   * @return <code>Object</code> equal to the value encoded.
   * @exception IOException if the value cannot be read back.
   * @exception ClassNotFoundException if the class of the value is unknown.
   */
public Object get() throws IOException, ClassNotFoundException {
    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
    return in.readObject();
  }

  /**
   * @return <code>String</code> encoded text of the value.
   */
public String toString() { return Base64.getEncoder().encodeToString(data); }

}
