package com.garsaza.comutil;

/**
  Exception for utility classes and interfaces for the system. A modified 
  version of this can be used by other parts of applications.

  **/

public class UtilException extends Exception 
{
  private String  classname = null;
  private String  msgid     = null;
  private String  logmsg    = null;


  /**
    UtilException default no-arg constructor.
  **/
  public UtilException()
  {
  }
  /**
    UtilException constructor with a plain message.
  **/
  public UtilException(String msg)
  {
    super(msg);
  }

  /**
    UtilException constructor - the message is looked up by class name and 
    message id and logged.
  */
  public UtilException( String altclassname, String altmsgid, Object[] msgparms )
  {
    super( ApplicationLog.getMsg().getMsg( altclassname, altmsgid, msgparms ) );

    classname   = altclassname;
    msgid       = altmsgid;

    logmsg      = ApplicationLog.logMsg(classname, msgid, msgparms);
  }
  /**
    UtilException constructor - this contructor is for use in the
    <b><em>rethrow</em></b> method.
  */
  public UtilException( String altclassname, String altmsgid, 
        Object[] msgparms, Throwable cause)
  {
    super( ApplicationLog.getMsg().getMsg( altclassname, altmsgid, msgparms ) );

    classname   = altclassname;
    msgid       = altmsgid;

    logmsg      = ApplicationLog.logException(classname,
                                              msgid,
                                              msgparms,
                                              cause );
  }

  /**
    <p>
    UtilException.rethrow throws a UtilException for the message id; the 
    first message parameter is used as the class name.
  */
  public static void rethrow( String altmsgid, Object[] msgparms )
                  throws UtilException
  {
    throw new UtilException( (String)msgparms[0],altmsgid,msgparms);
  }
  /**
    <p>
    UtilException.rethrow will ensure that a UtilException is
    thrown whatever the cause was. The cause is logged unless it is 
    already a UtilException.
  */
  public static void rethrow( String altmsgid, Object[] msgparms, Throwable cause)
                  throws UtilException
  {
    if( cause instanceof UtilException ) 
      throw new UtilException((String)msgparms[0],altmsgid,msgparms);
    else
       throw new UtilException((String)msgparms[0],
                               altmsgid,msgparms,cause);
  }

  /**
    <p>
    getClassName() - returns the class name used as part of the
    message key. (<b>Read-Only</b>).

  */
  public String getClassName()
  {
    return classname;
  }
  /**
    <p>
    getMsgID() - returns the message id part of the message key. (<b>Read-Only</b>).

  */
  public String getMsgID()
  {
    return msgid;
  }

  public String getLogMsg()
  {

    return logmsg;
  }
  
  /**
    <p>
    toString() - used in debugging and logging systems.
   */ 
  public String toString()
  {
    String internationalResult  = new String();

    internationalResult += ((classname == null) ? "" : (classname +"."));
    internationalResult += ((msgid == null)     ? "" : (msgid + ": "));
    internationalResult += this.getMessage();
    internationalResult += ((logmsg == null)? "" : "\n"+logmsg+"\n");

    return internationalResult;
  }
 }
