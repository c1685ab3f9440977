package com.garsaza.comutil;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
  Property adapters provide a flexible way to load and save objects from and 
  to resources.

  **/

public class StringPropertyAdapter implements PropertyAdapter
{

  /* 
   Class name used in log and exception messages.
   */

  private static final String classname = StringPropertyAdapter.class.getName();


  /**
    Saves object to an external resource as a java properties.

    @param os
    The OutputStream to save object in.
    @param o
    The object to be saved.

    @exception com.garsaza.comutil.PropertyException
    Throws it when there is a problem saving the object.
    **/

  public void save(OutputStream os,Hashtable o) throws PropertyException
  {
    Properties p = null;

    // Capabilities may hold any object, so each value is turned into its toString text before
    // storing. Any other Hashtable must be a Properties, or the cast below throws before the try.
    if (o instanceof SecureCapabilities) {
      p = new Properties();

      Enumeration e = o.keys();

      while (e.hasMoreElements()) {
        Object name = e.nextElement();

        p.put(name,o.get(name).toString());
      }
 
    }
    else {
      p = (Properties)o;
    }

    try {
      p.store(os,classname + ".Save()");
    } 
    catch(Throwable t) {
      PropertyException.rethrow("ResourcesException",new Object[]{classname,"save",t.getMessage()});
     }
  } 


  /**
    Loads the properties from the resource bundle. This is really not 
    needed since the Java resource bundle has this functionality. However 
    this allows the StringPropertyAdapter to operate both with Java 
    properties files and PropertySheets.

    @param rb
    The ResourceBundle to be loaded.
    @param o
    The properties object to be loaded.

    @exception com.garsaza.comutil.PropertyException
    Throws it when there is a problem loading the object.
    **/

  public void load(ResourceBundle rb,Object o) throws PropertyException
  {
    Enumeration e = rb.getKeys();
    SecureCapabilities c = null;
    SecureProperties p = null;
    Hashtable sheet = null;

    // For any other type the keys are still read, but nothing is stored.
    if (o instanceof SecureCapabilities)
      c = (SecureCapabilities)o; 
    else if (o instanceof SecureProperties)
      p = (SecureProperties)o;
    else if (o instanceof Hashtable)
      sheet = (Hashtable)o;

    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      String v = rb.getString(key);

      try {
        if (c != null)  {
          // The bundle value is passed as a String. With no description for the key, pd.getName()
          // fails and the key is logged and skipped.
          c.setCapability(key,c.getCapabilityDescription(key),v);
        }
        else if (p != null) {
          p.setProperty(key,p.getPropertyDescription(key),v);
        }
        else if (sheet != null) {
          sheet.put(key,v);
        } 

      }
      catch(MissingResourceException mre) {
        // getString throws this when the key cannot be read as a string.
        PropertyException.rethrow("ResourceException",new Object[]{classname,"load",key,mre.getMessage()});
      }
      catch(Exception ex) {
        // Any other failure skips only this key, and loading goes on with the next one.
        ApplicationLog.logMsg(classname,"DescriptionNotDefined",new Object[]{classname,"load",key,key});
      }

    }

  }

}
