/*
 * Runs file edits under one install path and passes its log on, so files created here are
 * recorded.
 */
package tools.install.engines;

import java.io.File;

import tools.install.containers.InstallLog;

public class OMAInstallFileUtils
{
  private String strInstallPath;
  private InstallLog lInstallLog;

  public OMAInstallFileUtils(String strInstallPath, InstallLog lInstallLog)
  {
    this.strInstallPath = strInstallPath;
    this.lInstallLog = lInstallLog;
  }

  public void addJavaPathToCLIIni()
    throws InstallCriticalException
  {
    Inimodifier inimodifier = new Inimodifier(new StringBuffer().append(this.strInstallPath).append("/oma/ini/omacli.ini").toString(), this.lInstallLog);
    // Sets javapath in the part before any header to the running JVM's java binary, for example
    // "<java.home>/bin/java" on Linux; flush throws with code "10" if writing fails.
    inimodifier.modifycontent("", "javapath", new StringBuffer().append(System.getProperty("java.home")).append(File.separator).append("bin").append(File.separator).append("java").toString());
    inimodifier.flush();
  }
}
