/*
 * Stand-in for the host (net.catcloud.plugin), which cannot be had: only what the plug-in calls.
 */
package net.catcloud.plugin;

import java.util.Locale;

/** A plug-in that adds an entry to the project settings menu. */
public interface ProjectSettingPlugin {

  ProjectSettingMenu getMenu(Locale locale);
}
