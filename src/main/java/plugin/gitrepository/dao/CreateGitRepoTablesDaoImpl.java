/*
 * Checks for and creates the git plugin's database tables on the customer data source. It either
 * probes the settings table with a one-row query or runs a bundled SQL script on a borrowed
 * connection.
 */
package plugin.gitrepository.dao;

import java.sql.Connection;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.ClassPathResource;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.stereotype.Repository;

@Repository
public class CreateGitRepoTablesDaoImpl implements CreateGitRepoTablesDao {

	private JdbcTemplate jdbcTemplate;
	
	@Autowired
	@Qualifier("dataSourceCust")
	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);

	}
	
	@Override
	public boolean isTableExist() {
		
		String sql = "SELECT 1 FROM plugin_git_mst_repository_settings limit 1";
		
		/* check for git plugin table
		 * irrespective of value return, return true else false 
		 */

		try {
			// Only whether the query fails matters. A missing table raises BadSqlGrammarException
			// (false), an empty table raises EmptyResultDataAccessException (true), and a table
			// with a row returns normally (true); other data-access errors propagate.
			jdbcTemplate.queryForObject( sql, Integer.class);
		} catch(BadSqlGrammarException e){
			/* if table does not exists, returns false */
			return false;
		}catch (EmptyResultDataAccessException e) {
			/* if table exist with no record, returns true */
			return true;
		}
		return true;
		
	}
	
	@Override
	public void createInitTables() {
		ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
		ClassPathResource script = new ClassPathResource("sql/git_init_create_tables.sql");
		populator.setSqlScriptEncoding("UTF-8");
		populator.addScript(script);
		// DataSourceUtils joins any connection already bound to the current transaction. The
		// finally block releases it even when a script statement fails and populate throws.
		Connection connection = DataSourceUtils.getConnection(jdbcTemplate.getDataSource());
		try {
			populator.populate(connection);
		} finally {
			DataSourceUtils.releaseConnection(connection, jdbcTemplate.getDataSource());
		}
	}

}
