package com.garsaza.comutil;

/**
  ShortValidator object for a PropertyDescription. Values are converted 
  to java.lang.Short.

  **/

public class ShortValidator extends AbstractPropertyValidator
{

  /**
    Create a strongly typed object using the string value passed in.

    @param v
    String to convert to object. This should be the object's toString format.

    @return the newly created object.

    @exception com.garsaza.comutil.PropertyException
    If there are problems converting the string values.
    **/

  public Object createValue(String v) throws PropertyException
  {
    Object value;

    try {
      value = new Short(v);
    }
    catch (Throwable t) {
      throw new PropertyException(t.getMessage());
    }

    return value;
  }


  /**
    ShortValidator compare. Return value is similar to Comparable. If 
    object1 > object2 then it returns 1, if equal then 0, and if less then -1.

    @param m1
    Object to compare.
    @param m2
    Object to compare.

    @return int 1 for greater than, 0 for equal, and -1 for less than.

    @exception com.garsaza.comutil.PropertyException
    Throws it when there is a problem casting or comparing the m1 or m2.
    **/

  public int compare(Object m1,Object m2) throws PropertyException
  {
  	int n;

    try{
      short value1 = ((Short)m1).shortValue();
      short value2 = ((Short)m2).shortValue();

      n = ((value1 < value2)?-1:((value1 == value2)?0:1));
    }
    catch (Throwable t) {
      throw new PropertyException(t.getMessage());
    }

   return n;
  }

  
 }
