/*
 * Stand-in for the host (net.catcloud.plugin), which cannot be had: only what the plug-in calls.
 */
package net.catcloud.plugin.util;

/** A version "major.minor.patch". */
public class SemanticVersion {

  private final int major;

  private final int minor;

  private final int patch;

  public SemanticVersion(String version) {
    String[] parts = version.trim().split("\\.");
    if (parts.length != 3) {
      throw new IllegalArgumentException("Not a version major.minor.patch: " + version);
    }
    major = Integer.parseInt(parts[0]);
    minor = Integer.parseInt(parts[1]);
    patch = Integer.parseInt(parts[2]);
  }

  public int getMajor() {
    return major;
  }

  public int getMinor() {
    return minor;
  }

  @Override
  public String toString() {
    return major + "." + minor + "." + patch;
  }
}
