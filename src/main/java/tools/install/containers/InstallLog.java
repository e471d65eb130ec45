/*
 * Appends installed paths to a log file, one per line, and reopens and closes the file on each
 * call so every entry is written out at once.
 */
package tools.install.containers;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import tools.install.engines.Debug;

public class InstallLog
{
  private String strLogPath;

  public InstallLog(String strLogPath)
  {
    this.strLogPath = strLogPath;
  }

  public void addFile(String strPath)
  {
    // FileWriter in append mode keeps earlier entries, and a write failure is only reported.
    try (PrintWriter pw = new PrintWriter(new FileWriter(new OSFile(this.strLogPath), true)))
    {
      pw.println(strPath);
    }
    catch (IOException e)
    {
      Debug.out("InstallLog", "addFile", new StringBuffer().append("Could not record ").append(strPath).append(": ").append(e.toString()).toString(), 1);
    }
  }

  public void addDir(String strPath)
  {
    addFile(strPath);
  }
}
