/*
 * Contract for storing, reading and updating a Git repository's settings, testing them against the
 * repository, and stamping the sync date or locking a repository by id.
 */
package plugin.gitrepository.service;

import java.io.IOException;
import java.util.Locale;

import plugin.gitrepository.dto.GitRepoSettingDto;

public interface GitRepositorySettingsService {
	void createGitRepositorySettings(GitRepoSettingDto gitRepoSettingDto , Locale locale) throws Exception;
	
	GitRepoSettingDto getGitRepositorySetting(Integer repositoryId);
	
	void updateGitRepositorySetting(GitRepoSettingDto gitRepoSettingDto);

	String testGitRepositoryWithErrors(GitRepoSettingDto gitRepoSettingDto,
			Locale locale) throws IOException;
	
	void updateSyncDate(Integer repositoryId );

	void lockGitRepository(Integer repositoryId);
	

}
