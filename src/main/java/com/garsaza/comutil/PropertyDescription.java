/*
 * Holds the description of one configurable property: its key, label and text, the class of its
 * values, flags, validation rules, optional index sub-properties and the names of helper classes.
 * load reads a ResourceBundle whose entries are named "<key>.<Suffix>", builds one description per
 * ".Name" entry, resolves index references, keeps only top-level descriptions and merges them into
 * the caller's Hashtable. save writes descriptions back in the same key format. Custom
 * serialization writes the fields in a fixed order, and the transient validator and aux-processor
 * instances are recreated lazily by isValid, get and set.
 */
package com.garsaza.comutil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * load, save, get and set override interface methods. load and save work on whole tables and never
 * read this instance's own fields, so any instance can act as the loader or saver.
 */
public class PropertyDescription
	implements Serializable, PropertyAdapter, PropertyAuxProc, Util {

	/**
	 * Validation type codes checked by validation(): vnone allows no values, vrange needs exactly
	 * two values and vlist needs at least one.
	 */
	public final static int vnone =  0;
	public final static int vrange = 1;
	public final static int vlist =  2;

	private          String               key;		  // property name
	private          String               label;      // property full name
	private          String               desc;       // property description
	private          String               classname;  // property classname
	private          String               auxproc;    // aux processor classname
	private          boolean              required;   // is property required?
	private          boolean              secured;    // is property secured?
	private          int                  vtype;      // property value type
	/**
	 * When not null, every element must be an instance of the class named by classname, as
	 * validation() checks.
	 */
	private          Object[]             vvalues;    // property value values
	private          String               validator;  // property validator
	/**
	 * Holds either placeholders carrying only a key, as built by load, or full descriptions linked
	 * in by loadConnectIt.
	 */
	private          PropertyDescription[]indices;    // indices descriptions
	private          String               dialog;     // name of dialog class
	/**
	 * Transient, so it is null after deserialization; isValid creates it again from the validator
	 * name on first use.
	 */
	private transient PropertyValidator    pval;       // validator instance
	/**
	 * Transient as well; get and set create it again from auxproc when it is null.
	 */
	private transient PropertyAuxProc    paux;       // aux processor instance
	/**
	 * Passed as the message class and first parameter of every PropertyException raised here.
	 */
	static final String Classname = PropertyDescription.class.getName();

	/**
	 * Builds the bundle keys for this property, e.g. key "Font.Size" gives
	 * "Font.Size.ValidationType". load, save and the error messages all use these, so the bundle
	 * format is defined here.
	 */
	private String _name          () { return  key+".Name";            }
	/**
	 * Has no key prefix, so loadConvert can find ".Name" entries for any property, whatever the
	 * receiving instance is.
	 */
	private String _nameSuff      () { return          ".Name";        }
	private String _localname     () { return  key+".LocalName";       }
	private String _desc          () { return  key+".Description";     }
	private String _classname     () { return  key+".ClassName";       }
	private String _auxproc       () { return  key+".AuxProc";         }
	private String _required      () { return  key+".Required";        }
	private String _secured       () { return  key+".Secured";         }
	private String _vtype         () { return  key+".ValidationType";  }
	private String _vvalues       () { return  key+".ValidationValues";}
	private String _validator     () { return  key+".Validator";       }
	private String _indices       () { return  key+".Indices";         }
	private String _dialog        () { return  key+".Dialog";          }

// ---------------------------------------------------------------------------

	/**
	* set name as property name
	*
	* @param name Property key
	*/
	public void setName       ( String  name                          ) {
		this.key                    = name      ;
	}

	/**
	* set label as property full name
	*
	* @param label Property full name
	*/
	public void setLabel      ( String  label                         ) {
		this.label                  = label     ;
	}

	/**
	* set description
	*
	* @param desc Property description
	*/
	public void setDesc       ( String  desc                          ) {
		this.desc                   = desc      ;
	}

	/**
	* set AuxProc
	*
	* @param auxproc Auxiliary procedure classname
	*/
	public void setAuxProc    ( String  auxproc                       ) {
		this.auxproc                = auxproc   ;
	}

	/**
	* set is property required?
	*
	* @param req Property is required?
	*/
	public void setRequired   ( boolean req                           ) {
		this.required               = req       ;
	}

	/**
	* set is property secured?
	*
	* @param req Property is secured?
	*/
	public void setSecured    ( boolean req                           ) {
		this.secured                = req       ;
	}

	/**
	* set validation
	* @param classname Classname of validation class
	* @param vtype Type of validation values
	* @param vvalues List of validation values
	* @param validator Classname of validator class
	*/
	public void validation    ( String  classname, int vtype,
				    Object[]vvalues, String  validator        ) throws PropertyException {
		// Indices and validation are cleared first, so class-based validation and index
		// descriptions never coexist after this call. Because indices are now null, validation()
		// demands a non-empty classname. On any failure the validation fields are cleared again,
		// so the object is not left half-set, and only the message text is passed on.
		resetIndices(); resetValidation(); try { this.classname= classname;
		this.vtype         = vtype       ; this.vvalues       = vvalues      ;
		this.validator     = validator   ; validation         (              );
		                 
		}catch(PropertyException e){
		  resetValidation(); throw new PropertyException(e.getMessage());
		}
	}

	/**
	* validation checks
	*/
	private void validation() throws PropertyException {
		// The rules are checked in order and the first one that fails throws: a classname or
		// indices must exist; vnone forbids values; any other type needs values; vrange needs
		// exactly two; vlist needs at least one. For example, vrange with one value gives
		// InconsistentSpecification with count 1.
		if (  (classname == null || classname.length() == 0)
	           && (indices    == null || indices   .length == 0                      ))
			   PropertyException.rethrow
				("InconsistentSpecification",new Object[]{Classname,"Validation",
			    _classname(),"null",_indices(),"null"});
		else
		if(  vtype == vnone && vvalues != null && vvalues.length != 0    )
		     PropertyException.rethrow
			("InconsistentSpecification",new Object[]{Classname,"Validation",
			    _vtype(),new Integer(vtype),_vvalues(),new Integer(vvalues.length)});
		else
		if(  vtype != vnone && vvalues == null                            )
		     PropertyException.rethrow
			("InconsistentSpecification",new Object[]{Classname,"Validation",
			    _vtype(),new Integer(vtype),_vvalues(),"null"            });
		else
		if(  vtype == vrange && vvalues.length != 2                       )
		     PropertyException.rethrow
			("InconsistentSpecification",new Object[]{Classname,"Validation",
			    _vtype(),new Integer(vtype),_vvalues(),new Integer(vvalues.length)});
		else
		if(  vtype == vlist  && vvalues.length == 0                       )
		     PropertyException.rethrow
			("InconsistentSpecification",new Object[]{Classname,"Validation",
			    _vtype(),new Integer(vtype),_vvalues(),"null"            });
		else{createValidator(); if(vvalues!=null){Class valueClass = null;
		  // Any failure to load classname, a null name included, becomes a PropertyException.
		  try{valueClass    = Class.forName  (     classname      );
		                  }catch (Throwable t   ) {
		                                             PropertyException.rethrow
		          ("",new Object[]{Classname,"Validation"               });
	                                        }
		        // For example, classname java.lang.Integer with values {"5"} fails on element 0,
		        // because a String is not an Integer.
		        for (int i   = 0           ; i<vvalues.length; i++     )
		        if ( !valueClass.isInstance(        vvalues    [i]))
			PropertyException.rethrow
				("InconsistentSpecification",new Object[]{Classname,"Validation",
				    _classname(),classname,_vvalues(),String.valueOf(vvalues[i])});
	                   }
	            }
	}

	/**
	* reset validation
	*/
	public void resetValidation( )  {
		// Restores the state "no validation". The transient pval instance is not touched here.
		classname                   = null      ;
		vtype                       = vnone     ;
		vvalues                     = null      ;
		validator                   = null      ;
	}


	/**
	* reset indices
	*/
	public void resetIndices   ( )  {
		indices                     = null      ;
	}

	/**
	* set value descriptions
	*
	* @param indices List of indices descriptions
	*/
	public void setValueDescriptions
				   (PropertyDescription[]indices) {
		// Makes the property indexed and drops class-based validation. Unlike validation(...), it
		// runs no consistency checks.
		resetValidation(); this.indices =  indices; 
	}

	/**
	* set dialog class name
	*
	* @param dialog Name of dialog class
	*/
	public void setDialog(String dialog            ) {
		this.dialog                 = dialog    ;
	}

	/**
	* get name as property name
	*
	* @returns Property key
	*/
	public String   getName      (                 ) {
		return key                              ;
	}

	/**
	* get label as property full name
	*
	* @returns Property full name
	*/
	public String   getLabel     (                 ) {
		return label                            ;
	}

	/**
	* get description
	*
	* @returns Property description
	*/
	public String   getDesc      (                 ) {
		return desc                             ;
	}

	/**
	* get classname
	*
	* @returns Classname of class associated with property
	*/
	public String   getClassName (                 ) {
		return classname                        ;
	}

	/**
	* get auxproc
	*
	* @returns Name of class that implements PropertyAuxProc
	*/
	public String   getAuxProc   (                 ) {
		return auxproc                          ;
	}

	/**
	* get required flag
	*
	* @returns Is property required?
	*/
	public boolean  getRequired  (                 ) {
		return required                         ;
	}
	public boolean  isRequired   (                 ) {
		return required                         ;
	}

	/**
	* get secured flag
	*
	* @returns Is property secured?
	*/
	public boolean  getSecured   (                 ) {
		return secured                          ;
	}
	public boolean  isSecured    (                 ) {
		return secured                          ;
	}

	/**
	* is this property indexed?
	*
	* @returns is this property indexed?
	*/
	public boolean  isIndexed   (                  ) {
		// A non-null but empty array still counts as indexed.
		return (indices                      != null);
	}

	/**
	* get index
	*
	* @returns Property indices
	*/
	public PropertyDescription[]
			getIndexes  (                  ) {
		return indices                          ;
	}

	/**
	* get property description. 
	*
	* @param allProperties Hashtable of properties 
	* @param propertyName  Property name
	* @return Property description
	*/
	public static PropertyDescription   getPropertyDescription
					    (Hashtable allProperties, String propertyName)
	{
	    // Walks every description in the table in Hashtable enumeration order, which is
	    // unspecified, and searches each one's index tree. It returns the first match, or null
	    // when none matches. Every value in the table must be a PropertyDescription.
	    PropertyDescription prop       =   null;
	    Enumeration         e          =
	                        allProperties.keys ();
	    // The loop body is empty: the assignment in the condition stops the walk at the first
	    // non-null result.
	    while              (e           .hasMoreElements() 
	    &&                 (prop        = ((PropertyDescription)allProperties.get
	                        (e.nextElement())).
	                        getIndexedPropertyDescription    (propertyName)) == null);
	    return prop                                                              ;
	}

	/**
	 * get indexed property description. 
	 *
	 * @param propertyName  Property name
	 * @return Property description
	 */
	private PropertyDescription   getIndexedPropertyDescription
					    (      String propertyName)
	{
	    // Depth-first search: this description is tested first, then each index in array order,
	    // recursively, so a match high in the tree wins over one deeper down.
	    PropertyDescription         prop        = null    ;
	    if (isPatternMatch(propertyName))
	    {
		prop                                    = this    ;
	    }
	    else
	    {
		if (isIndexed())
		{
		    // The empty-bodied loop stops at the first index whose subtree yields a match.
		    for (int i                          = 0       ; i < indices.length
		    &&                 (prop            = indices[i].
		                        getIndexedPropertyDescription(propertyName)) == null; i++)
		        ;
		}
	    }
	    return prop                                                              ;
	}
 
	/**
	 * is pattern matched?
	 *
	 * @param propertyName  Property name
	 * @return true is pattern matched
	 */
	 private boolean isPatternMatch (String propertyName) {
	    // The key may contain a wildcard; only the first '*' counts, and any later '*' is compared
	    // literally. Without a '*' the key must equal the name exactly.
	    boolean                     show        = false   ;
	    int                         x  ;
	    // For example, key "Color.*.Value" matches "Color.3.Value", because the name starts with
	    // "Color." and ends with ".Value". The two lengths are not compared, so prefix and suffix
	    // may overlap, and "Color.Value" matches as well.
	    if ((x   = key           .
		    indexOf         ('*'))   == -1)
		show                                    = key    .
		    equals          (propertyName   );
	    else if (propertyName      .
		    startsWith      (key.substring  (0, x)) &&
		    propertyName    .
		    endsWith        (key.substring  (x+1)))
		show                                    = true  ;
	    return show                                                              ;
	}

// ---------------------------------------------------------------------------

	/**
	* get validation type
	*
	* @returns Type of validation values
	*/
	public int      getValidationType(             ) {
		return vtype                            ;
	}

	/**
	* get validation values
	*
	* @returns List of validation values
	*/
	public Object[] getValidationValues
				(                  ) {
		return vvalues                          ;
	}

	/**
	* get validator
	*
	* @returns Classname of validator class
	*/
	public String   getValidator (                 ) {
		return validator                        ;
	}

	/**
	* get value descriptions
	*
	* @returns List of indices descriptions
	*/
	public PropertyDescription[]
			getValueDescriptions
				(                  ) {
		return indices                          ;
	}

	/**
	* get dialog class name
	*
	* @returns Name of dialog class
	*/
	public String   getDialog     (                ) {
		return dialog                           ;
	}

// ---------------------------------------------------------------------------

	/**
	* read object
	*
	* @param s Input stream
	*/
	private void readObject  (ObjectInputStream s  ) 
		   throws IOException,ClassNotFoundException {
		// Reads the fields in exactly the order writeObject writes them, and no default
		// serialization is used, so any new field must be added to both methods. A count of 0
		// leaves the array null; an empty indices array therefore comes back as not indexed. pval
		// and paux stay null until first use.
		key                         = (String)s .readObject();
		label                       = (String)s .readObject();
		desc                        = (String)s .readObject();
		classname                   = (String)s .readObject();
		auxproc                     = (String)s .readObject();
		required                = s      .readBoolean       ();
		secured                 = s      .readBoolean       ();
		vtype                   = s      .   readInt        ();
		int n                       = 0                       ;
		if((n = s.       readInt    ())  > 0                  ) {
		vvalues                 = new Object  [n          ];
		for (int i                  = 0           ; i < n    ; i++)
			vvalues[i]          = s .readObject();
		}
		validator                   = (String)s .readObject();
		if((n = s.       readInt    ())  > 0                  ) {
		indices                 = new PropertyDescription[n];
		for (int i                  = 0           ; i < n    ; i++){
			indices [i]         = (PropertyDescription)
			                       s .readObject();
		}}
		dialog                      = (String)s .readObject();
	}

	/**
	* write object
	*
	* @param s Output stream
	*/
	private void writeObject (ObjectOutputStream s ) throws IOException {
		s.  writeObject			      (key);
		s.  writeObject			     (label);
		s.  writeObject			     (desc);
		s.  writeObject			(classname);
		s.  writeObject			  (auxproc);
		s.    	 writeBoolean		 (required);
		s.    	 writeBoolean		  (secured);
		s.     	    writeInt	            (vtype);
		// Null and empty arrays are both written as count 0, followed by that many objects.
		if(                     vvalues == null) {
		s.           writeInt			    (0);
		}else{
		s.           writeInt	   (vvalues.length);
		for (int i                  = 0           ; i<vvalues .length; i++){
		s.  writeObject			  (vvalues[i]);
		}}	
		s.  writeObject			(validator);
		if(                     indices == null) {
		s.           writeInt			    (0);
		}else{
		s.           writeInt	   (indices.length);
		for (int i                  = 0           ; i<indices .length; i++){
		s.  writeObject			  (indices[i]);
		}}	
		s.  writeObject			     (dialog);
	}

// ---------------------------------------------------------------------------

	/**
	* is parameter value valid?
	*
	* @param v Property value in native format (as String)
	* @returns Is v a rule-conforming property value?
	*/
	public boolean    isValid    (  String   v     ) {
		// With no validator name configured, every value is valid. Otherwise it delegates to the
		// validator, creating it on first use; if that creation fails, the value is reported
		// invalid rather than throwing.
		boolean     ret       = true         ;
		if (       pval        != null       ) {
		ret                     = pval   .isValid  (this, v);
		}else{
		if (      (validator   != null       )
		&&        (validator    .length() > 0)){
		try{
		  createValidator     (              );
		ret                     = pval   .isValid  (this, v);
		}catch(PropertyException e){
		ret                     = false                 ;
																							}
	    }          }
		return                   ret                      ;
	}
	/**
	* is parameter value valid?
	*
	* @param v Property value as classname instance
	* @returns Is v a rule-conforming property value?
	*/
	public boolean    isValid    (  Object   v     ) {
		// The same logic as the String overload, but it hands the validator an already-built value
		// object.
		boolean     ret       = true         ;
		if (       pval        != null       ) {
		ret                     = pval   .isValid  (this, v);
		}else{
		if (      (validator   != null       )
		&&        (validator    .length() > 0)){
		try{
		  createValidator     (              );
		ret                     = pval   .isValid  (this, v);
		}catch(PropertyException e){
		ret                     = false                 ;
	    }          }          }
		return                   ret                      ;
	}
	/**
	* get instance of PropertyValidator class
	*/
	private void    createValidator
				(                  ) throws PropertyException {
		// Each call makes a new instance and replaces pval. A null or empty name leaves pval
		// unchanged. The class needs a public no-argument constructor, and any failure, including
		// a class that is not a PropertyValidator, becomes CreateValidatorFailed.
		if (      (validator   != null       )
		&&        (validator    .length() > 0)){
		try{
		  pval                  = (PropertyValidator)Class.	
		            forName    (validator       ) .	newInstance	
	                (                          );
		}catch(Throwable t            ){
		  PropertyException.rethrow
				("CreateValidatorFailed",
				 new Object[]{Classname,"createValidator",
					    key,validator,t.getMessage()});
	    }          }
	}

	/**
	* get instance of PropertyAuxProc class
	*/
	private void    createAuxProc
				(                  ) throws PropertyException {
		// The name is not checked first, so a null or empty auxproc fails in forName and becomes
		// CreateAuxProcFailed. get and set check for an empty name before calling this.
		try{
        	  paux                  = (PropertyAuxProc)Class.
                    forName    (auxproc         ) .                                         
                    newInstance(                       );                              
		}catch(Throwable t            ){
                  PropertyException.rethrow
                                ("CreateAuxProcFailed",
                                 new Object[]{Classname,"createAuxProc",
                                            key,auxproc,t.getMessage()});
            }
	}

	/**
	 * create value
	 * @param v String value
	 * @return Value as selected type
	 */
	public Object      createValue        (String   v          ) throws PropertyException
	{
		// Tries three ways in turn. First, classname's one-String constructor: java.lang.Integer
		// with "42" gives Integer 42. Second, the validator's createValue. Third, the createValue
		// of the class named classname + "Validator". Failures in the first two are swallowed, and
		// only a failure of the third throws. An empty or unloadable validator simply falls
		// through to the third way.
		Object                      value       =  null    ;
		try{
		  value                     =
	   (Class.forName   (classname       )
		                       .getConstructor
	   (Class.forName   ("java.lang.String"     )               )
		                       .newInstance
	   (new String[]    {v                       }               ) ) ;
		  }catch(Throwable pe       ) {
		  value                     = null              ;
		  }
		if      ((value          == null               )
		&&      (validator      != null               )
		&&      (validator      != ""                 ))
		         {
		  try{
		  value                     = ((PropertyValidator)Class
	    .forName       (validator       )
		                       .newInstance
		    (                       )   ).createValue
	   ( v                             ) ;
		  }catch(Throwable pe       ) {
		  value                     = null              ;
		             }
		         }
		// Also reached when the second way returned null without throwing. If the third way
		// returns null, the method returns null.
		if      (value          == null              )
		try{
		  value                     = ((PropertyValidator)Class
	    .forName       (classname   + "Validator"        )
	                             .newInstance
		    (                       )   ).createValue  
	   ( v                             ) ;
		  }catch(Throwable pe       ) {
		  PropertyException.rethrow
		   ( "CreateValueFailed",
		  new Object[]{Classname,"createValue",key,
			  classname,value               ,pe.getMessage()}  ) ;
		  }
		                   return   value                   ;
	}

	/**
	* load property descriptions from a resource bundle
	*
	* @param prop Properties
	* @param whereFrom Hashtable that receives the loaded descriptions
	*/
	@Override
	public void       load       (ResourceBundle prop, 
	                              Object   whereFrom ) throws PropertyException {
		    // whereFrom must be a Hashtable. All entries are converted before any are connected,
		    // so an index may name a property defined anywhere in the bundle. Connecting comes
		    // before pruning because pruning walks the linked indices. Errors are thrown only
		    // after the merge, so the descriptions that loaded are already in whereFrom when the
		    // exception arrives.
		    Vector v = new Vector ();
		    Hashtable t1 = new Hashtable();  // convert step
		    Hashtable t2 = (Hashtable) whereFrom;  // connect step
		    loadConvert(prop, t1, v);
		    loadConnect(t1, t2, v);
		    loadPrune(t1, v);
		    loadMerge(t2, t1);
		    throwErrors(v);
	}

	/**
	 * Entries are stored by name, so a loaded description replaces an existing one with the same
	 * key in the target table.
	 */
	private void loadMerge(Hashtable t2, Hashtable t1) {
		Enumeration         e          =
		                    t1.elements();
		while              (e           .hasMoreElements())
		try {
		PropertyDescription prop       =
		           (PropertyDescription)e.nextElement();
		t2.put(prop.getName(), prop);
		}catch (Exception E) {
		}
	}

	/**
	 * Joins the collected messages, one per line, into a single "PropertyException" message.
	 * Returns null when nothing was collected.
	 */
	private String getErrors(Vector v) {
		String error = null;
		if (v.size() != 0) {
			int x                       = 0       ;
			StringBuffer b              = new StringBuffer("");
			while (x < v.size())
				b.append((String) v.elementAt(x++)).append('\n');
			error = ApplicationLog.getMsg().getMsg(Classname, "PropertyException", new Object[] { Classname, "getErrors", b.toString()});
		}
		return error;
	}

	private void throwErrors(Vector v) throws PropertyException {
		String error = getErrors(v);
		if (error != null)
			throw new PropertyException(error);
	}

	/**
	 * Formats the same text as throwErrors but prints it to standard output instead of throwing.
	 */
	private void printErrors(Vector v) {
		String error = getErrors(v);
		if (error != null)
			System.out.println(error);
	}

	/**
	 * Each bundle key ending in ".Name" introduces one property. Any failure while building it is
	 * recorded in v, and that property is left out of t1.
	 */
	private void loadConvert(ResourceBundle prop, Hashtable t1, Vector v) {
		Enumeration e = prop.getKeys();
		while (e.hasMoreElements()) {
			String s = (String) e.nextElement();
			if (s.endsWith(_nameSuff()))
				try {
					PropertyDescription p = new PropertyDescription();
					// The name is everything before the last dot. Since s ends in ".Name",
					// "Font.Size.Name" gives "Font.Size", and the entry's value becomes the label.
					String propname = s.substring(0, s.lastIndexOf('.'));
					p.setName(propname);
					String name = prop.getString(s);
					p.setLabel(name);
					p.load(prop, v);
					t1.put(p.getName(), p);
				} catch (Throwable e2) {
					v.addElement(ApplicationLog.getMsg().getMsg(Classname, "ExceptionCaught", new Object[] { Classname, "LoadConvert", e2.getMessage()}));
				}
		}
	}

	private void loadConnect(Hashtable t1, Hashtable t2, Vector v) {
		Enumeration         e          =
		                    t1.elements();
		while              (e           .hasMoreElements())
		((PropertyDescription)e     .nextElement            ()).
		loadConnectIt(t1, t2, v);
	}

	/**
	 * Replaces each placeholder index with the full description, looked up first among the newly
	 * loaded ones in t1, then by pattern among the existing ones in t2. Unresolved placeholders
	 * stay in place and are reported as DescriptionNotDefined. Each resolved index is then
	 * connected recursively.
	 */
	private void loadConnectIt(Hashtable t1, Hashtable t2, Vector v) {
		if (indices != null)
		for (int i = 0; i < indices.length; i++) {
			PropertyDescription p =
					(PropertyDescription) t1.get(indices[i].key);
			if (p == null) {
				p = getPropertyDescription(t2, indices[i].key);
			}
			if (p == null) {
				v.addElement(ApplicationLog.getMsg().getMsg(Classname, "DescriptionNotDefined", new Object[] { Classname, "LoadConnect", key, indices[i].key}));
			} else {
				indices[i] = p;
				indices[i].loadConnectIt(t1, t2, v);
			}
		}
	}

	private void loadPrune(Hashtable t1, Vector v) {
		// Walks a copy because loadPruneIt removes entries from t1, so every loaded description is
		// still visited. Afterwards t1 holds only descriptions that no other one references at any
		// depth. For example, with A.Indices=B and B.Indices=C, only A remains.
		Enumeration e = ((Hashtable) t1.clone()).elements();
		while (e.hasMoreElements())
			loadPruneIt((PropertyDescription) e.nextElement(), t1, v);
	}

	private void loadPruneIt(PropertyDescription p1, Hashtable t1, Vector v) {
		if (p1.indices != null)
			for (int i = 0; i < p1.indices.length; i++) {
				PropertyDescription p2 = p1.indices[i];
				loadPruneIt(p2, t1, v);
				t1.remove(p2.key);
			}
	}

	/**
	 * Each attribute is reset to its default before the lookup, because getString throws on a
	 * missing key before any assignment happens. Defaults are "" for strings, false, vnone and
	 * null arrays. Errors go into v instead of being thrown, so one bad entry does not stop the
	 * rest. classname and validator are read before the values because createValue needs both.
	 */
	private void load(ResourceBundle prop, Vector v) {
		try {
			desc = "";
			desc = prop.getString(_desc());
		} catch (MissingResourceException e) { 
		}
		try {
			classname = "";
			classname = prop.getString(_classname());
		} catch (MissingResourceException e) { 
		}
		try {
			auxproc = "";
			auxproc = prop.getString(_auxproc());
			// Only reached when the AuxProc entry exists; a failure to create it is recorded.
			createAuxProc() ;
		} catch (MissingResourceException e) { 
		} catch (PropertyException e) { 
			v.addElement(e.getMessage());
		} catch (Throwable e) { 
		}
		try {
			required = false;
			// new Boolean(String) is true only for "true" in any letter case; any other text
			// quietly gives false.
			required = new Boolean(prop.getString(_required())).booleanValue();
		} catch (MissingResourceException e) { 
		} catch (Throwable e) {
			v.addElement(ApplicationLog.getMsg().getMsg(Classname, "ExceptionCaught", new Object[] { Classname, "Load", e.getMessage()}));
		}
		try {
			secured = false;
			secured = new Boolean(prop.getString(_secured())).booleanValue();
		} catch (MissingResourceException e) { 
		} catch (Throwable e) {
			v.addElement(ApplicationLog.getMsg().getMsg(Classname, "ExceptionCaught", new Object[] { Classname, "Load", e.getMessage()}));
		}
		try {
			vtype = vnone;
			// Non-numeric text is recorded as an error, and vtype stays vnone.
			vtype = new Integer(prop.getString(_vtype())).intValue();
		} catch (MissingResourceException e) { 
		} catch (Throwable e) {
			v.addElement(ApplicationLog.getMsg().getMsg(Classname, "ExceptionCaught", new Object[] { Classname, "Load", e.getMessage()}));
		}
		try {
			validator = "";
			validator = prop.getString(_validator());
			createValidator();
		} catch (MissingResourceException e) { 
		} catch (PropertyException e) { 
			v.addElement(e.getMessage());
		} catch (Throwable e) { 
		}
		try {
			vvalues = null;
			// Values are separated by whitespace. For example, "1 10" with classname
			// java.lang.Integer gives {1, 10}. A token that fails to convert leaves null in its
			// slot and records the error.
			String values = prop.getString(_vvalues());
			StringTokenizer t = new StringTokenizer(values);
			int count = t.countTokens();
			vvalues = new Object[count];
			for (int i = 0; i < count; i++)
				try {
					vvalues[i] = createValue(t.nextToken());
				} catch (PropertyException e) {
					v.addElement(e.getMessage());
				}
		} catch (MissingResourceException e) { 
		} catch (Throwable e) {
			v.addElement(ApplicationLog.getMsg().getMsg(Classname, "ExceptionCaught", new Object[] { Classname, "Load", e.getMessage()}));
		}
		try {
			indices = null ;
			String listIndices = prop.getString(_indices());
			StringTokenizer t = new StringTokenizer(listIndices);
			int count = t.countTokens() ;
			// These are placeholders holding only the key; loadConnectIt swaps them for full
			// descriptions later.
			indices = new PropertyDescription[count];
			for (int i = 0; i < count; i++) {
				indices[i] = new PropertyDescription() ;
				indices[i].key = t.nextToken();
			}
		} catch (MissingResourceException e) { 
		} catch (Throwable e) {
		}
		try {
			dialog = "";
			dialog = prop.getString(_dialog());
		} catch (MissingResourceException e) { 
		}
		try {
			// Runs last so the consistency checks see every attribute that was read; a failure is
			// only recorded.
			validation();
		} catch (PropertyException e) {
			v.addElement(e.getMessage());
		}
	}

	@Override
	public void save(OutputStream out, Hashtable t) throws PropertyException {
		// Writes two comment lines, the class name and the current date and time, then every
		// description in t. Closing the PrintWriter also closes out. PrintWriter does not throw,
		// so write errors are found afterwards through checkError.
		PrintWriter         p          =
		                    new PrintWriter(out);
		p.println("# " + Classname);
		p.println("# "   +   DateFormat.getDateTimeInstance().format(new Date()));
		p.println("");
		Enumeration         e          =
                            t.elements();
		Hashtable           t2         =
		                    new Hashtable();
		while              (e           .hasMoreElements())
		((PropertyDescription)e     .nextElement   ()).
		saveIt(p, t2);
		p         .close();
		if (p.checkError())
			PropertyException.rethrow("ResourcesException", new Object[]{Classname, "save", Classname});
	}

	/**
	 * Index descriptions are written first, depth-first, before this one's own entries. A
	 * description reachable through several parents, or also present in t, is written once for
	 * each occurrence. Default values and empty strings are skipped, which matches what load
	 * assumes for missing keys.
	 */
	private void saveIt(PrintWriter p, Hashtable t2) throws PropertyException {
		if (indices != null)
			for (int i = 0; i < indices.length; i++) {
				PropertyDescription sm = indices[i];
				t2.put(sm.key, sm);
				sm.saveIt(p, t2);
			}
		p.println(_name() + "=" + label);
		if ((classname != null)
		&& (classname != ""))
			p.println(_classname() + "=" + classname);
		if ((auxproc != null)
		&& (auxproc != ""))
			p.println(_auxproc() + "=" + auxproc);
		if (required)
			p.println(_required() + "=" + required);
		if (secured)
			p.println(_secured() + "=" + secured);
		if (vtype != vnone)
			p.println(_vtype() + "=" + vtype);
		if ((validator != null)
		&& (validator != ""))
			p.println(_validator() + "=" + validator);
		if ((dialog != null)
		&& (dialog != ""))
			p.println(_dialog() + "=" + dialog);
		if ((desc != null)
		&& (desc != ""))
			p.println(_desc() + "=" + desc);
		if (vvalues != null) {
			// Values are written with toString and separated by spaces. load splits them again on
			// whitespace and rebuilds them through createValue, so a round trip needs toString
			// output that createValue accepts.
			p.print(_vvalues() + "=");
			for (int i = 0; i < vvalues.length; i++)
				p.print(vvalues[i].toString() + " ");
			p.println("");
		}
		if (indices != null) {
			p.print(_indices() + "=");
			for (int i = 0; i < indices.length; i++)
				p.print(indices[i].key + " ");
			p.println("");
		}
	}

	@Override
	public String       toString   (                 ) {
		    // Index descriptions are rendered through their own toString, so the output nests the
		    // full text of each index.
		    String nl = "\n";
		    StringBuffer b = new StringBuffer("Property description for " + key + ":\n");
		    b.append("\tkey="          +           key         );
		    b.append(   ", name="      +         label         );
		    b.append(  ", classname="  +     classname         );
		    b.append(   ", auxproc="   +      auxproc         );
		    b.append(  ", required="   +     required         );
		    b.append(   ", secured="   +      secured         );
		    b.append(   ", vtype="     +        vtype         );
		    b.append(   ", validator=" +    validator         );
		    b.append(    ", dialog="   +       dialog         ).append
		    (",").append(nl);
		    b.append("\tdesc=\""      +         desc          ).append
		    ("\""      )             ;
		    b.append(",").append(nl  ).append
		    ("\tvvalues={");
		    if ( vvalues!= null) {
		    for (int i = 0; i < vvalues.length; i++)
			    b.append(vvalues[i].toString() ).append
		    (" ");
		    }
		    b.append("},").append(nl).append
		    ("\tindices={");
		    if (indices != null) {
		    for (int i   = 0; i <  indices.length; i++)
			    b.append(indices[i].toString() ).append
		    (" ");
		    }
		    b.append("}"        ).append
		    (nl);
		    return b.toString();                               }

// ---------------------------------------------------------------------------

	/**
	* returns the value for a given property
	*
	* @param hash Hashtable object of values by property name
	* @param prop Property description
	* @returns Object that represents the property value
	*/
        @Override
        public Object get      (Hashtable hash, 
                                PropertyDescription prop
        ) throws PropertyException
        {
        // Creates the aux processor on first use when a name is set; a failure to create it
        // propagates. Without a processor it returns null. The processor receives this
        // description, whatever prop is passed in.
        Object                      obj         = null    ;
        if (       paux            == null && auxproc != null && auxproc.length() > 0)
        createAuxProc              ();
        if (       paux            != null)
        obj                         = paux     .get
        (hash, this);
        return obj                                           ;
        }

	/**
	* convenience method that returns the value for a given property
	*
	* @param hash Hashtable object of values by property name
	* @returns Object that represents the property value
	*/
	public Object get      (Hashtable hash  
	) throws PropertyException
	{
	// Delegates with this description as the prop argument.
	return get                 (hash, this) ;
	}

        /**
        * sets the value of a property
        *
        * @param hash Hashtable object of values by property name
        * @param prop Property description
        * @param value Object that represents the property value
        */
        @Override
        public void set        (Hashtable hash,
                                PropertyDescription prop, Object value
        ) throws PropertyException
        {
        // The same lazy creation as get. Without an aux processor the call does nothing.
        if (       paux            == null && auxproc != null && auxproc.length() > 0)
        createAuxProc              ();
        if (       paux            != null)
        paux       .set            (hash, this,value);
        }

	/**
	* convenience method that sets the value for a given property
	*
	* @param hash Hashtable object of values by property name
	* @param value Object that represents the property value
	*/
        public void set        (Hashtable hash, Object value
        ) throws PropertyException
        {
        // Delegates with this description as the prop argument.
        set                        (hash, this,value) ;
        }
}
