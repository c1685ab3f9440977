package com.garsaza.comutil;

import java.io.InputStream;
import java.net.URL;

/**
  Allows the reading of resources and class files from the current system 
  classpath.

  **/

class SystemClassLoader extends ClassLoader
{

  /**
    Loads the class from the system classpath.

    @param name
    Class to be loaded.
    @param resolve
    Force resolution of the class location.

    @return java.lang.Class
    The loaded class.

    @exception ClassNotFoundException
    Throws it when there is a problem locating the class.
    **/

  protected Class loadClass(String name,boolean resolve) throws ClassNotFoundException
  {
    return findSystemClass(name);
  }

  

  /**
    Reads the resource from the system classpath.

    @param name
    Resource to be loaded.

    @return java.io.InputStream
    An InputStream containing the resource if found, otherwise null.
    **/

  public InputStream getResourceAsStream(String name)
  {
    return ClassLoader.getSystemResourceAsStream(name);
  }


  /**
    Finds the resource from the system classpath.

    @param name
    Resource to be found.

    @return java.net.URL
    A URL containing the resource if found, otherwise null.
    **/

  public URL getResource(String name)
  {
    return ClassLoader.getSystemResource(name);
  }


}
