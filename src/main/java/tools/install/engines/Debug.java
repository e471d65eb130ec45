/*
 * Prints a "class.method: message" line to standard error when its level is at most the "debug"
 * system property, which defaults to 1.
 */
package tools.install.engines;

public class Debug
{
  public static void out(String strClass, String strMethod, String strMessage, int iLevel)
  {
    if (iLevel <= Integer.getInteger("debug", 1).intValue())
      System.err.println(new StringBuffer().append(strClass).append(".").append(strMethod).append(": ").append(strMessage).toString());
  }
}
