package com.garsaza.comutil;

/**
  StringValidator object for a PropertyDescription. Values are simple pass 
  throughs.

  **/

public class StringValidator extends AbstractPropertyValidator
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

    value = new String(v);

    return value;
  }


  /**
    StringValidator compare. Return value is similar to Comparable. If 
    object1 > object2 then it returns 1, if equal then 0, and if less then -1.

    @param m1
    Object to compare.
    @param m2
    Object to compare.

    @return int 1 for greater than, 0 for equal, and -1 for less than.
    **/

  public int compare(Object m1,Object m2) throws PropertyException
  {
  	int n;

    n = ((String)m1).compareTo((String)m2);

    n = ((n < 0)?-1:((n == 0)?0:1));

    return n;
  }

  
 }
