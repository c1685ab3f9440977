package com.garsaza.comutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;

/**
  Instance variable values for this object can be created in code, read 
  from an external input stream (such as a file or HTTP socket), and 
  written to an external output stream.  For instance variables they can 
  be read from an external properties file associated with the Class for 
  that object. The name of the properties file is the name of the class 
  with the string "_Properties.properties appended. <p>
  
  For example, consider the following code fragment:<p>

  <code>
  <pre>
  PropertySheet ps = new PropertySheet(this.getClass().getName());

  ps.setProperty("_PropertySheetProperty","xyz");
  Properties p = ps.getProperties();
  Enumeration e = p.propertyNames();
  
  while (e.hasMoreElements()) {
    String name = (String)e.nextElement();

    System.out.println("\tproperty " + name + "=" + p.getProperty(name));
  }
  </pre>
  </code>

  This code creates a PropertySheet for the class, adds the property "_PropertySheetProperty" to the internal 
  properties instance variable, and prints out all the member variables using the "get" method in the Properties.

  Property values read from a properties file are stored using the PropertyAdapter 
  (see the PropertyAdapter and StringPropertyAdapter documentation). This gives 
  an application great flexibility in what it is saved.

  In addition to the internal properties instance variable the PropertySheet 
  can have another set of properties call capabilities. This allows properties
  to be kept in text format and capabilities kept in typed format (such as 
  Dates, an a Compute object that implements a Compute interface, etc). In 
  effect the stored values are converted back and forth between String and 
  Object format based on the property descriptions.

  **/

public class PropertySheet implements Util, Serializable
{

  /** 
    Class loader for the system classpath.
    **/

  private static final SystemClassLoader systemclassloader = new SystemClassLoader();

   
  /**
    The name of the properties object. This is normally the fully qualified name 
    of the class that needs the properties.
    **/

  private String classname;


  /**
    Current values for the properties.
    **/

  private SecureProperties prop;

  
    /**
      The property descriptions.
      **/

  private Hashtable propdesc;

  
  /**
    Capabilities (properties plus typed values).
    **/

  private SecureCapabilities cap;

  
    /**
      The property descriptions for capabilities.
      **/

  private Hashtable capdesc;

  
  /**
    Resource name for the primary (internal just in time) properties object. 
    **/

  public static final String PROPERTIES = "_Properties";

  
    /**
      Resource name for the property descriptions object.
      **/

    public static final String PROPERTYDESCRIPTIONS = "_PropertyDescriptions";


    /**
      Resource name for the primary (internal just in time) capabilities object. 
      **/

    public static final String CAPABILITIES = "_Capabilities";

  
    /**
      Resource name for the capability descriptions object.
      **/

    public static final String CAPABILITYDESCRIPTIONS = "_CapabilityDescriptions";


    /**
      Used to compose resource file names for properties.
      **/

  public static final String FILEEXTENSION = ".properties";

  
  /**
    Name of the properties directory.
    **/

  public static final String PROPDIR = "properties";

 
  /**
    Creates an empty PropertySheet that is not associated with any class.
    **/

  public PropertySheet()
  {
    classname = "";
    initialize(); 
  }


  /**
    Creates a PropertySheet for the class specified in the fully qualified 
    name passed in (for example org.cpp.app.Application).

    @param name
    The name of class the PropertySheet is for (e.g. the class name "org.cpp.app.Application" results in the 
    properties object "org_cpp_app_ApplicationProperties").
    **/

  public PropertySheet(String name)
  {
    classname = name;
    initialize(); 
  }


  /**
    Load the properties object.
    **/

  private void initialize() {
    // The description tables are created first and handed to prop and cap, so descriptions added
    // to propdesc or capdesc later are seen by those objects too.
    propdesc = new Hashtable();
    prop = new SecureProperties(propdesc);
    capdesc = new Hashtable();
    cap = new SecureCapabilities(capdesc);

    // With an empty name nothing is loaded, and the sheet starts with empty properties,
    // capabilities and descriptions.
    if (classname.length() == 0) return;
    // Descriptions are loaded before values. A value whose key has no description fails in the
    // adapter's load, is logged and is dropped.
    getResource(classname,PROPERTYDESCRIPTIONS,propdesc,new PropertyDescription());
    getResource(classname,PROPERTIES,prop,new StringPropertyAdapter());
    getResource(classname,CAPABILITYDESCRIPTIONS,capdesc,new PropertyDescription());
    getResource(classname, CAPABILITIES, cap, new ObjectPropertyAdapter());
  }


