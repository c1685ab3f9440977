package com.garsaza.comutil;

/**
*
* A PropertyException exception is thrown when
*	property value cannot be decoded.
* <ul>
* <li> incorrect property value
* <li> property value expected, but missing
* <li> property value incorrect
* <li> property does not exist
* <li> inconsistent property descriptions
* </ul>
* Generally a PropertyException is thrown by a
*	method in the {@link Property} or
*   {@link PropertyDescription} class.
*
*/
public class PropertyException extends UtilException {
	/**
	* Creates a PropertyException with no detail message.
	*/
	public              PropertyException
			() {
			super                    ();
	}

	/**
	* Constructs a PropertyException with the specified detail message.
	*
	* @param  message the detail message.
	*/
	public              PropertyException
			(String       message     ) {
			super                    (message);
	}
	/**
	* Constructs a PropertyException with the specified msgClass, msgKey and msgParms.
	* @param	msgClass Class that defines message
	* @param	msgKey Key in service message class for fetching message
	* @param	msgParms Message parameters
	*/
	public              PropertyException
			(String       msgClass, String msgKey, Object[] msgParms) {	super                    (msgClass,msgKey,msgParms);
	}

	/**
	* Constructs a PropertyException with the specified msgClass, msgKey, msgParms, and nested exception.
	* @param	msgClass Class that defines message
	* @param	msgKey Key in service message class for fetching message
	* @param	msgParms Message parameters
	* @param	nestedException Nested exception
	*/
	public              PropertyException
			(String       msgClass, String msgKey, Object[] msgParms,
							      Throwable nestedException ) {	super                    (msgClass,msgKey,msgParms, nestedException);
	}

	/**
	* Throws a PropertyException with the specified msgKey, msgParms, except msgParms[0] is msgClass.
	* @param	msgKey Key in service message class for fetching message
	* @param	msgParms Message parameters, where msgParms[0] is msgClass
	* 
	*/
	public
	static void          rethrow
				(String       msgKey, Object[] msgParms) throws PropertyException {
		throw new PropertyException      ((String)msgParms[0],msgKey,msgParms        );
	}

	/**
	* Throws a PropertyException with the specified msgKey, msgParms, except msgParms[0] is msgClass.
	* @param	msgKey Key in service message class for fetching message
	* @param	msgParms Message parameters, where msgParms[0] is msgClass
	* @param	nestedException Nested exception
	*/
	public
	static void          rethrow
				(String       msgKey, Object[] msgParms, Throwable nestedException ) throws PropertyException {
		throw new PropertyException      ((String)msgParms[0],msgKey,msgParms, nestedException );
	}
}
