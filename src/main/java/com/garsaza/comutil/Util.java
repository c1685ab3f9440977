package com.garsaza.comutil;

/**
  Marker interface implemented by the utility classes.

  **/

public interface Util
{

}
