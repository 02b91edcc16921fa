/*
 * Stand-in for the host (net.catcloud.plugin), which cannot be had: it starts the plug-in the
 * way the host does and serves its actions over HTTP on 127.0.0.1 with embedded Tomcat.
 */
package net.catcloud.plugin.host;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import net.catcloud.plugin.BtsReferenceActivityPlugin;
import net.catcloud.plugin.CATLogger;
import net.catcloud.plugin.Migration;
import net.catcloud.plugin.PluginBase;
import net.catcloud.plugin.PluginContext;
import net.catcloud.plugin.ProjectSettingMenu;
import net.catcloud.plugin.ProjectSettingPlugin;
import net.catcloud.plugin.annotation.CATPlugin;
import net.catcloud.plugin.async.AsyncContextFactory;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Settings are system properties ("-Dhost.port=8080"); see the README for their defaults.
 */
public class StandInHost {

  private static final Logger LOG = Logger.getLogger(StandInHost.class);

  private final Properties settings = new Properties();
  private final AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext();
  private final PluginBase plugin;
  private final CATPlugin pluginInfo;

  public StandInHost(Properties overrides) throws ClassNotFoundException {
    settings.setProperty("host.db.url", "jdbc:mariadb://localhost:3306/catgit");
    settings.setProperty("host.db.user", "catgit");
    settings.setProperty("host.db.password", "catgit");
    settings.setProperty("host.workDir", "work");
    settings.setProperty("host.port", "8080");
    settings.setProperty("host.userId", "1");
    settings.setProperty("host.customerId", "1");
    settings.setProperty("host.customerName", "demo");
    settings.setProperty("host.previousVersion", "0.0.0");
    settings.setProperty("host.pluginConfiguration", "plugin.gitrepository.config.GitPluginConfiguration");
    for (String name : overrides.stringPropertyNames()) {
      if (name.startsWith("host.")) {
        settings.setProperty(name, overrides.getProperty(name));
      }
    }
    // the host's services, handed in to the plug-in's own configuration
    DataSource dataSource = new DriverManagerDataSource(setting("host.db.url"),
        setting("host.db.user"), setting("host.db.password"));
    spring.registerBean("dataSourceCust", DataSource.class, () -> dataSource);
    spring.registerBean(CATLogger.class, () -> new CATLogger("CATPlugin"));
    spring.registerBean(AsyncContextFactory.class, AsyncContextFactory::new);
    spring.register(Class.forName(setting("host.pluginConfiguration")));
    spring.refresh();
    plugin = (PluginBase) spring.getBeansWithAnnotation(CATPlugin.class).values().iterator().next();
    pluginInfo = AnnotationUtils.findAnnotation(plugin.getClass(), CATPlugin.class);
  }

  private String setting(String name) {
    return settings.getProperty(name);
  }

  public PluginBase getPlugin() {
    return plugin;
  }

  private String getPluginContextPath() {
    return "/plugin/" + pluginInfo.name();
  }

  /** The context of one request; request and response are null outside a request. */
  public PluginContext context(String action, HttpServletRequest request, HttpServletResponse response) {
    return new PluginContext(pluginInfo.name(), pluginInfo.version(), getPluginContextPath(),
        new File(setting("host.workDir")).getAbsolutePath(),
        new PluginContext.LoginUser(Integer.valueOf(setting("host.userId"))),
        new PluginContext.CustomerDetails(Integer.valueOf(setting("host.customerId")),
            setting("host.customerName")),
        action, request, response, request != null ? request.getLocale() : Locale.getDefault());
  }

  /** Calls init, then the migration from the previous version when the plug-in asks for it. */
  public void startPlugin() {
    PluginContext context = context(null, null, null);
    plugin.init(context);
    if (plugin instanceof Migration) {
      Migration migration = (Migration) plugin;
      String previousVersion = setting("host.previousVersion");
      if (migration.needMigration(context, previousVersion)) {
        migration.doMigration(context, previousVersion);
      }
    }
  }

