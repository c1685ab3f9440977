package com.garsaza.comutil;

/**
 * This class implements property validation for Integers.
 * The property description of any property using this class
 * must specify the classname as follows:<br>
 *<br>
 *     <code>com.garsaza.comutil.IntegerValidator</code><br>
 *<br>
 * @see PropertyValidator
 * @see com.garsaza.comutil.AbstractPropertyValidator
 */
public class IntegerValidator
  extends AbstractPropertyValidator {

public IntegerValidator() { super(); }

  /**
   * Create a Integer property value suitable for storing.
   * @param text <code>String</code> containing the characters to
   *        format into a <code>Integer</code> object.
   * @return <code>Integer</code> created from <i>text</i>.
   * @throws PropertyException if <i>text</i> does not represent an
   *         <code>Integer</code> or any Unchecked Exception occurs.
   */
public Object createValue(String text) throws PropertyException {
    Object toreturn = null;
    try {
      toreturn = new Integer(text);
    } catch (Throwable t) { throw new PropertyException(t.getMessage()); }
    return toreturn;
  }

  /**
   * Compare two property values.
   * @return -1, 0 or 1 when <i>value1</i> is less than, equal to
   *         or greater than <i>value2</i>.
   * @throws PropertyException if the values are not <code>Integer</code>
   *         objects or any Unchecked Exception occurs.
   */
public int compare(Object value1,
                     Object value2) throws PropertyException {
    int toreturn = 0;
    try {
      int one = ((Integer)value1).intValue();
      int two = ((Integer)value2).intValue();
      toreturn = (one < two) ? -1 : ((one == two) ? 0 : 1);
    } catch (Throwable t) { throw new PropertyException(t.getMessage()); }
    return toreturn;
  }
  
}
