/*
 * Tests OMACOREInstall end to end against temporary folders. setUp builds a destination holding an
 * OEM ini, a pam file and CLI scripts, and points webserver.path at a separate web server folder.
 * Most tests call main, install or configure in process. The tests that must see System.exit or
 * depend on the working directory start a JVM from target/classes instead. Each OS is chosen by
 * setting os.name only around construction, and Windows shortcut folders come from the
 * windows.folder.23 and .25 properties. The Linux tests write to fixed paths under /etc and
 * /usr/bin, so they need rights there.
 */
package tools.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tools.install.engines.Inimodifier;

public class OMACOREInstallTest
{
  /**
   * Paths the Linux install creates outside the destination; tearDown deletes each one, and the
   * uninstall test checks each is gone.
   */
  private static final String[] LINUX_PATHS = { "/etc/delloma.d", "/etc/pam.d/omauth", "/usr/bin/omconfig", "/usr/bin/omreport", "/usr/bin/omhelp" };

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File dst;
  private File ws;

  @Before
  public void setUp() throws IOException
  {
    this.dst = this.tmp.newFolder("DST");
    this.ws = this.tmp.newFolder("WS");
    // These folders exist before any write, because write creates no parent folders.
    new File(this.ws, "config").mkdir();
    new File(this.ws, "bin/netware").mkdirs();
    new File(this.dst, "wwwroot/oem/data/ini").mkdirs();
    new File(this.dst, "oma/ini").mkdirs();
    new File(this.dst, "oma/bin").mkdirs();
    // Has a displayname and a start menu folder but no productname, which the Linux test expects
    // to stay absent.
    write("wwwroot/oem/data/ini/oem.ini", "[data]\ndisplayname=Foo\nstartmenu=Programs\n");
    // Ends in CRLF so the Linux test can check it arrives in /etc/pam.d/omauth with LF only.
    write("omauth", "auth required pam_unix.so\r\n");
    for (String strName : new String[] { "omconfig", "omreport", "omhelp" })
    {
      // Each command gets a .sh script, which /usr/bin links should target, and a plain script
      // expected to become r-xr-xr-x.
      write("oma/bin/" + strName + ".sh", "#!/bin/sh\n");
      write("oma/bin/" + strName, "#!/bin/sh\n");
    }
    // Not cleared in tearDown; every setUp overwrites it with a fresh folder.
    System.setProperty("webserver.path", this.ws.getPath());
  }

  @After
  public void tearDown()
  {
    // Deleting a symbolic link removes the link and leaves its target under the temporary folder.
    for (String strPath : LINUX_PATHS)
      new File(strPath).delete();
    // Cleared so shortcut folders from one test do not reach another.
    System.clearProperty("windows.folder.23");
    System.clearProperty("windows.folder.25");
  }

  private void write(String strPath, String strText) throws IOException
  {
    // The path is relative to dst, and the text is written as UTF-8.
    Files.write(new File(this.dst, strPath).toPath(), strText.getBytes("UTF-8"));
  }

