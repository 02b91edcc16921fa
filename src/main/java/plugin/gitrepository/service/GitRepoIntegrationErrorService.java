/*
 * Contract for recording one Git sync error and listing a repository's stored errors, converting
 * them with a given Locale.
 */
package plugin.gitrepository.service;

import java.util.List;
import java.util.Locale;

import plugin.gitrepository.dto.GitRepoSyncErrorDto;

/**
 * Interface for GIT synch errors
 */
public interface GitRepoIntegrationErrorService {

	
	void insertRepositoryError(GitRepoSyncErrorDto gitRepoSyncErrorDto);

	List<GitRepoSyncErrorDto> getGitRepositoryIntegrationErrors(
			Integer repositoryId, Locale locale);

}
