/*
 * Shared base for the plugin tests. host() starts the plugin once per JVM against the database and
 * a temp work directory, and the static helpers call its actions and read its tables. All state is
 * static, so every test class shares one host, one database and one work directory, and tests stay
 * apart by using distinct project ids. await and awaitClone poll for work that continues after
 * save returns, such as clones and error rows.
 */
package plugin.gitrepository;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import net.catcloud.plugin.host.StandInHost;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Starts the plug-in once, through the stand-in host, against the test database (see
 * scripts/db.sh), and calls its actions with mock requests.
 */
public abstract class PluginTestSupport {

  /**
   * The system property test.db.url overrides this default.
   */
  protected static final String DB_URL = System.getProperty("test.db.url",
      "jdbc:mariadb://localhost:3306/catgit_test");

  protected static StandInHost host;
  protected static Path workDir;
  protected static JdbcTemplate jdbc;

  protected static synchronized StandInHost host() throws Exception {
    if (host == null) {
      workDir = Files.createTempDirectory("catgit-work");
      jdbc = new JdbcTemplate(new DriverManagerDataSource(DB_URL, "catgit", "catgit"));
      // Both tables are dropped before the host starts, so the plugin's migration creates them
      // again; CATGitPluginTest relies on this.
      jdbc.execute("DROP TABLE IF EXISTS plugin_git_mst_repository_settings, plugin_git_mst_repository_error");
      Properties settings = new Properties();
      settings.setProperty("host.db.url", DB_URL);
      settings.setProperty("host.workDir", workDir.toString());
      host = new StandInHost(settings);
      host.startPlugin();
    }
    return host;
  }

  /**
   * Saves with an empty password; SettingsTest expects the body "1" for a successful save.
   */
  static String save(int projectId, String enable, String url, String privateKey) throws Exception {
    return save(projectId, enable, url, privateKey, "");
  }

  /**
   * Sends every field the save action reads; projectKey is always DEMO and the port number is
   * empty.
   */
  static String save(int projectId, String enable, String url, String privateKey, String password) throws Exception {
    return action("saveGitSetting", Locale.ENGLISH, Map.of("projectId", "" + projectId, "projectKey", "DEMO",
        "scmEnable", enable, "scmRepoPath", url, "scmUname", "alice", "scmPass", password,
        "scmPivateKey", privateKey, "scmPassPhrase", "", "portNumber", "")).getContentAsString();
  }

  /**
   * Error rows carry repo_id, so they are counted through the settings row of the project.
   */
  static int errorCount(int projectId) {
    return jdbc.queryForObject("select count(*) from plugin_git_mst_repository_error e join plugin_git_mst_repository_settings s"
        + " on e.repo_id = s.repo_id where s.project_id = ?", Integer.class, projectId);
  }

  /**
   * queryForObject throws when the project has no settings row, so the project must be saved
   * first.
   */
  static File repoDirectory(int projectId) {
    Integer repoId = jdbc.queryForObject("select repo_id from plugin_git_mst_repository_settings where project_id = ?",
        Integer.class, projectId);
    return new File(workDir.toFile(), "1/" + repoId);
  }

  static void await(BooleanSupplier condition) throws InterruptedException {
    // Up to 200 polls 100 ms apart, about 20 seconds; the final check lets a condition that turns
    // true at the end still pass.
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(100);
    }
    assertTrue(condition.getAsBoolean(), "timed out");
  }

  /** The file's text, or "" while it cannot be read. */
  static String contents(File file) {
    try {
      // Decoded with the platform's default charset.
      return new String(Files.readAllBytes(file.toPath()));
    } catch (IOException e) {
      return "";
    }
  }

  /** The bare copy is cloned when its config holds the time of the last update. */
  static void awaitClone(int projectId) throws InterruptedException {
    File config = new File(repoDirectory(projectId), "demo.git/config");
    // The key is spelled as the plugin writes it.
    await(() -> contents(config).contains("lastUpadteDate"));
  }

  /** Runs one action; the response's body is the action's answer. */
  protected static MockHttpServletResponse action(String action, Locale locale, Map<String, String> params)
      throws Exception {
    MockHttpServletRequest request = new MockHttpServletRequest();
    // The locale decides the language of the messages in the answer.
    request.addPreferredLocale(locale);
    params.forEach(request::addParameter);
    MockHttpServletResponse response = new MockHttpServletResponse();
    // The plugin returns the body as text; writing it into the mock response lets callers read it
    // with getContentAsString next to the status the plugin set.
    String body = host().getPlugin().action(host.context(action, request, response));
    response.getWriter().write(body);
    return response;
  }
}
