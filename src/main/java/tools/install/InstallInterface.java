/*
 * Declares what an installer offers: install from a source to a destination, uninstall, dependency
 * checks, and configuration by an integer value.
 */
package tools.install;

public interface InstallInterface
{
  public void install(String srcPath, String dstPath);

  public void unInstall();

  public void checkDependencies(String srcPath, String installPath);

  public void configure(int iValue);
}
