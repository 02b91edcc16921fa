package plugin.gitrepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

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

  protected static final String DB_URL = System.getProperty("test.db.url",
      "jdbc:mariadb://localhost:3306/catgit_test");

  protected static StandInHost host;
  protected static Path workDir;
  protected static JdbcTemplate jdbc;

  protected static synchronized StandInHost host() throws Exception {
    if (host == null) {
      workDir = Files.createTempDirectory("catgit-work");
      jdbc = new JdbcTemplate(new DriverManagerDataSource(DB_URL, "catgit", "catgit"));
      dropTables();
      Properties settings = new Properties();
      settings.setProperty("host.db.url", DB_URL);
      settings.setProperty("host.workDir", workDir.toString());
      host = new StandInHost(settings);
      host.startPlugin();
    }
    return host;
  }

  protected static void dropTables() {
    jdbc.execute("DROP TABLE IF EXISTS plugin_git_mst_repository_settings, plugin_git_mst_repository_error");
  }

  /** Runs one action; the response's body is the action's answer. */
  protected static MockHttpServletResponse action(String action, Locale locale, Map<String, String> params)
      throws Exception {
    MockHttpServletRequest request = new MockHttpServletRequest();
    request.addPreferredLocale(locale);
    params.forEach(request::addParameter);
    MockHttpServletResponse response = new MockHttpServletResponse();
    String body = host().getPlugin().action(host.context(action, request, response));
    response.getWriter().write(body);
    return response;
  }
}
