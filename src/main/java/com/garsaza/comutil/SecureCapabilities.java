package com.garsaza.comutil;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
  This object behaves like a hashtable but converts to/from java properties.
  It works with the PropertyDescription object in a similar way.  If no hash 
  table is associated then propdesc is null and no checking is done on getting
  and setting properties.
  
  **/

public class SecureCapabilities extends Hashtable implements Util, Serializable {

  /**
    Class of the properties. This is normally the fully qualified name 
    of the class that needs the properties.
    **/

  private static final String classname = SecureCapabilities.class.getName();

  
  /**
    Property descriptions. Defines if a property is secured.
    **/

  private Hashtable capdesc;

  
    /**
      Creates a SecureCapabilities object without property descriptions.
      **/


    public SecureCapabilities() {
	capdesc = null;
    }


  /**
    Creates a SecureCapabilities object. 

    @param capdesc
    The set of property descriptions associated with this properties object.
    **/

  public SecureCapabilities(Hashtable capdesc) {
    this.capdesc = capdesc;
  }


  /**
    Shallow copy.

    @param c
    The capabilities to be coped into this object.
    **/

  public void copy(SecureCapabilities c) {
    // Existing keys not in c are kept and values are shared. The description table is not copied.
    Enumeration e = c.keys();

    while (e.hasMoreElements()) {
      Object o = e.nextElement();
      put(o,c.get(o));
    } 
  }


    /**
      Property descriptions. Defines if a property is secured.

      @param capdesc
      The set of property descriptions associated with this properties object.
      **/

    public void setCapabilityDescription(Hashtable capdesc) {
	this.capdesc = capdesc;
    }


    /**
      Gets the value for the specified property.

      @param name
      Property name.

      @return java.lang.Object
      Properties value.
      **/

    public Object getCapability(String name)
    {
      Object v = get(name);
      PropertyDescription pd = getCapabilityDescription(name);

      if ((v == null) && (pd != null) ) {
        try {
	// With no stored value, the description is asked. If that fails, v stays null.
	v = pd.get(this,pd);
        }
        catch (Exception e) 
        {;}
      }

      if ((v != null) && (pd != null))
        if (pd.isSecured()) {
          try {
            // Secured capabilities are stored as Bytes. A value that is not Bytes, or cannot be
            // decoded, is returned as stored.
            Bytes secure = (Bytes) v;

            v = secure.get();
          }
          catch (Exception e)
          {;}
        }
 
      return v;
    }


  /**
    Sets a capability property. This is the same as setting the value in the 
    Capabilities object but adds some validation and logging using the 
    PropertyDescription object.

    @param pd
    Property description.
    @param value
    Property value.
    **/

  public void setCapability(PropertyDescription pd,Object value) throws PropertyException
  {
    setCapability(pd.getName(),pd,value);
  }


  /**
    Sets a capability under its own name, which may match the pattern of 
    its description.

    @param name
    Capability name.
    @param pd
    Property description that the name matches.
    @param value
    Property value.
    **/

  void setCapability(String name,PropertyDescription pd,Object value) throws PropertyException
  {
    // With a table, the registered description for pd's name is the one notified below. Validation
    // and the secured flag still come from pd.
    PropertyDescription t = (capdesc == null) ? pd : PropertyDescription.getPropertyDescription(capdesc,pd.getName());
    Object v = value;

    // Only reached when a table exists, because without one t is pd. That keeps
    // setCapabilityDescription from running on a null table.
    if (t == null) {
      setCapabilityDescription(pd);
      t = pd;
    }

    if (!pd.isValid(value)) {
      PropertyException.rethrow("PropertyValueIsInValid",new Object[]{ classname,"setCapability",name,value} );
    }
    else if (pd.isSecured()) {
      try {
        // If wrapping fails, the plain value is stored.
        v = new Bytes(v);
      }
      catch (Exception e) {;}
    }

    // The key is the given name, which may differ from pd's name. The description receives the
    // unwrapped value.
    put(name,v);
    t.set(this,value);
  }


    /**
      Property names enumeration.

      @return java.util.Enumeration<String>
      Property names enumeration.
      **/

    public Enumeration getCapabilityNames()
      {
	return keys();
      }


  /**
    Property description.

    @param name
    Name of the property to describe.

    @return Description object for the property (null return implies not known).
    **/

  public PropertyDescription getCapabilityDescription(String name)
    {
      return (capdesc == null) ? null : PropertyDescription.getPropertyDescription(capdesc,name);
    }


    /**
      Sets the capability description.

      @param pd
      Description to be set.
      **/

    public void setCapabilityDescription(PropertyDescription pd)
    {
      capdesc.put(pd.getName(),pd);
    }


  /**
    Lists the capabilities as name=value pairs, secured values in their 
    stored form.

    @return java.lang.String
    Capabilities as string.
    **/

    public String toString()
    {
        StringBuffer sb = new StringBuffer("");

        Enumeration e = getCapabilityNames();

        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();

            // get is used, not getCapability, so secured values print in their stored form.
            sb.append(name + "=" + get(name) + " ");
        }

        sb.append("\n");

        return sb.toString();
    }

 }
