/*
 * Stores and reads per-project Git repository settings and their sync errors through Spring JDBC,
 * and takes a row lock on a settings row. saveGitRepositorySetting creates a settings row; the
 * detail read and the update then find it by project id, while sync date, error lookup and locking
 * go by repo id. Both templates wrap the one DataSource passed to setDataSource, so that injection
 * must happen before any other method runs. Writes stamp update_date from the JVM clock, except
 * updateSyncDate, which uses the database's now().
 */
package plugin.gitrepository.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.CannotAcquireLockException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Repository;

import plugin.gitrepository.model.GitRepositorySettingModel;
import plugin.gitrepository.model.GitRepositorySyncErrorModel;
import plugin.gitrepository.rowMapper.GitRepoSynchErrorExtractor;
import plugin.gitrepository.util.CatPluginException;
import plugin.gitrepository.util.GitRepositoryPluginConstant;

@Repository
public class GitRepositorySettingsDaoImpl implements GitRepositorySettingsDao {

	/**
	 * Used for every statement that has named ":param" placeholders.
	 */
	private NamedParameterJdbcTemplate namedJdbcTemplate;
	/**
	 * Used only for the parameterless session statements that set and reset the lock wait timeout
	 * in lockGitRepo.
	 */
	private JdbcTemplate jdbcTemplate;