  /**
   * Resource names without the PROPDIR prefix; save uses them as file names inside the chosen
   * directory.
   */
  private String _Properties() {
    return composeResourceName(classname,PROPERTIES);
  }


  private String _PropertyDescriptions() {
    return composeResourceName(classname,PROPERTYDESCRIPTIONS);
  }


  private String _Capabilities() {
    return composeResourceName(classname,CAPABILITIES);
  }


  private String _CapabilityDescriptions() {
    return composeResourceName(classname,CAPABILITYDESCRIPTIONS);
  }


  /**
    Full name of the properties file for the class.
    
    @return java.lang.String
    Full name of the properties file for the class.
    **/

  public static String composeResourceFileName(String cname,String resourcename)
  {
    return composeResourcePathName(cname,resourcename) + FILEEXTENSION;
  }


  /**
    Properties file package and name.
    
    @return java.lang.String
    Properties file package and name.
    **/

  public static String composeResourcePathName(String cname,String resourcename)
  {
    // For example, "org.cpp.app.Application" with PROPERTIES gives
    // "properties.org_cpp_app_Application_Properties". ResourceBundle reads the dots as a package
    // path, so the bundle is properties/org_cpp_app_Application_Properties.properties.
    return PROPDIR + "." + composeResourceName(cname,resourcename);
  }


  /**
   The class name translated into the file base name (i.e. all "." are replaced with "_" symbols).
    
    @return java.lang.String
    Properties file name.
    **/

  public static String composeResourceName(String cname,String resourcename)
  {
    return cname.replace('.','_') + resourcename;
  }


  /**
    Shallow copy.

    @param sheet PropertySheet
    The property sheet to be coped into this object.
    **/

  public void copy(PropertySheet sheet) {
    // This merges rather than replaces. An empty source name keeps this sheet's name, and keys
    // missing from the source keep their values. On a shared key the source wins. Values are
    // shared, not cloned.
    if (!"".equals(sheet.classname)) classname = sheet.classname;

    prop.copy(sheet.prop);
    copy(propdesc,sheet.propdesc);
    cap.copy(sheet.cap);
    copy(capdesc,sheet.capdesc);
  }

  
  /**
    Copy method.

    @param target hashtable where to put items.
    @param source hashtable where from put items.
    **/

  private void copy(Hashtable target,Hashtable source) {
    Enumeration e = source.keys();

    while (e.hasMoreElements()) {
      Object o = e.nextElement();
      // Entries already in target under other keys are kept.
      target.put(o,source.get(o));
    } 
  }


  /**
    Returns the properties object.
    
    @return java.util.Properties
    Java properties object.
    **/

  public Properties getProperties()
  {
    // This is the live internal Properties. Writing to it skips validation and the encoding of
    // secured values.
    return prop.getProperties();
  }


    /**
      Returns the capabilities object.
      
      @return Hashtable
      Capabilities.
      **/

    public Hashtable getCapabilities() {
	// This is the live table. A direct put skips validation and the Bytes wrapping of secured
	// values.
	return cap;
    }


    /**
      Returns the property descriptions object associated with this property 
      sheet.

      @return java.util.Hashtable
      Property descriptions.
      **/

    public Hashtable getPropertyDescriptions() {
	return propdesc;
    }


    /**
      Returns the capabilities descriptions object.
      
      @return java.util.Hashtable
      Property descriptions.
      **/

    public Hashtable getCapabilityDescriptions() {
	return capdesc;
    }


    /**
      Returns the value for the specified property.

      @param name
      Property name.

      @return java.lang.String
      Properties value.
      **/

    public String getProperty(String name)
    {
      // Returns null when the value is missing or empty; secured values come back decoded.
      return prop.getProperty(name);
    }


    /**
      Sets a property. This is the same as setting the value in the 
      prop object but adds some validation and logging using the 
      PropertyDescription object.
      
	@param description 
	Property description.
	@param value 
	Property value.

	@exception com.garsaza.comutil.PropertyException
	when value is invalid
      **/

