package com.garsaza.comutil;

/**
 * This class supports measuring durations in milliseconds
 * and then logging the entry using ApplicationLog.
 *
 */
public class Monitor
  implements Util {

  /** The classname to log. */
  private static final String classname = Monitor.class.getName();

  /**
   * Record a timestamp and log the entry with ApplicationLog.
   * Logging failures are ignored.
   * @param method <code>String</code> representing the method
   *        called the monitor api.
   * @param point <code>String</code> identifying the section or
   *        point in the <i>method</i>.
   * @param id <code>String</code> identifying the instance in
   *        the <i>point</i>.
   * @return <code>long</code> timestamp in which this method
   *         was invoked.
   */
public static long start(String method, String point, String id) {
    long timestamp = -1;
    try {
      timestamp = System.currentTimeMillis();
      String amount = Long.toString(timestamp);
      ApplicationLog.logMsg(
        classname, "StartMonitor", new Object[] {
           method, point, id, amount } );
    } catch (Exception e) { /* Nothing */ }
    return timestamp;
  }

  /**
   * Record a timestamp and log the entry together with the
   * elapsed time with ApplicationLog.  Logging failures are ignored.
   * @param method <code>String</code> representing the method
   *        called the monitor api.
   * @param point <code>String</code> identifying the section or
   *        point in the <i>method</i>.
   * @param id <code>String</code> identifying the instance in
   *        the <i>point</i>.
   * @param startat <code>long</code> prior timestamp returned
   *        by <code>start</code>.
   */
public static void stop(String method, String point, String id, long startat) {
    try {
      long stopat = System.currentTimeMillis();
      String amount = Long.toString(stopat);
      String duration = Long.toString(stopat - startat);
      ApplicationLog.logMsg(
        classname, "StopMonitor", new Object[] {
          method, point, id, amount, duration } );
    } catch (Exception e) { /* Nothing */ }
  }

}