  private String read(File file) throws IOException
  {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  private OMACOREInstall installer(String strOSName)
  {
    // Restored right after construction, since OMABASEInstall reads os.name only in its
    // constructor; the rest of the JVM keeps the real value.
    String strRunning = System.getProperty("os.name");
    System.setProperty("os.name", strOSName);
    OMACOREInstall omi = new OMACOREInstall();
    System.setProperty("os.name", strRunning);
    return omi;
  }

  private int run(File dir, String... args) throws Exception
  {
    // A fresh JVM lets System.exit end that process and not the test runner; args follow the
    // classpath, so ("-Dos.name=SunOS", class, "-i", dst) gives "java -cp classes -Dos.name=SunOS
    // class -i dst".
    String[] cmd = { System.getProperty("java.home") + "/bin/java", "-cp", new File("target/classes").getAbsolutePath() };
    cmd = Arrays.copyOf(cmd, cmd.length + args.length);
    System.arraycopy(args, 0, cmd, 3, args.length);
    // Standard error is merged into out.txt so printed errors can be checked, and the process's
    // exit status is returned.
    return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(new File(this.tmp.getRoot(), "out.txt")).start().waitFor();
  }

  @Test
  public void linuxInstallConfiguresTheCore() throws Exception
  {
    // Uses the JVM's real os.name, so these checks assume a Linux host.
    OMACOREInstall.main(new String[] { "-i", this.dst.getPath() });

    assertFalse(read(new File(this.dst, "wwwroot/oem/data/ini/oem.ini")).contains("productname=Systems Management"));
    assertTrue(read(new File(this.ws, "config/iws.ini")).contains("default=omalogin.html"));
    assertTrue(read(new File(this.dst, "oma/ini/omacli.ini")).startsWith("javapath=" + System.getProperty("java.home")));
    assertEquals(this.dst.toPath(), Files.readSymbolicLink(Paths.get("/etc/delloma.d")));
    assertEquals("auth required pam_unix.so\n", read(new File("/etc/pam.d/omauth")));
    assertTrue(Files.isSymbolicLink(new File(this.dst, "oma/ini/omaws32.ini").toPath()));
    // The IPC file must be readable and writable by everyone.
    assertEquals("rw-rw-rw-", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(this.dst, "oma/.omaipc").toPath())));
    assertEquals(new File(this.dst, "oma/bin/omhelp.sh").toPath(), Files.readSymbolicLink(Paths.get("/usr/bin/omhelp")));
    assertEquals("r-xr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(this.dst, "oma/bin/omconfig").toPath())));
    assertTrue(new File(this.dst, "cliroot").isDirectory() && new File(this.dst, "xslroot").isDirectory());
  }

  @Test
  public void uninstallRemovesWhatTheLogRecorded() throws Exception
  {
    OMACOREInstall.main(new String[] { "-i", this.dst.getPath() });

    // The working directory is dst so the child finds the log, which unInstall opens relative to
    // it.
    assertEquals(0, run(this.dst, "tools.install.OMACOREInstall", "-u"));

    for (String strPath : LINUX_PATHS)
      assertFalse(strPath, Files.exists(Paths.get(strPath), LinkOption.NOFOLLOW_LINKS));
    // The created items and the log itself are gone.
    for (String strPath : new String[] { "cliroot", "oma/.omaipc", "oma/ini/omacli.ini", "oma/ini/omaws32.ini", "OMCINST.ini" })
      assertFalse(strPath, Files.exists(new File(this.dst, strPath).toPath(), LinkOption.NOFOLLOW_LINKS));
    // Files that existed before the install are not in the log, so they stay.
    assertTrue(new File(this.dst, "oma/bin/omconfig.sh").isFile() && new File(this.dst, "omauth").isFile());
  }

  @Test
  public void windowsShortcutsFollowConfigure() throws Exception
  {
    File src = this.tmp.newFolder("SRC");
    Files.write(new File(src, "omastart.exe").toPath(), new byte[] { 1 });
    System.setProperty("windows.folder.23", this.tmp.newFolder("P").getPath());
    System.setProperty("windows.folder.25", this.tmp.newFolder("D").getPath());
    OMACOREInstall omi = installer("Windows");

    // With configure(1), install makes no desktop link and copies no omastart.exe; configure(0)
    // below makes both happen.
    omi.configure(1);
    omi.install(src.getPath(), this.dst.getPath());
    assertEquals(0, new File(this.tmp.getRoot(), "D").list().length);
    assertFalse(new File(this.dst, "omastart.exe").exists());

    omi.configure(0);
    omi.install(src.getPath(), this.dst.getPath());
    assertTrue(new File(this.dst, "omastart.exe").isFile());
    // The label joins displayname Foo with whatever productname the install left in oem.ini, read
    // back rather than fixed.
    String strOwner = "Foo " + new Inimodifier(this.dst + "/wwwroot/oem/data/ini/oem.ini").getEntry("[data]", "productname");
    // Link text is the target in backslash form, then "Launch " plus the label, one per line.
    String strLink = this.dst.getPath().replace('/', '\\') + "\\omastart.exe\nLaunch " + strOwner + "\n";
    assertEquals(strLink, read(new File(this.tmp.getRoot(), "D/" + strOwner + ".lnk")));
    // The program link sits under the oem.ini startmenu folder, then a folder named after the
    // label.
    assertEquals(strLink, read(new File(this.tmp.getRoot(), "P/Programs/" + strOwner + "/" + strOwner + ".lnk")));
  }

