/*
 * Checked install failure that carries, besides its message, a code that install turns into the
 * exit status.
 */
package tools.install.engines;

public class InstallCriticalException extends Exception
{
  private String strCode;

  public InstallCriticalException(String strMessage, String strCode)
  {
    super(strMessage);
    this.strCode = strCode;
  }

  public String getCode()
  {
    return this.strCode;
  }
}