  /** Serves the plug-in's actions and the host's own page on 127.0.0.1 until stopped. */
  public void serve() throws Exception {
    Tomcat tomcat = new Tomcat();
    tomcat.setBaseDir(new File(setting("host.workDir"), "tomcat").getAbsolutePath());
    Connector connector = new Connector();
    connector.setPort(Integer.parseInt(setting("host.port")));
    connector.setProperty("address", "127.0.0.1");
    tomcat.setConnector(connector);
    Context context = tomcat.addContext("", null);
    Tomcat.addServlet(context, "host", new HttpServlet() {
      private static final long serialVersionUID = 1L;

      @Override
      protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        handle(request, response);
      }
    });
    context.addServletMappingDecoded("/", "host");
    tomcat.start();
    LOG.info("Stand-in host serves http://127.0.0.1:" + setting("host.port") + "/");
    tomcat.getServer().await();
  }

  private void handle(HttpServletRequest request, HttpServletResponse response) throws IOException {
    request.setCharacterEncoding("UTF-8");
    String uri = request.getRequestURI();
    String body;
    try {
      if (uri.startsWith(getPluginContextPath() + "/")) {
        String action = uri.substring(getPluginContextPath().length() + 1);
        body = plugin.action(context(action, request, response));
      } else if (uri.equals("/")) {
        response.setContentType("text/html; charset=UTF-8");
        body = hostPage(request);
      } else {
        response.setStatus(404);
        body = "Not found: " + uri;
      }
    } catch (Exception e) {
      LOG.error("Action failed: " + uri, e);
      response.setStatus(500);
      body = "Error: " + e;
    }
    response.setCharacterEncoding("UTF-8");
    response.getWriter().write(body);
  }

  /** The host's own page: the plug-in's project setting menu entry and its bug tab. */
  private String hostPage(HttpServletRequest request) {
    Locale locale = request.getLocale();
    int projectId = Integer.parseInt(param(request, "projectId", "1"));
    int bugId = Integer.parseInt(param(request, "bugId", "1"));
    String projectKey = escape(param(request, "projectKey", "DEMO"));
    String bugKey = escape(param(request, "bts_id", projectKey + "-" + bugId));
    String base = getPluginContextPath();
    StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
        + "<title>Stand-in host</title></head><body><h1>Stand-in host</h1>"
        + "<form method=\"get\" action=\"/\">project id <input name=\"projectId\" value=\"" + projectId
        + "\"> project key <input name=\"projectKey\" value=\"" + projectKey + "\"> bug id <input name=\"bugId\" value=\""
        + bugId + "\"> bug key <input name=\"bts_id\" value=\"" + bugKey + "\"> <button>Show</button></form>");
    if (plugin instanceof ProjectSettingPlugin) {
      ProjectSettingMenu menu = ((ProjectSettingPlugin) plugin).getMenu(locale);
      page.append("<h2>Project settings</h2><p id=\"menu\"><a href=\"").append(base)
          .append("/jspHandler?projectId=").append(projectId).append("&amp;projectKey=").append(projectKey)
          .append("\">").append(menu.getTitle()).append("</a> ").append(menu.getDescription()).append("</p>");
    }
    if (plugin instanceof BtsReferenceActivityPlugin) {
      BtsReferenceActivityPlugin tab = (BtsReferenceActivityPlugin) plugin;
      page.append("<h2>Bug ").append(bugKey).append("</h2><p id=\"tab\">").append(tab.getTabName(locale));
      if (tab.isHiddenTab(projectId, 0)) {
        page.append(" (hidden)</p>");
      } else {
        page.append("</p><iframe style=\"width:100%;height:40em\" src=\"").append(base)
            .append("/initView?projectId=").append(projectId).append("&amp;bugId=").append(bugId)
            .append("&amp;bts_id=").append(bugKey).append("\"></iframe>");
      }
    }
    return page.append("</body></html>").toString();
  }

  private static String param(HttpServletRequest request, String name, String fallback) {
    String value = request.getParameter(name);
    return value == null || value.isEmpty() ? fallback : value;
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  public static void main(String[] args) throws Exception {
    BasicConfigurator.configure();
    Logger.getRootLogger().setLevel(org.apache.log4j.Level.INFO);
    StandInHost host = new StandInHost(System.getProperties());
    host.startPlugin();
    host.serve();
  }
}