  @Test
  public void oemSystemWithoutDisplayName() throws Exception
  {
    // An empty displayname should make the install write productname "Systems Management" and name
    // the desktop link after it alone.
    write("wwwroot/oem/data/ini/oem.ini", "[data]\ndisplayname=\nstartmenu=Programs\n");
    System.setProperty("windows.folder.23", this.tmp.newFolder("P").getPath());
    System.setProperty("windows.folder.25", this.tmp.newFolder("D").getPath());

    installer("Windows").install(null, this.dst.getPath());

    assertTrue(read(new File(this.dst, "wwwroot/oem/data/ini/oem.ini")).contains("productname=Systems Management"));
    assertTrue(new File(this.tmp.getRoot(), "D/Systems Management.lnk").isFile());
  }

  @Test
  public void netwareScriptsKeepTheirOrder() throws Exception
  {
    installer("NetWare").install(null, this.dst.getPath());

    // NetWare scripts are referred to by the web server's bin\netware\ folder in backslash form.
    String strNetware = this.ws.getPath().replace('/', '\\') + "\\bin\\netware\\";
    assertTrue(read(new File(this.ws, "bin/netware/omastart.ncf")).startsWith("load java\n" + strNetware + "omacfg\njava -DNETWARE_SHUTDOWN"));
    // omarestart must stop before it starts.
    assertEquals(strNetware + "omastop\n" + strNetware + "omastart\n", read(new File(this.ws, "bin/netware/omarestart.ncf")));
  }

  @Test
  public void otherSystemMakesOnlyTheRoots() throws Exception
  {
    // SunOS maps to code 16: no web server config, and the log holds only the two root folders in
    // creation order.
    installer("SunOS").install(null, this.dst.getPath());

    assertFalse(new File(this.ws, "config/iws.ini").exists());
    assertEquals(this.dst + "/cliroot\n" + this.dst + "/xslroot\n", read(new File(this.dst, "OMCINST.ini")));
  }

  @Test
  public void criticalFailureEndsWithItsCode() throws Exception
  {
    // A plain file named cliroot keeps that folder from being created, which forces a critical
    // failure.
    write("cliroot", "");

    // Exit status 10 and no xslroot show that install stops at the first critical failure.
    assertEquals(10, run(this.dst, "-Dos.name=SunOS", "tools.install.OMACOREInstall", "-i", this.dst.getPath()));
    assertTrue(read(new File(this.tmp.getRoot(), "out.txt")).contains("Could not create cliroot dir"));
    assertFalse(new File(this.dst, "xslroot").exists());
  }

  private String output(String... args)
  {
    // Captures what main prints, and finally restores System.out even if main throws.
    PrintStream out = System.out;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    System.setOut(new PrintStream(baos));
    try
    {
      OMACOREInstall.main(args);
    }
    finally
    {
      System.setOut(out);
    }
    return baos.toString();
  }

  @Test
  public void tooFewArgumentsPrintUsage()
  {
    // "-i" without a destination prints usage.
    assertTrue(output("-i").contains("-ic <dst> <src>"));
  }

  @Test
  public void dependenciesNeedTheSourceFolder()
  {
    // dst/new does not exist, so the free-space check measures dst, and only the success line is
    // printed.
    assertEquals("All dependencies are met", output("-d", this.tmp.getRoot().getPath(), this.dst + "/new").trim());
    // The missing source is the only unmet dependency printed.
    assertEquals("Source folder missing: /no/such/src", output("-d", "/no/such/src", this.dst.getPath()).trim());
  }
}
