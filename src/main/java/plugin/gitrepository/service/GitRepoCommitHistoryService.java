/*
 * Contract for preparing a configured repository's local Git clone and for reading its commit
 * history and one file's contents at a commit, each call taking a Locale.
 */
package plugin.gitrepository.service;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import plugin.gitrepository.dto.GitRepoCommitHistoryDto;
import plugin.gitrepository.dto.GitRepoCommitHistoryFileDto;
import plugin.gitrepository.dto.GitRepoSettingDto;

/**
 * Interface for the methods of GIT Commit details.
 */
public interface GitRepoCommitHistoryService {

	List<GitRepoCommitHistoryDto> getRepositoryCommits(GitRepoSettingDto gitRepoSettingDto, Set<String> listAllBranches, String searchText, Locale locale);

	void initCloneGitRepository(GitRepoSettingDto gitRepoSettingDto, Locale locale) throws Exception;
	
	/**
	 * changeType selects the branch taken in the implementation: an added file, an updated file,
	 * or any other kind such as a deletion.
	 */
	GitRepoCommitHistoryFileDto getRepositoryCommitFileContents(GitRepoSettingDto gitRepoSettingDto, String commitId, Integer projectId, String fileName, Integer changeType, Locale locale);

}
