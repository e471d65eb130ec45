/*
 * Installs the core component on top of the shared base installer. After the base runinstall has
 * run, it rewrites the product name in oem.ini under the destination, then runs steps chosen by
 * the inherited iSystemType field. Every file, link or directory it creates is recorded in
 * lInstallLog. Type 1 gets desktop and start-menu links unless configure(1) turned them off, type
 * 4 gets shell symlinks and permissions, and type 2 gets lines appended to two start scripts. If a
 * missing wwwroot (skipped for type 16), cliroot or xslroot directory cannot be created, the
 * install stops with InstallCriticalException.
 */
package tools.install;

import java.io.File;

import tools.install.containers.OSFile;
import tools.install.engines.Debug;
import tools.install.engines.Inimodifier;
import tools.install.engines.InstallCriticalException;
import tools.install.engines.OMARegistry;

public class OMACOREInstall extends OMABASEInstall
  implements InstallInterface
{
  /**
   * Controls whether runinstall creates the desktop and start-menu links on system type 1; it
   * starts true and only configure changes it.
   */
  boolean bStartMenuConfiguration = true;

  /**
   * Fills the inherited identity fields for this component, so they hold these values before any
   * install or uninstall call runs.
   */
  public OMACOREInstall()
  {
    this.INSTALLATIONNAME = "OMACORE";
    this.INSTALLINI = "OMCINST.ini";
    this.UNINSTALLDISPLAYSTRING = "OMA Core";
    this.INSTALLJARNAME = "omcinst.jar";
    this.INSTALLAUTRYDBID = 9;
    this.OMADISPLAYSTRING = "Core Service";
  }

  public void runinstall(String srcPath, String dstPath)
    throws InstallCriticalException
  {
    Debug.out("OMACOREInstall", "runinstall", "Entering function", 4);

    // The base install runs first; every step below works on files under dstPath, including
    // oem.ini.
    super.runinstall(srcPath, dstPath);

    Debug.out("OMACOREInstal", "runinstall", "Finished running super.runinstall", 4);

    Inimodifier inioemModifier = new Inimodifier(new StringBuffer().append(dstPath).append("/wwwroot/oem/data/ini/oem.ini").toString());
    String strDisplayName = inioemModifier.getEntry("[data]", "displayname");

    // A display name longer than one character selects the first product name, and an empty or
    // one-character value selects "Systems Management". For example, "X" has length 1 and falls to
    // the else branch.
    if (strDisplayName.length() > 1) {
      Debug.out("OMACOREInstal", "runinstall", "Running on a Dell System", 4);

      inioemModifier.modifycontent("[data]", "productname", "OpenManage");
    }
    else
    {
      Debug.out("OMACOREInstal", "runinstall", "Running on a OEM System", 4);

      inioemModifier.modifycontent("[data]", "productname", "Systems Management");
    }

    // The product name is flushed here because the type 1 block opens a second Inimodifier on the
    // same oem.ini and reads productname back from it.
    inioemModifier.flush();

    // System type 16 skips the web server config and the CLI ini Java path, and later it also
    // skips wwwroot creation.
    if (this.iSystemType != 16) {
      modifyIWSConfigFile();
      Debug.out("OMACOREInstal", "runinstall", "IWS config complete", 4);

      this.omifUtils.addJavaPathToCLIIni();
    }

    Debug.out("OMACOREInstal", "runinstall", "About to add delloma.d link", 4);

    // Type 4 uses shell commands to link dstPath to /etc/delloma.d and copy omauth into
    // /etc/pam.d. The copy is then converted to Unix line feeds and set to mode 755, and both
    // paths are logged.
    if (this.iSystemType == 4)
    {
      this.omiUtils.executeRuntimeCommand(new StringBuffer().append("ln -sf ").append(dstPath).append(" /etc/delloma.d").toString());
      this.omiUtils.executeRuntimeCommand(new StringBuffer().append("cp ").append(dstPath).append("/omauth /etc/pam.d").toString());
      this.omiUtils.convertLineFeedsToUnix("/etc/pam.d/omauth");

      this.lInstallLog.addFile("/etc/pam.d/omauth");
      this.omiUtils.executeRuntimeCommand("chmod 755 /etc/pam.d/omauth");

      this.lInstallLog.addFile("/etc/delloma.d");
    }

    if ((this.iSystemType == 1) && (this.bStartMenuConfiguration))
    {
      String strDesktopFolder = "";
      String strProfilesFolder = "";
      String strFolder = "";
      String strStartMenu = "";
      OMARegistry omaReg = new OMARegistry();
      String strOMAStartPath = "";
      // With no srcPath (the -i option of main passes null), the executable is named without a
      // directory.
      if ((srcPath != null) && (!"".equals(srcPath)))
        strOMAStartPath = new StringBuffer().append(srcPath).append("/omastart.exe").toString();
      else {
        strOMAStartPath = "omastart.exe";
      }

      // strOwner becomes displayname plus a space plus productname, or productname alone when
      // displayname is empty. For example, "Acme" and "Manager" give "Acme Manager", the link
      // label "Launch Acme Manager" and the link file "Acme Manager.lnk".
      Inimodifier inimodifier = new Inimodifier(new StringBuffer().append(dstPath).append("/wwwroot/oem/data/ini/oem.ini").toString());

      strStartMenu = inimodifier.getEntry("[data]", "startmenu");
      String strOwner = inioemModifier.getEntry("[data]", "displayname");
      if ("".equals(strOwner))
        strOwner = inimodifier.getEntry("[data]", "productname");
      else {
        strOwner = new StringBuffer().append(strOwner).append(" ").append(inimodifier.getEntry("[data]", "productname")).toString();
      }

      String strLinkLabel = new StringBuffer().append("Launch ").append(strOwner).toString();
      // A failure to get a folder is only logged. The desktop folder is then left as an empty
      // string, so the checks below skip all link creation.
      try {
        strProfilesFolder = omaReg.getSpecialWindowsFolder(23);
        strDesktopFolder = omaReg.getSpecialWindowsFolder(25);
      }
      catch (Exception e)
      {
        Debug.out("OMACOREInstall", "runinstall", new StringBuffer().append("Could not get System Folder: ").append(e.toString()).toString(), 1);
      }

      // Links are made only when both folders are non-null and non-empty; otherwise the type 1
      // block does nothing more, not even copy omastart.exe.
      if ((strDesktopFolder != null) && (strDesktopFolder.compareTo("") != 0))
      {
        if ((strProfilesFolder != null) && (strProfilesFolder.compareTo("") != 0))
        {
          String strDeskTopLinkPath = new StringBuffer().append(strDesktopFolder).append("\\").append(strOwner).append(".lnk").toString();

          // omastart.exe is copied into dstPath first, so both links target the installed copy
          // through a Windows-style path ending in \omastart.exe.
          this.omiUtils.copyFile(strOMAStartPath, dstPath);
          this.lInstallLog.addFile(new StringBuffer().append(dstPath).append("/omastart.exe").toString());

          // A nonzero result from createLink counts as failure and is only logged, so a missing
          // link never stops the install; only a created link is added to the log.
          if (omaReg.createLink(new StringBuffer().append(this.omiUtils.convertToWindowsFilePath(dstPath)).append("\\omastart.exe").toString(), strDeskTopLinkPath, strLinkLabel) != 0)
          {
            Debug.out("OMACOREInstall", "runinstall", "Could not create link to omastart.exe file in desktop", 1);
          }
          else
          {
            this.lInstallLog.addFile(strDeskTopLinkPath);
          }

          // The start-menu folder is profiles\startmenu\owner, and the link inside it is also
          // named after the owner. For example, P, Programs and Acme give
          // P\Programs\Acme\Acme.lnk.
          strFolder = new StringBuffer().append(strProfilesFolder).append("\\").append(strStartMenu).append("\\").append(strOwner).toString();

          OSFile sf = new OSFile(strFolder);
          String strProfilesLinkPath = new StringBuffer().append(strProfilesFolder).append("\\").append(strStartMenu).append("\\").append(strOwner).append("\\").append(strOwner).append(".lnk").toString();

          // If the folder cannot be created, this is only logged and the link is still attempted.
          if (!sf.exists()) {
            try {
              this.omiUtils.createBaseInstallationDirectories(sf.getPath());
            }
            catch (InstallCriticalException e) {
              Debug.out("OMACOREInstall", "runinstall", "Could not create directories in profiles dir", 1);
            }

          }

          if (omaReg.createLink(new StringBuffer().append(this.omiUtils.convertToWindowsFilePath(dstPath)).append("\\omastart.exe").toString(), strProfilesLinkPath, strLinkLabel) != 0)
          {
            Debug.out("OMACOREInstall", "runinstall", "Could not create link to omastart.exe file in start menu", 1);
          }
          else
          {
            this.lInstallLog.addFile(strProfilesLinkPath);
          }
        }
      }
    }

    if (this.iSystemType != 16)
    {
      // Each of wwwroot, cliroot and xslroot is created only when missing and logged with addDir
      // only when this run made it, so an existing directory stays out of the log. mkdir creates a
      // single level, so dstPath itself must already exist.
      File wwwrootDir = new OSFile(new StringBuffer().append(dstPath).append("/wwwroot").toString());
      if (!wwwrootDir.isDirectory())
      {
        if (wwwrootDir.mkdir())
        {
          this.lInstallLog.addDir(new StringBuffer().append(dstPath).append("/wwwroot").toString());
        }
        else
        {
          Debug.out("OMACOREInstal", "runinstall", "Could not create wwwroot dir", 1);

          // Error code "10" is used for each of the three directory failures.
          throw new InstallCriticalException("Could not create wwwroot dir", "10");
        }
      }
    }

    File clirootDir = new OSFile(new StringBuffer().append(dstPath).append("/cliroot").toString());
    if (!clirootDir.isDirectory())
    {
      if (clirootDir.mkdir())
      {
        this.lInstallLog.addDir(new StringBuffer().append(dstPath).append("/cliroot").toString());
      }
      else
      {
        Debug.out("OMACOREInstal", "runinstall", "Could not create cliroot dir", 1);

        throw new InstallCriticalException("Could not create cliroot dir", "10");
      }
    }

    File xslrootDir = new OSFile(new StringBuffer().append(dstPath).append("/xslroot").toString());
    if (!xslrootDir.isDirectory())
    {
      if (xslrootDir.mkdir())
      {
        this.lInstallLog.addDir(new StringBuffer().append(dstPath).append("/xslroot").toString());
      }
      else
      {
        Debug.out("OMACOREInstal", "runinstall", "Could not create xslroot dir", 1);

        throw new InstallCriticalException("Could not create xslroot dir", "10");
      }
    }

    // Type 4 links the web server's omaws32.ini into dstPath/oma/ini and creates a .omaipc file
    // with mode 666. It then links the three command scripts into /usr/bin and sets the scripts,
    // binaries and links to mode 555.
    if (this.iSystemType == 4)
    {
      String strWebServerInstallPath = this.omiUtils.getWebServerInstallPath();
      this.omiUtils.executeRuntimeCommand(new StringBuffer().append("ln -s ").append(strWebServerInstallPath).append("/config/omaws32.ini ").append(dstPath).append("/oma/ini/omaws32.ini").toString());

      this.lInstallLog.addFile(new StringBuffer().append(dstPath).append("/oma/ini/omaws32.ini").toString());

      this.omiUtils.executeRuntimeCommand(new StringBuffer().append("touch ").append(dstPath).append("/oma/.omaipc").toString());
      this.omiUtils.executeRuntimeCommand(new StringBuffer().append("chmod 666 ").append(dstPath).append("/oma/.omaipc").toString());

      this.lInstallLog.addFile(new StringBuffer().append(dstPath).append("/oma/.omaipc").toString());

      this.omiUtils.executeRuntimeCommand(new StringBuffer().append("ln -sf ").append(dstPath).append("/oma/bin/omconfig.sh /usr/bin/omconfig").toString());

      this.lInstallLog.addFile("/usr/bin/omconfig");

      this.omiUtils.executeRuntimeCommand(new StringBuffer().append("ln -sf ").append(dstPath).append("/oma/bin/omreport.sh /usr/bin/omreport").toString());

      this.lInstallLog.addFile("/usr/bin/omreport");

      this.omiUtils.executeRuntimeCommand(new StringBuffer().append("ln -sf ").append(dstPath).append("/oma/bin/omhelp.sh /usr/bin/omhelp").toString());

      this.lInstallLog.addFile("/usr/bin/omhelp");

      this.omiUtils.executeRuntimeCommand(new StringBuffer().append("chmod 555 ").append(dstPath).append("/oma/bin/omconfig.sh").toString());

      this.omiUtils.executeRuntimeCommand(new StringBuffer().append("chmod 555 ").append(dstPath).append("/oma/bin/omconfig").toString());

      this.omiUtils.executeRuntimeCommand("chmod 555 /usr/bin/omconfig");

      this.omiUtils.executeRuntimeCommand(new StringBuffer().append("chmod 555 ").append(dstPath).append("/oma/bin/omreport.sh").toString());

      this.omiUtils.executeRuntimeCommand(new StringBuffer().append("chmod 555 ").append(dstPath).append("/oma/bin/omreport").toString());

      this.omiUtils.executeRuntimeCommand("chmod 555 /usr/bin/omreport");

      this.omiUtils.executeRuntimeCommand(new StringBuffer().append("chmod 555 ").append(dstPath).append("/oma/bin/omhelp.sh").toString());

      this.omiUtils.executeRuntimeCommand(new StringBuffer().append("chmod 555 ").append(dstPath).append("/oma/bin/omhelp").toString());

      this.omiUtils.executeRuntimeCommand("chmod 555 /usr/bin/omhelp");
    }

    // Type 2 appends lines to two scripts under the web server install path; unlike the readers
    // above, these Inimodifiers are given lInstallLog.
    if (this.iSystemType == 2)
    {
      Inimodifier inimodifier = new Inimodifier(new StringBuffer().append(this.omiUtils.getWebServerInstallPath()).append("/bin/netware/omastart.ncf").toString(), this.lInstallLog);

      inimodifier.appendcontent("", "load java");
      inimodifier.appendcontent("", this.omiUtils.convertToWindowsFilePath(new StringBuffer().append(this.omiUtils.getWebServerInstallPath()).append("\\bin\\netware\\omacfg").toString()));

      inimodifier.appendcontent("", "java -DNETWARE_SHUTDOWN -DFORCE_EXIT com.dell.oma.registration.OMAWebServer");

      inimodifier.flush();

      inimodifier = new Inimodifier(new StringBuffer().append(this.omiUtils.getWebServerInstallPath()).append("/bin/netware/omarestart.ncf").toString(), this.lInstallLog);

      inimodifier.appendcontent("", this.omiUtils.convertToWindowsFilePath(new StringBuffer().append(this.omiUtils.getWebServerInstallPath()).append("\\bin\\netware\\omastop").toString()));

      inimodifier.appendcontent("", this.omiUtils.convertToWindowsFilePath(new StringBuffer().append(this.omiUtils.getWebServerInstallPath()).append("\\bin\\netware\\omastart").toString()));

      inimodifier.flush();
    }
  }

  /**
   * Delegates to the base dependency check with the fixed extra arguments "0" and null.
   */
  public void checkDependencies(String srcPath, String installPath)
  {
    super.checkDependencies(srcPath, installPath, "0", null);
  }

  /**
   * Sets the key default in the sectionless part of iws.ini under the web server install path to
   * omalogin.html, then writes the change back.
   */
  private void modifyIWSConfigFile()
    throws InstallCriticalException
  {
    Inimodifier inimodifier = new Inimodifier(new StringBuffer().append(this.omiUtils.convertToJavaFilePath(this.omiUtils.getWebServerInstallPath())).append("/config/iws.ini").toString());

    inimodifier.modifycontent("", "default", "omalogin.html");

    inimodifier.flush();
  }

  /**
   * A value of 0 enables and 1 disables the start-menu links; any other value leaves the flag
   * unchanged.
   */
  public void configure(int iValue)
  {
    if (iValue == 0)
      this.bStartMenuConfiguration = true;
    if (iValue == 1)
      this.bStartMenuConfiguration = false;
  }

  /**
   * The first argument picks the action, matched case-insensitively: -u uninstalls, -i dst
   * installs with no source, -ic dst src installs from src, and -d src dst checks dependencies. An
   * unknown option returns without output.
   */
  public static void main(String[] args)
  {
    OMACOREInstall omi = new OMACOREInstall();

    try
    {
      if (args[0].equalsIgnoreCase("-u"))
        omi.unInstall();
      else if (args[0].equalsIgnoreCase("-i"))
        omi.install(null, args[1]);
      else if (args[0].equalsIgnoreCase("-ic"))
        omi.install(args[2], args[1]);
      else {
        if (!args[0].equalsIgnoreCase("-d"))
          return;
        omi.checkDependencies(args[1], args[2]);
      }
    } catch (ArrayIndexOutOfBoundsException aie) {
      // An empty argument list, or too few arguments for the chosen option, raises the index
      // exception caught here and prints the usage.
      BaseInstall.usage();
    }
  }
}