	/**
	 * Spring calls this at injection with the bean qualified "dataSourceCust"; until then both
	 * template fields are null.
	 */
	@Autowired
	@Qualifier("dataSourceCust")
	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
		this.namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}

	/**
	 * Inserts one settings row and returns the key the database generated for it, as read from the
	 * GeneratedKeyHolder.
	 */
	@Override
	public Integer saveGitRepositorySetting(GitRepositorySettingModel repoSettingModel) {
		GeneratedKeyHolder holder = new GeneratedKeyHolder();
		String insertSql = "insert into plugin_git_mst_repository_settings"
				+ "(project_id, setting_enable, repository_path, username, password, "
				+ " private_key, passphrase, port_number, update_date, update_user) "
				+ " values(:projectId, :settingEnable, :repoPath, :repoUserName, :repoPassword, "
				+ " :repoPrivateKey, :repoPassPhrase, :portNumber, :updateDate, :updateUser)";
		MapSqlParameterSource param = new MapSqlParameterSource();
		// getRepoSettingEnable() must be non-null, since equals is called on it. A disabled
		// setting is inserted with empty strings for path and credentials and a null port, so no
		// connection details are kept; an enabled one takes them from the model.
		if (repoSettingModel.getRepoSettingEnable().equals(GitRepositoryPluginConstant.SYNC_FLAG_DISABLE)) {
			param.addValue("projectId", repoSettingModel.getProjectId());
			param.addValue("settingEnable", repoSettingModel.getRepoSettingEnable());
			param.addValue("repositoryType", null);
			param.addValue("repoPath", "");
			param.addValue("repoUserName", "");
			param.addValue("repoPassword", "");
			param.addValue("repoPrivateKey", "");
			param.addValue("repoPassPhrase", "");
			param.addValue("portNumber", null);
			param.addValue("updateDate", new Date());
			param.addValue("updateUser", repoSettingModel.getUserId());
		} else {
			param.addValue("projectId", repoSettingModel.getProjectId());
			param.addValue("settingEnable", repoSettingModel.getRepoSettingEnable());
			param.addValue("repoPath", repoSettingModel.getRepositoryPath());
			param.addValue("repoUserName", repoSettingModel.getRepoUserName());
			param.addValue("repoPassword", repoSettingModel.getRepoPassword());

			if (repoSettingModel.getRepoPrivateKey() != null) {
				param.addValue("repoPrivateKey", repoSettingModel.getRepoPrivateKey());
			} else {
				param.addValue("repoPrivateKey", null);
			}
			if (repoSettingModel.getRepoPassPhrase() != null) {
				param.addValue("repoPassPhrase", repoSettingModel.getRepoPassPhrase());
			} else {
				param.addValue("repoPassPhrase", null);
			}
			if (repoSettingModel.getPortNumber() != null) {
				param.addValue("portNumber", repoSettingModel.getPortNumber());
			} else {
				param.addValue("portNumber", null);
			}
			param.addValue("updateDate", new Date());
			param.addValue("updateUser", repoSettingModel.getUserId());
		}
		namedJdbcTemplate.update(insertSql, param, holder);
		// intValue narrows the generated key, which the JDBC driver may hand back as a Long.
		return holder.getKey().intValue();
	}

	/**
	 * Returns the settings row for one project, or null when the project has none; more than one
	 * matching row makes queryForObject throw IncorrectResultSizeDataAccessException.
	 */
	@Override
	public GitRepositorySettingModel getGitRepositorySettingDetail(Integer projectId) {
		String queryGetGitSetting = "select * from plugin_git_mst_repository_settings where project_id = :projectId";
		SqlParameterSource paramSource = new MapSqlParameterSource("projectId", projectId);
		try {
			return namedJdbcTemplate.queryForObject(queryGetGitSetting, paramSource,
					new RowMapper<GitRepositorySettingModel>() {
						@Override
						public GitRepositorySettingModel mapRow(ResultSet rs, int rowNum) throws SQLException {
							GitRepositorySettingModel gitRepoSettingModel = new GitRepositorySettingModel();
							gitRepoSettingModel.setRepositoryId(rs.getInt("repo_id"));
							gitRepoSettingModel.setProjectId(rs.getInt("project_id"));
							gitRepoSettingModel.setRepoSettingEnable(rs.getInt("setting_enable"));
							gitRepoSettingModel.setRepositoryPath(rs.getString("repository_path"));
							gitRepoSettingModel.setRepoUserName(rs.getString("username"));
							gitRepoSettingModel.setRepoPassword(rs.getString("password"));
							gitRepoSettingModel.setRepoPrivateKey(rs.getString("private_key"));
							gitRepoSettingModel.setRepoPassPhrase(rs.getString("passphrase"));
							// getInt returns 0 for SQL NULL, so a row inserted with a null port
							// reads back as port 0, not null.
							gitRepoSettingModel.setPortNumber(rs.getInt("port_number"));
							return gitRepoSettingModel;
						}
					});
		} catch (EmptyResultDataAccessException e) {
			// queryForObject reports zero rows with this exception, which is turned into null for
			// callers.
			return null;
		}
	}

	/**
	 * Updates every settings row carrying the model's project id; a project with no row changes
	 * zero rows and raises no error.
	 */
	@Override
	public void updateGitRepositorySetting(GitRepositorySettingModel repositorySettingModel) {
		StringBuilder updateSql = new StringBuilder();
		MapSqlParameterSource param = new MapSqlParameterSource();
		// Unlike the insert, disabling here changes only the flag and audit columns, so the stored
		// path and credentials stay in the row.
		if (repositorySettingModel.getRepoSettingEnable().equals(GitRepositoryPluginConstant.SYNC_FLAG_DISABLE)) {
			updateSql.append(
					"update plugin_git_mst_repository_settings set setting_enable = :repoEnable, update_date = :updateDate, update_user = :updateUser");
			param.addValue("repoEnable", repositorySettingModel.getRepoSettingEnable());
			param.addValue("updateDate", new Date());
			param.addValue("updateUser", repositorySettingModel.getUserId());
		} else {
			// Enabling overwrites every connection column, writing null for private key and
			// passphrase when the model has none.
			updateSql.append(
					"update plugin_git_mst_repository_settings set setting_enable = :repoEnable, repository_path = :repositoryPath, "
							+ "username = :repoUserName, password = :repoPassword,"
							+ "private_key = :repoPrivateKey, passphrase = :repoPassPhrase, "
							+ "port_number = :portNumber, update_date = :updateDate, "
							+ "update_user = :updateUser");
			param.addValue("repoEnable", repositorySettingModel.getRepoSettingEnable());
			param.addValue("repositoryPath", repositorySettingModel.getRepositoryPath());
			param.addValue("repoUserName", repositorySettingModel.getRepoUserName());
			param.addValue("repoPassword", repositorySettingModel.getRepoPassword());
			param.addValue("repoPrivateKey", repositorySettingModel.getRepoPrivateKey());
			param.addValue("repoPassPhrase", repositorySettingModel.getRepoPassPhrase());
			if (repositorySettingModel.getPortNumber() != null) {
				param.addValue("portNumber", repositorySettingModel.getPortNumber());
			} else {
				param.addValue("portNumber", null);
			}
			param.addValue("updateDate", new Date());
			param.addValue("updateUser", repositorySettingModel.getUserId());
		}
		// Appended after either branch so both statements share one project filter; the leading
		// space keeps it apart from the SET list.
		updateSql.append(" where project_id = :projectId");
		param.addValue("projectId", repositorySettingModel.getProjectId());
		namedJdbcTemplate.update(updateSql.toString(), param);
	}

	/**
	 * Returns the error rows for one repo id as built by GitRepoSynchErrorExtractor; if that
	 * throws EmptyResultDataAccessException, the initial empty list is returned instead.
	 */
	@Override
	public List<GitRepositorySyncErrorModel> getGitRepositorySynchErrorDetails(Integer gitRepoId) {
		String queryGetGitErros = "select * from plugin_git_mst_repository_error where repo_id = :repoId";
		SqlParameterSource paramSource = new MapSqlParameterSource("repoId", gitRepoId);
		List<GitRepositorySyncErrorModel> listGitErrorModel = new ArrayList<>();
		try {
			listGitErrorModel = namedJdbcTemplate.query(queryGetGitErros, paramSource,
					new GitRepoSynchErrorExtractor());
			return listGitErrorModel;
		} catch (EmptyResultDataAccessException e) {
			return listGitErrorModel;
		}

	}

	/**
	 * Sets sync_date from the database's now() rather than the JVM clock used for update_date,
	 * matched by repo_id; an unknown id changes nothing.
	 */
	@Override
	public void updateSyncDate(Integer repoId) {
		MapSqlParameterSource param = new MapSqlParameterSource();
		param.addValue("repoId", repoId);
		namedJdbcTemplate.update("UPDATE plugin_git_mst_repository_settings SET sync_date=now() WHERE repo_id=:repoId",
				param);

	}

	/**
	 * Locks the settings row for repositoryId with SELECT ... FOR UPDATE and throws
	 * CatPluginException(1) at once if another session holds it. Under FOR UPDATE semantics the
	 * lock lasts as long as the enclosing transaction.
	 */
	@Override
	public void lockGitRepo(Integer repositoryId) throws CatPluginException {
		// set lock wait time setting so that a held lock fails immediately
		try {
			// If this statement fails, the select still runs, but with the session's current
			// timeout. The setting reaches the select only when both templates use the same
			// connection, as within a Spring-managed transaction.
			jdbcTemplate.update("set session innodb_lock_wait_timeout = 0");
		} catch(Exception e) {
			// continue
		}
		String sql = "select repo_id from plugin_git_mst_repository_settings where repo_id=:repoId for update";
		MapSqlParameterSource sqlParameterSource = new MapSqlParameterSource("repoId", repositoryId);
		try {
			// A repo id with no row makes queryForObject throw EmptyResultDataAccessException,
			// which is not caught here and reaches the caller.
			namedJdbcTemplate.queryForObject(
					sql, sqlParameterSource, Integer.class);
		} catch(CannotAcquireLockException ex) {
			// Spring translates the lock-wait timeout error into CannotAcquireLockException, which
			// becomes CatPluginException with code 1.
			throw new CatPluginException(1);
		} finally {
			// return to former lock wait time setting, also when the lock is held elsewhere
			try {
				// Errors from the reset are swallowed so they cannot replace the outcome of the
				// select or the CatPluginException already thrown.
				jdbcTemplate.update(" set session  innodb_lock_wait_timeout "
						+ " = @@global.innodb_lock_wait_timeout");
			} catch(Exception e) {
				// continue
			}
		}
	}
}
