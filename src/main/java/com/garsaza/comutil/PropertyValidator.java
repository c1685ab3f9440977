package com.garsaza.comutil;

/**
  Validator object for a PropertyDescription.

  **/

public interface PropertyValidator extends Util
{

  /**
    Is the object valid in the System generally.

    @param pd
    Property description to check against.
    @param v
    Value to be validated.

    @return true if value is valid.
    **/

  public abstract boolean isValid(PropertyDescription pd,String v);

  
  /**
    Is the object valid in the System generally.

    @param pd
    PropertyDescription to check it against.
    @param v
    Object to be validated.

    @return true if value is valid.
    **/

  public abstract boolean isValid(PropertyDescription pd,Object v);

  
  /**
    Create a strongly typed object using the string value passed in.

    @param value
    String to convert to object. This should be the object's toString format.

    @return the newly created object.

    @exception com.garsaza.comutil.PropertyException
    If there are problems converting the string values.
    **/

  public abstract Object createValue(String value) throws PropertyException;


  /**
    Validator compare. Return value is similar to Comparable. If object1 > 
    object2 then it returns 1, if equal then 0, and if less then -1.

    @param m1
    Object to compare.
    @param m2
    Object to compare.

    @return int 1 for greater than, 0 for equal, and -1 for less than.

    @exception com.garsaza.comutil.PropertyException
    Throws it when there is a problem casting or comparing the m1 or m2.
    **/

  public abstract int compare(Object m1,Object m2) throws PropertyException;  

}
