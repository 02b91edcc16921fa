/*
 * Reads, replaces and deletes rows of plugin_git_mst_repository_error keyed by repo_id. The select
 * and insert use a named-parameter template and the delete uses a plain JdbcTemplate, both built
 * on the same customer data source. Inserting first deletes the repository's existing errors, so
 * through this class each repository keeps only its latest error.
 */
package plugin.gitrepository.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

import plugin.gitrepository.model.GitRepositorySyncErrorModel;
import plugin.gitrepository.rowMapper.GitRepoSynchErrorExtractor;

@Repository
public class GitRepoIntegrationErrorDaoImpl implements GitRepoIntegrationErrorDao {
	
	private NamedParameterJdbcTemplate namedJdbcTemplate;
	private JdbcTemplate jdbcTemplate;
	
	@Autowired
	@Qualifier("dataSourceCust")
	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
		this.namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);

	}
	
	/**
	 * DESCRIPTION: This method will fetch errors of a git repository from database
	 * @param repositoryId
	 * @return List<GitRepositorySyncErrorModel> List of git repo synchronization error models
	 */
	@Override
	public List<GitRepositorySyncErrorModel> getGitRepositorySyncErrorDetails(Integer repositoryId)
	{
		String queryGetGitErros= "select * from plugin_git_mst_repository_error where repo_id = :repoId";
		SqlParameterSource paramSource = new MapSqlParameterSource("repoId", repositoryId);
		List<GitRepositorySyncErrorModel> listGitRepoErrorModel = new ArrayList<GitRepositorySyncErrorModel>();
		try
		{
			// The result comes from GitRepoSynchErrorExtractor. If EmptyResultDataAccessException
			// is thrown, the pre-built empty list is returned, so callers get an empty list rather
			// than an exception.
			listGitRepoErrorModel = namedJdbcTemplate.query(queryGetGitErros,paramSource, new GitRepoSynchErrorExtractor());
		}
		catch(EmptyResultDataAccessException e)
		{
		}
		
		return listGitRepoErrorModel;
	}

	/**
	 * DESCRIPTION: This method will store errors from git repository into database
	 * @param gitRepoErrorModel
	 */
	@Override
	public void insertGitRepositorySyncErros(GitRepositorySyncErrorModel gitRepoErrorModel) {
		
		/* clear existing errors */
		clearGitRepositorySyncErros(gitRepoErrorModel.getRepoId());
		
		// The parameter names differ from the column names: errorTextEn fills error_info_en and
		// errorTextJa fills error_info_ja.
		String insertErrorInfoSql = "insert into plugin_git_mst_repository_error(repo_id, error_id,update_date,error_info_en,error_info_ja) "
				+ " values(:repoId,:errorId,:updateDate,:errorTextEn,:errorTextJa)";
		MapSqlParameterSource param = new MapSqlParameterSource();
		param.addValue("repoId", gitRepoErrorModel.getRepoId());
		param.addValue("errorId", gitRepoErrorModel.getErrorId());
		// The stored date is always the time of insertion; any date on the model is ignored.
		param.addValue("updateDate", new Date());
		param.addValue("errorTextEn", gitRepoErrorModel.getErrorMsgEn());
		param.addValue("errorTextJa", gitRepoErrorModel.getErrorMsgJa());
		namedJdbcTemplate.update(insertErrorInfoSql, param );
		
	}
	
	/**
	 * DESCRIPTION: This method will delete errors from git repository in database
	 * @param repositoryId
	 */
	@Override
	public void clearGitRepositorySyncErros(Integer repositoryId) {
		
		String deleteError = "delete from plugin_git_mst_repository_error where repo_id=?";
		// Removes every error row for the repository; a null id matches nothing, since repo_id =
		// NULL is never true in SQL.
		jdbcTemplate.update(deleteError ,repositoryId);
	}
}
