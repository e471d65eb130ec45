/*
 * Host helpers for installers: running a command, rewriting line ends, copying into a folder,
 * converting separators, creating the destination and reading the web server path. Only
 * createBaseInstallationDirectories throws. The other methods report failures through Debug at
 * level 1 and return.
 */
package tools.install.engines;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import tools.install.containers.OSFile;

public class OMAInstallUtils
{
  public void executeRuntimeCommand(String strCommand)
  {
    try
    {
      // Blocks until the process ends without reading its output; exec splits the string on
      // whitespace, so one argument cannot contain spaces.
      int iCode = Runtime.getRuntime().exec(strCommand).waitFor();
      if (iCode != 0)
        Debug.out("OMAInstallUtils", "executeRuntimeCommand", new StringBuffer().append(strCommand).append(" exited with ").append(iCode).toString(), 1);
    }
    catch (IOException | InterruptedException e)
    {
      Debug.out("OMAInstallUtils", "executeRuntimeCommand", new StringBuffer().append(strCommand).append(": ").append(e.toString()).toString(), 1);
    }
  }

  public void convertLineFeedsToUnix(String strFile)
  {
    try
    {
      Path path = new OSFile(strFile).toPath();
      // ISO-8859-1 maps every byte to one char and back, so all bytes survive; only CRLF pairs
      // change, and a lone CR stays.
      Files.write(path, new String(Files.readAllBytes(path), StandardCharsets.ISO_8859_1).replace("\r\n", "\n").getBytes(StandardCharsets.ISO_8859_1));
    }
    catch (IOException e)
    {
      Debug.out("OMAInstallUtils", "convertLineFeedsToUnix", e.toString(), 1);
    }
  }

  public void copyFile(String strFile, String strDir)
  {
    File file = new OSFile(strFile);
    try
    {
      // The target is strDir plus the source's file name, and an existing file there is replaced.
      Files.copy(file.toPath(), new File(new OSFile(strDir), file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    catch (IOException e)
    {
      Debug.out("OMAInstallUtils", "copyFile", new StringBuffer().append("Could not copy ").append(strFile).append(": ").append(e.toString()).toString(), 1);
    }
  }

  public String convertToWindowsFilePath(String strPath)
  {
    return strPath.replace('/', '\\');
  }

  public String convertToJavaFilePath(String strPath)
  {
    return strPath.replace('\\', '/');
  }

  public void createBaseInstallationDirectories(String strPath)
    throws InstallCriticalException
  {
    File dir = new OSFile(strPath);
    // An existing folder is accepted and mkdirs creates missing parents; a plain file at the path
    // fails with code "10".
    if ((!dir.isDirectory()) && (!dir.mkdirs()))
      throw new InstallCriticalException(new StringBuffer().append("Could not create ").append(strPath).toString(), "10");
  }

  public String getWebServerInstallPath()
  {
    // Returns null when the property is unset.
    return System.getProperty("webserver.path");
  }
}
