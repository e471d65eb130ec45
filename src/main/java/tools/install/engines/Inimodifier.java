/*
 * Edits an INI-style file in memory: the constructor loads its lines as ISO-8859-1 when the file
 * exists, lookups find a section header and then a key=value line inside it, and flush writes
 * every line back. Nothing reaches disk before flush. Section names include their brackets, and
 * both sections and keys match case-insensitively after trimming. The logging constructor records
 * the file only when it did not exist yet, so the log lists files that were created but not ones
 * that were only edited.
 */
package tools.install.engines;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import tools.install.containers.InstallLog;
import tools.install.containers.OSFile;

public class Inimodifier
{
  private File fileIni;
  private List<String> vLines = new ArrayList<String>();

  public Inimodifier(String strPath)
  {
    this.fileIni = new OSFile(strPath);
    if (this.fileIni.isFile())
    {
      try
      {
        this.vLines.addAll(Files.readAllLines(this.fileIni.toPath(), StandardCharsets.ISO_8859_1));
      }
      catch (IOException e)
      {
        // On a read failure the editor starts with no lines.
        Debug.out("Inimodifier", "Inimodifier", new StringBuffer().append("Could not read ").append(strPath).append(": ").append(e.toString()).toString(), 1);
      }
    }
  }

  public Inimodifier(String strPath, InstallLog lInstallLog)
  {
    this(strPath);
    // Checked before any flush, so this reflects whether the file existed before this edit.
    if (!this.fileIni.exists())
      lInstallLog.addFile(strPath);
  }

  /**
   * A section is named with its brackets; "" is the part before the first header. -1 when the
   * section is missing.
   */
  private int findSectionStart(String strSection)
  {
    if ("".equals(strSection))
      return 0;
    for (int i = 0; i < this.vLines.size(); i++)
    {
      if (this.vLines.get(i).trim().equalsIgnoreCase(strSection))
        return i + 1;
    }
    return -1;
  }

  private int findSectionEnd(int iStart)
  {
    int i = iStart;
    // A section ends at the next line starting with "[" or at the end of the list; for "" that is
    // the first header.
    while ((i < this.vLines.size()) && (!this.vLines.get(i).trim().startsWith("[")))
      i++;
    return i;
  }

  private int findKey(String strSection, String strKey)
  {
    int iStart = findSectionStart(strSection);
    // For a missing section iEnd is -1, so the loop below never runs.
    int iEnd = iStart < 0 ? iStart : findSectionEnd(iStart);
    for (int i = iStart; i < iEnd; i++)
    {
      String strLine = this.vLines.get(i);
      // indexOf > 0 skips lines without "=" and lines like "=x"; with duplicate keys the first
      // match wins.
      if ((strLine.indexOf('=') > 0) && strLine.substring(0, strLine.indexOf('=')).trim().equalsIgnoreCase(strKey))
        return i;
    }
    return -1;
  }

  public String getEntry(String strSection, String strKey)
  {
    int i = findKey(strSection, strKey);
    // A missing section, a missing key and an empty value all return "".
    if (i < 0)
      return "";
    String strLine = this.vLines.get(i);
    return strLine.substring(strLine.indexOf('=') + 1).trim();
  }

  public void modifycontent(String strSection, String strKey, String strValue)
  {
    // Written without spaces, so replacing "Key = v" leaves "Key=new".
    String strLine = new StringBuffer().append(strKey).append("=").append(strValue).toString();
    int i = findKey(strSection, strKey);
    if (i < 0)
      appendcontent(strSection, strLine);
    else
      this.vLines.set(i, strLine);
  }

  public void appendcontent(String strSection, String strLine)
  {
    int iStart = findSectionStart(strSection);
    if (iStart < 0)
    {
      // A missing header goes at the end with its body after it: ["[a]","x=1"] plus "y=2" in "[b]"
      // gives ["[a]","x=1","[b]","y=2"].
      this.vLines.add(strSection);
      iStart = this.vLines.size();
    }
    // Placed at the end of the section, just before the next header; for "" this is before the
    // first header.
    this.vLines.add(findSectionEnd(iStart), strLine);
  }

  public void flush()
    throws InstallCriticalException
  {
    try
    {
      Files.write(this.fileIni.toPath(), this.vLines, StandardCharsets.ISO_8859_1);
    }
    catch (IOException e)
    {
      // Code "10" makes install exit with status 10.
      throw new InstallCriticalException(new StringBuffer().append("Could not write ").append(this.fileIni.getPath()).toString(), "10");
    }
  }
}
