/*
 * Prints the installer's command-line usage line to standard output.
 */
package tools.install;

public class BaseInstall
{
  public static void usage()
  {
    System.out.println("Usage: -u | -i <dst> | -ic <dst> <src> | -d <src> <install>");
  }
}
