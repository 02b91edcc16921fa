/*
 * Stand-in for the host (net.catcloud.plugin), which cannot be had: only what the plug-in calls.
 */
package net.catcloud.plugin;

/** A plug-in whose data may need migrating when its version changes. */
public interface Migration {

  boolean needMigration(PluginContext context, String previousVersion);

  void doMigration(PluginContext context, String previousVersion);
}
