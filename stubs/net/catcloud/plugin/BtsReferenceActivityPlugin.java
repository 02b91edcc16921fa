/*
 * Stand-in for the host (net.catcloud.plugin), which cannot be had: only what the plug-in calls.
 */
package net.catcloud.plugin;

import java.util.Locale;

/** A plug-in that adds a tab to each bug. */
public interface BtsReferenceActivityPlugin {

  String getTabName(Locale locale);

  boolean isHiddenTab(int projectId, int processId);
}
