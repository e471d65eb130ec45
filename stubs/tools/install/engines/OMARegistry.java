/*
 * Stand-in for the Windows shell, which these machines lack: a special folder is the one set
 * with -Dwindows.folder.ID, and a link is a small text file naming its target and label.
 */
package tools.install.engines;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import tools.install.containers.OSFile;

public class OMARegistry
{
  public String getSpecialWindowsFolder(int iFolderId)
    throws Exception
  {
    String strFolder = System.getProperty(new StringBuffer().append("windows.folder.").append(iFolderId).toString());
    if (strFolder == null)
      throw new Exception(new StringBuffer().append("No windows.folder.").append(iFolderId).append(" set").toString());
    return strFolder;
  }

  public int createLink(String strTarget, String strLink, String strLabel)
  {
    try
    {
      Files.write(new OSFile(strLink).toPath(), Arrays.asList(strTarget, strLabel));
      return 0;
    }
    catch (IOException e)
    {
      return 1;
    }
  }
}
