package org.snmp4j.version;

/**
 * The <code>VersionInfo</code> class provides version information about the running
 * SNMP4J instance.
 *
 */
public class VersionInfo {

  public static final int MAJOR = 2;
  public static final int MINOR = 2;
  public static final int UPDATE = 5;
  public static final String PATCH = "";
  /**
   * Built as "2.2.5" followed by PATCH, with no separator before PATCH.
   */
  public static final String VERSION = MAJOR+"."+MINOR+"."+UPDATE+PATCH;

  public static String getVersion() {
    return VERSION;
  }

  /**
   * Private so the class is never instantiated.
   */
  private VersionInfo() {
  }
}