    public void setProperty(PropertyDescription description,String value) throws PropertyException
    {
      prop.setProperty(description,value);
    }

    
    /**
      Sets a property. This is the same as setting the value in the 
      prop object but adds some validation and logging using the 
      PropertyDescription object.
      
	@param name 
	Property name.
	@param value 
	Property value.

	@exception com.garsaza.comutil.PropertyException
	when value is invalid
      **/

    public void setProperty(String name,String value) throws PropertyException
    {
      // Only names that already have a description can be set this way.
      prop.setProperty(name, value);
    }

    
  /**
    Property names enumeration.
    **/

  public Enumeration getPropertyNames()
  {
    return prop.getPropertyNames();
  }

  
  /**
    Properties description.

	@param name 
	Name of the property description to be returned.

	@return Description object for the property (null return implies not known).
    **/

  public PropertyDescription getPropertyDescription(String name)
  {
    return PropertyDescription.getPropertyDescription(propdesc,name);
  }


    /**
	Sets the attributes of the property description.

      	@param pd 
	Property description.
	**/

    public void setPropertyDescription(PropertyDescription pd)
    {
      // Replaces any description already stored under the same name.
      propdesc.put(pd.getName(), pd);
    }


  /**
    Returns all of the property names.
    **/

  public Enumeration getPropertyDescriptionNames()
  {
    return propdesc.keys();
  }


    /**
      Gets the capability value.

      @param name 
      Capability name.
      **/

    public Object getCapability(String name)
    {
        return cap.getCapability(name);
    }

    
    /**
      Sets the property value.

	@param pd 
	Property description.
	@param value 
	Property value. The value is converted to the correct Class 
	using the description. An exception will be thrown if the 
	value cannot be converted.
	@exception com.garsaza.comutil.PropertyException
	when value is invalid
	
      **/

    public void setCapability(PropertyDescription pd, String value) throws PropertyException
    {
        // If the string cannot be converted, createValue throws before anything is stored.
        cap.setCapability(pd, pd.createValue(value)); 
    }


    /**
      Sets the property value.

	@param pd 
	Property description.
	@param value 
	Property value. The java.lang.Object passed in must be the same 
	Class as specified in the property description.
	@exception com.garsaza.comutil.PropertyException
	when value is invalid
	
      **/

    public void setCapability(PropertyDescription pd, Object value) throws PropertyException
    {
        cap.setCapability(pd, value); 
    }


    /**
      Property names enumeration.

      @return Enumeration<String>
      Property names enumeration.
      **/

    public Enumeration getCapabilityNames()
    {
        return cap.getCapabilityNames();
    }


    /**
      Property description.

      @param name 
      Name of the property to describe.
      
      @return PropertyDescription
	Description object for the property (null return implies not known).
      **/

    public PropertyDescription getCapabilityDescription(String name)
    {
        return PropertyDescription.getPropertyDescription(capdesc, name);
    }


    /**
      Sets the property description.

      @param description 
      Description to be set.
      **/

    public void setCapabilityDescription(PropertyDescription description)
    {
        capdesc.put(description.getName(), description);
    }


    /**
      Returns all of the property names.

      @return java.util.Enumeration<String>
      Description field names enumeration.
      **/

    public Enumeration getCapabilityDescriptionNames()
    {
      return capdesc.keys();
    }



  
    /** 
      Loads the resource bundle for the class, after those of its 
      interfaces and superclasses, into the target object.
      
      @param cname java.lang.String
      Class name.
      @param resourcename java.lang.String
      Resource name.
      @param target java.lang.Object
      Target object.
      @param pa
      Adapter used to load the bundle into the target.
      **/

