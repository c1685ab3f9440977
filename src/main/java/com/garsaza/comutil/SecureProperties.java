package com.garsaza.comutil;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
  This object behaves like a java.util.Properties but converts to/from java properties.
  It works with the PropertyDescription object in a similar way.  If no hash 
  table is associated then propdesc is null and no checking is done on getting
  and setting properties.
  
  **/

public class SecureProperties implements Util, Serializable {

  /**
    Class of the properties. This is normally the fully qualified name 
    of the class that needs the properties.
    **/

  private static final String classname = SecureProperties.class.getName();

  
  /**
    Property descriptions. Defines if a property is secured.
    **/

  private Hashtable propdesc;

  
  /**
    Properties object. Stored values are text string conversions of 
    the object used.
    **/

  private Properties props;


  public SecureProperties() {
    props = new Properties();
    propdesc = null;
  }


  /**
    Creates a SecureProperties object. 

    @param pd
    The set of property descriptions associated with this properties object.
    **/

  public SecureProperties(Hashtable pd) {
    props = new Properties();
    propdesc = pd;
  }


  /**
    Shallow copy.

    @param sp
    The properties to be coped into this object.
    **/

  public void copy(SecureProperties sp) {
    // Existing keys not in sp are kept, and the description table is not copied.
    Enumeration e = sp.props.keys();

    while (e.hasMoreElements()) {
      Object o = e.nextElement();
      props.put(o,sp.props.get(o));
    } 
  }


  /**
    Property descriptions. Defines if a property is secured.

    @param pd
    The set of property descriptions associated with this properties object.
    **/

  public void setPropertyDescription(Hashtable pd) {
    propdesc = pd;
  }


  /**
    Sets a property. This is the same as setting the value in the 
    props object but adds some validation and logging using the 
    PropertyDescription object.

    @param pd
    Property description.
    @param value
    Property value.
    **/

  public void setProperty(PropertyDescription pd,String value) throws PropertyException
  {
    setProperty(pd.getName(),pd,value);
  }


  /**
    Sets a property under its own name, which may match the pattern of 
    its description.

    @param name
    Property name.
    @param pd
    Property description that the name matches.
    @param value
    Property value.
    **/

  void setProperty(String name,PropertyDescription pd,String value) throws PropertyException
  {
    PropertyDescription t = (propdesc == null) ? pd : PropertyDescription.getPropertyDescription(propdesc,pd.getName());
    String v = value;

    if (t == null) {
      // Only reached when propdesc is set, since without it t is pd. A name not yet described is
      // registered under pd.
      propdesc.put(pd.getName(),pd);
      t = pd;
    }

    if (!pd.isValid(value)) {
      PropertyException.rethrow("PropertyValueIsInValid",new Object[]{ classname,"setProperty",name,value} );
    }
    else if (pd.isSecured()) {
      try {
        // Secured values are kept as the Bytes text form. getProperty decodes them with new
        // Bytes(length, value). If encoding fails, the plain text is stored.
        v = new Bytes(v).toString();
      }
      catch (Exception e) {;}
    }

    props.put(name,v);
    // The description receives the plain value, not the encoded one.
    t.set(props,value);
  }


  /**
    Sets a property. This is the same as setting the value in the 
    props object but adds some validation and logging using the 
    PropertyDescription object.

    @param name
    Property name.
    @param value
    Property value.
    **/

  public void setProperty(String name,String value) throws PropertyException
  {
    PropertyDescription t = getPropertyDescription(name);

    if (t == null) {
      // A name without a description is refused, so undescribed values can only enter through the
      // package-level overload.
      PropertyException.rethrow("PropertyNotFound",new Object[]{ classname,"setProperty", name} );
    }
    else {
      setProperty(name,t,value);
    }
  }


  /**
    Property names enumeration.

    @return java.util.Enumeration<String>
    Property names enumeration.
    **/

    public Enumeration getPropertyNames()
      {
	return props.propertyNames();
      }


  /**
    Gets the value for the specified property.

    @param name
    Name of property value to return.

    @return java.lang.String
    Property value, or null if it is not set or empty.
    **/

  public String getProperty(String name)
    {
      String value = props.getProperty(name);
      PropertyDescription pd = getPropertyDescription(name);

      if ((value == null) && (pd != null) ) {
        try {
	  value = (String)pd.get(props,pd);
        }
        catch (Exception e) 
        {;}
      }

      if (value != null) {
        // An empty stored value counts as unset, so getProperty(name, default) returns the default
        // for "".
        if (value.length() == 0)
          value = null;
        else if (pd != null)
          if (pd.isSecured()) {
            try {
              // If decoding fails, the stored form is returned unchanged.
              value = (String)new Bytes(value.length(),value).get();
            }
            catch (Exception e)
            {;}
          }
      }

      return value;
    }


  /**
    Gets the value for the specified property.

    @param name
    Name of property value to return.
    @param value
    Default value if it does not exist.

    @return java.lang.String
    Property value or the default value.
    **/

  public String getProperty(String name,String value)
    {
      String v = getProperty(name);

      if (v == null) v = value;
      return v;
    }


  /**
    Property description.

    @param name
    Name of the property to describe.

    @return Description object for the property (null return implies not known).
    **/

  public PropertyDescription getPropertyDescription(String name)
    {
      return (propdesc == null) ? null : PropertyDescription.getPropertyDescription(propdesc,name);
    }


  /**
    Reference to the internal Properties object. This is package 
    level and should not be changed by non-secure package classes.

    @return java.util.Properties
    Returns the object.
    **/

  Properties getProperties() 
  {
    return props;
  }
  

  /**
    Lists the properties as name=value pairs, secured values in their 
    stored form.

    @return java.lang.String
    Properties as string.
    **/

    public String toString()
    {
        StringBuffer sb = new StringBuffer("");

        Enumeration e = getPropertyNames();

        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            PropertyDescription pd = getPropertyDescription(name);
            // Secured values are printed as stored, so no decoding happens here.
            String value = ((pd != null) && pd.isSecured()) ? props.getProperty(name) : getProperty(name);

            sb.append(name + "=" + value + " ");
        }

        sb.append("\n");

        return sb.toString();
    }

 }
