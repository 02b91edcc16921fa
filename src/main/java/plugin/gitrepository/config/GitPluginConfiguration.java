/*
 * Spring configuration for the plugin. Component scanning over plugin.gitrepository picks up the
 * plugin's beans, and this class adds two more: a transaction manager, so that @Transactional
 * methods run on the host's data source, and a Velocity engine for the views. @EnableAsync lets
 * @Async methods run off the calling thread.
 */
package plugin.gitrepository.config;

import java.util.Properties;

import javax.sql.DataSource;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * The plugin's own Spring configuration. The host hands in its services (dataSourceCust,
 * CATLogger, AsyncContextFactory); the plugin wires the rest.
 */
@Configuration
@ComponentScan("plugin.gitrepository")
@EnableTransactionManagement
@EnableAsync
public class GitPluginConfiguration {

	/**
	 * The qualifier selects the DataSource bean named dataSourceCust by name, so Spring does not
	 * have to choose between several DataSource beans.
	 */
	@Bean
	public PlatformTransactionManager transactionManager(@Qualifier("dataSourceCust") DataSource dataSource) {
		return new DataSourceTransactionManager(dataSource);
	}

	/**
	 * Loads the views (velocity/*.vm) from the classpath.
	 */
	@Bean
	public VelocityEngine velocityEngine() {
		Properties properties = new Properties();
		// "class" names the loader, and the next property binds that name to
		// ClasspathResourceLoader, so template names are looked up as classpath resource paths.
		properties.setProperty("resource.loaders", "class");
		properties.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
		VelocityEngine velocityEngine = new VelocityEngine(properties);
		// init applies the properties before the engine is handed out, so callers get an engine
		// that is ready to load templates.
		velocityEngine.init();
		return velocityEngine;
	}
}
