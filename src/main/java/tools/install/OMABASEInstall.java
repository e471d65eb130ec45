/*
 * Shared base for installers that maps the host OS to a numeric code, prepares the destination
 * folder and install log, and removes logged paths on uninstall. install wraps runinstall and
 * turns an InstallCriticalException into a printed message and a process exit with the exception's
 * code. runinstall must run before omifUtils or lInstallLog are used, since both stay null until
 * it sets them. Relative INSTALLINI paths resolve against the working directory in unInstall,
 * while runinstall joins INSTALLINI to dstPath. As a result, uninstall finds the log when it is
 * run from the destination folder.
 */
package tools.install;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import tools.install.containers.InstallLog;
import tools.install.containers.OSFile;
import tools.install.engines.Debug;
import tools.install.engines.InstallCriticalException;
import tools.install.engines.OMAInstallFileUtils;
import tools.install.engines.OMAInstallUtils;

public class OMABASEInstall
{
  /**
   * INSTALLINI names the install log file, and nothing here assigns these fields, so they start as
   * null or 0.
   */
  protected String INSTALLATIONNAME;
  protected String INSTALLINI;
  protected String UNINSTALLDISPLAYSTRING;
  protected String INSTALLJARNAME;
  protected int INSTALLAUTRYDBID;
  protected String OMADISPLAYSTRING;

  /**
   * 1 Windows, 2 NetWare, 4 Linux, 16 any other system.
   */
  protected int iSystemType;
  /**
   * Created at once, unlike omifUtils and lInstallLog, which need the destination path from
   * runinstall.
   */
  protected OMAInstallUtils omiUtils = new OMAInstallUtils();
  protected OMAInstallFileUtils omifUtils;
  protected InstallLog lInstallLog;

  public OMABASEInstall()
  {
    // Read only here, so changing os.name after construction has no effect on this instance;
    // "Windows 11" gives 1 and "SunOS" gives 16.
    String strOSName = System.getProperty("os.name");
    if (strOSName.startsWith("Windows"))
      this.iSystemType = 1;
    else if (strOSName.startsWith("NetWare"))
      this.iSystemType = 2;
    else if (strOSName.startsWith("Linux"))
      this.iSystemType = 4;
    else
      this.iSystemType = 16;
  }

  public void install(String srcPath, String dstPath)
  {
    try
    {
      runinstall(srcPath, dstPath);
    }
    catch (InstallCriticalException e)
    {
      System.out.println(e.getMessage());
      // A code of "10" ends the process with status 10.
      System.exit(Integer.parseInt(e.getCode()));
    }
  }

  public void runinstall(String srcPath, String dstPath)
    throws InstallCriticalException
  {
    // Runs first so the log and file utilities point into an existing folder, and a failure throws
    // before anything is logged.
    this.omiUtils.createBaseInstallationDirectories(dstPath);
    // "a/b" with INSTALLINI "log.ini" gives "a/b/log.ini".
    this.lInstallLog = new InstallLog(new StringBuffer().append(dstPath).append("/").append(this.INSTALLINI).toString());
    this.omifUtils = new OMAInstallFileUtils(dstPath, this.lInstallLog);
  }

  /**
   * Removes what the install log in the working directory recorded, the last recorded first; a
   * folder goes only when it is empty.
   */
  public void unInstall()
  {
    File fileLog = new File(this.INSTALLINI);
    List<String> vPaths;
    try
    {
      vPaths = Files.readAllLines(fileLog.toPath());
    }
    catch (IOException e)
    {
      // A missing or unreadable log is reported at level 1 and nothing is deleted.
      Debug.out("OMABASEInstall", "unInstall", new StringBuffer().append("No install log: ").append(fileLog.getAbsolutePath()).toString(), 1);
      return;
    }
    // Entries logged after their parent folder come off first, so the folder is empty by the time
    // its own entry is reached.
    for (int i = vPaths.size() - 1; i >= 0; i--)
    {
      if (!new OSFile(vPaths.get(i)).delete())
        Debug.out("OMABASEInstall", "unInstall", new StringBuffer().append("Could not remove ").append(vPaths.get(i)).toString(), 1);
    }
    // Removed even when some entries could not be, so those entries are not tried again later.
    fileLog.delete();
  }

  /**
   * Runs every check instead of stopping at the first failure, printing each unmet one, and
   * returns false if any failed.
   */
  public boolean checkDependencies(String srcPath, String installPath, String strMinFreeMB, String[] strRequiredInis)
  {
    boolean bMet = true;
    if (!new OSFile(srcPath).isDirectory())
      bMet = notMet(new StringBuffer().append("Source folder missing: ").append(srcPath).toString());
    File dirInstall = new OSFile(installPath).getAbsoluteFile();
    // Walks up to the nearest existing ancestor, so "dst/new" that does not exist yet is measured
    // on "dst"; the absolute path guarantees the walk ends at a root.
    while (!dirInstall.exists())
      dirInstall = dirInstall.getParentFile();
    // Integer division rounds down, so 5.9 MB usable counts as 5 against a minimum of "6".
    if (dirInstall.getUsableSpace() / 1048576 < Long.parseLong(strMinFreeMB))
      bMet = notMet(new StringBuffer().append("Less than ").append(strMinFreeMB).append(" MB free for ").append(installPath).toString());
    // A null array means no required components.
    for (int i = 0; (strRequiredInis != null) && (i < strRequiredInis.length); i++)
    {
      if (!new OSFile(new StringBuffer().append(installPath).append("/").append(strRequiredInis[i]).toString()).isFile())
        bMet = notMet(new StringBuffer().append("Required component missing: ").append(strRequiredInis[i]).append(" not in ").append(installPath).toString());
    }
    if (bMet)
      System.out.println("All dependencies are met");
    return bMet;
  }

  /**
   * Prints the unmet dependency and returns false, so each check can set bMet in one expression.
   */
  private boolean notMet(String strDependency)
  {
    System.out.println(strDependency);
    return false;
  }
}