    private void getResource(String cname,String resourcename,Object target,PropertyAdapter pa)
    {
	try
	{
	  // A name that is not a loadable class skips the inheritance walk, but its own bundle is
	  // still tried below.
	  Class cls = Class.forName(cname);

	  if (cls != null)
	  {
	    Class[] iclass = cls.getInterfaces();

	    if (iclass != null) {
	      // Order matters: interfaces first, then superclasses, then the class's own bundle. Later
	      // loads overwrite earlier keys, so the most specific class wins. Every class here
	      // implements Util, so a bundle for Util is also tried.
	      for (int i = 0; i < iclass.length; i++) {
	        getResource(iclass[i].getName(),resourcename,target,pa);
	      }
	    }

	    Class superclass = cls.getSuperclass();

	    if (superclass != null) {
	      // Object is skipped, so no bundle is looked up for it.
	      if (!superclass.getName().equals("java.lang.Object")) getResource(superclass.getName(),resourcename,target,pa);
	    }

	  }
	}
	catch (Throwable t) {
	    ;
	}

	try
	{
	  // A missing bundle, or a failure inside pa.load, is silently ignored. A load that fails part
	  // way leaves the target partly filled.
	  ResourceBundle rb = ResourceBundle.getBundle(composeResourcePathName(cname,resourcename));
	  pa.load(rb,target);
	}
	catch(Throwable t)
	{
          ;
	}

	return;
    }


  /**
    Saves property sheet to the file.

    @param path
    File path.

    @exception com.garsaza.comutil.PropertyException
    When file cannot be saved (e.g. file permission problems.
    **/


  public void save(String path) throws PropertyException
  {
    save(new File(path));
  }

  
  /**
    Saves property sheet to the file.

    @param f
    File.

    @exception com.garsaza.comutil.PropertyException
    When file cannot be saved (e.g. file permission problems.
    **/

  public void save(File f) throws PropertyException
  {
      try
      {
      // f is treated as a directory, and missing parents are created. If f is an existing file,
      // the writes below fail and are wrapped.
      if (!f.exists()) f.mkdirs();

      try {
        // Files are written one after another. A failure leaves the earlier files in place and the
        // later ones unwritten.
        new StringPropertyAdapter().save(new FileOutputStream(new File(f,_Properties() + FILEEXTENSION)),prop.getProperties());
      }
      catch (IOException ioe) {
        throw ioe;
      }
      catch (PropertyException pe) 
      { throw pe; }

      try {
        new PropertyDescription().save(new FileOutputStream(new File(f,_PropertyDescriptions() + FILEEXTENSION)),propdesc);
      }
      catch (IOException ioe) {
        throw ioe;
      }
      catch (PropertyException pe) 
      { throw pe; }

      try {
        // Capabilities are written with each value's toString, so secured entries are saved in
        // their stored Bytes form.
        new StringPropertyAdapter().save(new FileOutputStream(new File(f,_Capabilities() + FILEEXTENSION)),cap);
      }
      catch (IOException ioe) {
        throw ioe;
      }
      catch (PropertyException pe) 
      { throw pe; }
      try {
      	new PropertyDescription().save(new FileOutputStream(new File(f,_CapabilityDescriptions() + FILEEXTENSION)),capdesc);
      }
      catch (IOException ioe) {
        throw ioe;
      }
      catch (PropertyException pe) 
      { throw pe; }

      }
      catch(Throwable t)
      {
	// Every failure, including a PropertyException from the blocks above, leaves this method only
	// through this wrapper.
	PropertyException.rethrow("PropertyException",new Object[]{PropertySheet.class.getName(),"Save",t.getMessage()},t);
      }
 
    return;
  }

  
  /**
    Converts the object to a string: the name, the properties, the 
    property descriptions, the capabilities and the capability descriptions.
    
    @return java.lang.String
    Entire object as string.
    **/

  public String toString()
  {
    StringBuffer sb = new StringBuffer("PropertySheet\n");

    sb.append("\tname=" + classname + "\n");

    // Secured properties appear in their stored form, not decoded.
    sb.append("\tprop=" + prop.toString() + "\n"); 

    sb.append("\tpropdesc=" + toString(propdesc) + "\n"); 

    sb.append("\tcap={" + cap.toString() + "}\n"); 

    sb.append("\tcapdesc={" + toString(capdesc) + "}\n"); 

    return sb.toString();
  }


    /**
      Converts the values of the hashtable to string, one per line.
      
      @return java.lang.String
      Entire object as string.
      **/

    private String toString(Hashtable table)
    {
	StringBuffer sb = new StringBuffer("");
	Enumeration e = table.elements();

	for (; e.hasMoreElements();)	sb.append(e.nextElement().toString() + "\n");

	return sb.toString();
    }


}
