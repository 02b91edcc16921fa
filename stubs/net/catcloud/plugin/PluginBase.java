/*
 * Stand-in for the host (net.catcloud.plugin), which cannot be had: only what the plug-in calls.
 */
package net.catcloud.plugin;

/** A plug-in that the host loads: it is started once and then answers actions. */
public abstract class PluginBase {

  public abstract void init(PluginContext context);

  /** Answers one request under the plug-in's context path; the text returned is the response body. */
  public abstract String action(PluginContext context) throws Exception;
}
