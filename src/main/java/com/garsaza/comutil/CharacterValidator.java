package com.garsaza.comutil;

/**
 * This class implements property validation for Characters.
 * The property description of any property using this class
 * must specify the classname as follows:<br>
 *<br>
 *     <code>com.garsaza.comutil.CharacterValidator</code><br>
 *<br>
 * @see PropertyValidator
 * @see com.garsaza.comutil.AbstractPropertyValidator
 */
public class CharacterValidator
  extends AbstractPropertyValidator {

public CharacterValidator() { super(); }

  /**
   * Create a Character property value suitable for storing.
   * @param text <code>String</code> containing the characters to
   *        convert into a <code>Character</code> object.  Only
   *        one character is expected.
   * @return <code>Character</code> created from <i>text</i>.
   * @throws PropertyException if <i>text</i> is not exactly one character.
   */
public Object createValue(String text) throws PropertyException {
    if (text.length() != 1) throw new PropertyException(text);
    return new Character(text.charAt(0));
  }

  /**
   * Compare two property values.
   * @return -1, 0 or 1 when <i>value1</i> is less than, equal to
   *         or greater than <i>value2</i>.
   * @throws PropertyException if the values are not <code>Character</code>
   *         objects or any Unchecked Exception occurs.
   */
public int compare(Object value1,
                     Object value2) throws PropertyException {
    int toreturn = 0;
    try {
      char one = ((Character)value1).charValue();
      char two = ((Character)value2).charValue();
      toreturn = (one < two) ? -1 : ((one == two) ? 0 : 1);
    } catch (Throwable t) { throw new PropertyException(t.getMessage()); }
    return toreturn;
  }
  
}
