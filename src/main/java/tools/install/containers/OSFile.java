/*
 * A File whose path has both slash kinds replaced by the platform separator.
 */
package tools.install.containers;

import java.io.File;

public class OSFile extends File
{
  public OSFile(String strPath)
  {
    super(strPath.replace('\\', File.separatorChar).replace('/', File.separatorChar));
  }
}
