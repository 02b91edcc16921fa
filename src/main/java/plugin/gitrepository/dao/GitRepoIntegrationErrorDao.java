package plugin.gitrepository.dao;

import java.util.List;

import plugin.gitrepository.model.GitRepositorySyncErrorModel;

public interface GitRepoIntegrationErrorDao {
	
	/**
	 * DESCRIPTION: This method will fetch errors of a git repository from database
	 * @param repositoryId
	 * @return List<GitRepositorySyncErrorModel> List of git repo synchronization error models
	 */
	public List<GitRepositorySyncErrorModel> getGitRepositorySyncErrorDetails(Integer repositoryId);
	
	/**
	 * DESCRIPTION: This method will store errors from git repository into database
	 * @param gitRepoErrorModel
	 */
	public void insertGitRepositorySyncErros(GitRepositorySyncErrorModel gitRepoErrorModel);
	
	/**
	 * DESCRIPTION: This method will delete errors from git repository in database
	 * @param repositoryId
	 */
	public void clearGitRepositorySyncErros(Integer repositoryId);
}
