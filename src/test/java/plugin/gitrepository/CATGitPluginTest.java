/*
 * Checks the interfaces the plugin offers the host by casting host.getPlugin() to Migration,
 * ProjectSettingPlugin and BtsReferenceActivityPlugin, and checks the 404 answer of action for an
 * unknown name. Rows it inserts use projects 990 and 991 and are deleted at the end of their
 * tests, since every class shares one database.
 */
package plugin.gitrepository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.Map;

import net.catcloud.plugin.BtsReferenceActivityPlugin;
import net.catcloud.plugin.Migration;
import net.catcloud.plugin.PluginContext;
import net.catcloud.plugin.ProjectSettingMenu;
import net.catcloud.plugin.ProjectSettingPlugin;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** Start, migration, menu entry, tab and unknown action. */
class CATGitPluginTest extends PluginTestSupport {

  @BeforeAll
  static void start() throws Exception {
    host();
  }

  /** The tables were dropped before the host started the plug-in, whose migration made them. */
  @Test
  void migrationCreatesTablesOnceAndKeepsTheirRows() throws Exception {
    // The row inserted before the migration runs again must still be there afterwards, so
    // doMigration makes tables only where they are missing.
    jdbc.update("insert into plugin_git_mst_repository_settings(project_id, setting_enable) values (990, 0)");
    Migration migration = (Migration) host.getPlugin();
    migration.doMigration(host.context(null, null, null), "0.0.0");
    assertEquals(1, jdbc.queryForObject("select count(*) from plugin_git_mst_repository_settings where project_id = 990", Integer.class));
    // The result is not checked; the query fails the test only if the table is missing.
    jdbc.queryForObject("select count(*) from plugin_git_mst_repository_error", Integer.class); // it is there
    jdbc.update("delete from plugin_git_mst_repository_settings where project_id = 990");
  }

  @Test
  void needMigrationFollowsTheVersions() throws Exception {
    Migration migration = (Migration) host.getPlugin();
    // The three cases expect true only for 1.2.0 after 1.1.5; 1.0.1 after 0.1.0 gives false, and
    // so do equal versions.
    assertFalse(migration.needMigration(versionContext("1.0.1"), "0.1.0"));
    assertTrue(migration.needMigration(versionContext("1.2.0"), "1.1.5"));
    assertFalse(migration.needMigration(versionContext("1.0.1"), "1.0.1"));
  }

  /**
   * Copies the host's context with another plugin version, no action, request or response, and the
   * English locale.
   */
  private static PluginContext versionContext(String version) {
    PluginContext context = host.context(null, null, null);
    return new PluginContext(context.getPluginName(), version, context.getPluginContextPath(),
        context.getPluginWorkingDirectory(), context.getLoginUser(), context.getCustomerDetails(), null, null, null,
        Locale.ENGLISH);
  }

  @Test
  void menuEntryInBothLanguages() {
    ProjectSettingPlugin plugin = (ProjectSettingPlugin) host.getPlugin();
    ProjectSettingMenu menu = plugin.getMenu(Locale.ENGLISH);
    assertEquals("Git repository", menu.getTitle());
    assertTrue(menu.getDescription().startsWith("Connect a Git repository"));
    assertEquals("Gitリポジトリ", plugin.getMenu(Locale.JAPANESE).getTitle());
  }

  @Test
  void tabIsHiddenUntilTheSettingIsOn() {
    BtsReferenceActivityPlugin plugin = (BtsReferenceActivityPlugin) host.getPlugin();
    assertEquals("Git", plugin.getTabName(Locale.ENGLISH));
    // With no row, and then with setting_enable 0, the tab is hidden; only a value of 1 shows it.
    // processId is 0 in every case.
    assertTrue(plugin.isHiddenTab(991, 0));
    jdbc.update("insert into plugin_git_mst_repository_settings(project_id, setting_enable) values (991, 0)");
    assertTrue(plugin.isHiddenTab(991, 0));
    jdbc.update("update plugin_git_mst_repository_settings set setting_enable = 1 where project_id = 991");
    assertFalse(plugin.isHiddenTab(991, 0));
    jdbc.update("delete from plugin_git_mst_repository_settings where project_id = 991");
  }

  @Test
  void unknownActionAnswers404() throws Exception {
    // The host sets status 404 and the answer names the action.
    MockHttpServletResponse response = action("nope", Locale.ENGLISH, Map.of());
    assertEquals(404, response.getStatus());
    assertEquals("Unknown action=nope", response.getContentAsString());
  }
}
