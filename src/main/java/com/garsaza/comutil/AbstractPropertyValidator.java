package com.garsaza.comutil;

/**
 * This class implements the validation shared by the property
 * validators.  Subclasses create and compare the values; this
 * class checks a value against the validation type and values
 * of its <code>PropertyDescription</code>.
 * @see PropertyValidator
 * @see PropertyDescription
 */
public abstract class AbstractPropertyValidator
  implements PropertyValidator {

  /**
   * Converts the text with <code>createValue</code> and checks the result.
   * @param pd <code>PropertyDescription</code> to check against.
   * @param text <code>String</code> form of the value.
   * @return true if the text converts to a valid value.
   */
public boolean isValid(PropertyDescription pd, String text) {
    boolean toreturn = false;
    try {
      toreturn = isValid(pd, createValue(text));
    } catch (Exception e) { /* Not convertible */ }
    return toreturn;
  }

  /**
   * Checks the value by the validation type of the description:
   * any value for <code>vnone</code>, a value between the two
   * validation values (both included) for <code>vrange</code>,
   * a value equal to one of the validation values for <code>vlist</code>.
   * @param pd <code>PropertyDescription</code> to check against.
   * @param value <code>Object</code> to validate.
   * @return true if the value is valid, false if not or if
   *         <code>compare</code> cannot handle it.
   */
public boolean isValid(PropertyDescription pd, Object value) {
    boolean toreturn = true;
    Object[] values = pd.getValidationValues();
    try {
      if (pd.getValidationType() == PropertyDescription.vrange) {
        toreturn = (compare(value, values[0]) >= 0) &&
          (compare(value, values[1]) <= 0);
      } else if (pd.getValidationType() == PropertyDescription.vlist) {
        toreturn = false;
        for (int x = 0; (x < values.length) && !toreturn; x++) {
          toreturn = (compare(value, values[x]) == 0);
        }
      }
    } catch (Exception e) { toreturn = false; }
    return toreturn;
  }

}
