/*
 * Stand-in for the host (net.catcloud.plugin), which cannot be had: only what the plug-in calls.
 */
package net.catcloud.plugin;

import org.apache.log4j.Logger;

/** The host's logger for plug-ins. */
public class CATLogger {

  private final Logger logger;

  public CATLogger(String name) {
    this.logger = Logger.getLogger(name);
  }

  public Logger getLogger() {
    return logger;
  }
}
