package plugin.gitrepository.dao;

import java.util.List;

import plugin.gitrepository.model.GitRepositorySettingModel;
import plugin.gitrepository.model.GitRepositorySyncErrorModel;
import plugin.gitrepository.util.CatPluginException;

public interface GitRepositorySettingsDao 
{
	/**
     * DESCRIPTION: This method will save Git Repository setting details into database
     * @param  GitRepositorySettingModel git repository setting model
     * @return Integer repository Id of created repository details
     */
	Integer  saveGitRepositorySetting(GitRepositorySettingModel settingModel);
	
	/**
     * DESCRIPTION: This method will fetch and return Git Repository setting details from database
     * @param Int repository Id
     * @return GitRepositorySettingModel git repository Setting model for given repository Id
     */
	GitRepositorySettingModel getGitRepositorySettingDetail(Integer repositoryId);
	
	/**
     * DESCRIPTION: This method will update Git Repository setting details into database
     * @param  GitRepositorySettingModel git repository setting model
     */
	void updateGitRepositorySetting(GitRepositorySettingModel settingModel);
	
	/**
	 * DESCRIPTION: This method will fetch errors of a git repository from database
	 * @param repositoryId
	 * @return List<GitRepositorySyncErrorModel> List of git repo synchronization error models
	 */
	List<GitRepositorySyncErrorModel> getGitRepositorySynchErrorDetails(Integer repositoryId);
	
	/**
	 * DESCRIPTION: This method will update git sync date of a particular git repository into database
	 * @param repositoryId
	 */
	void updateSyncDate(Integer repositoryId);
	
	/**
	 * DESCRIPTION: This method will lock a particular git repository in database
	 * @param repositoryId
	 */
	void lockGitRepo(Integer repositoryId) throws CatPluginException;
}
