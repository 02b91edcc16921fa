/*
 * Service that prepares a local bare clone of a configured Git repository and reads from it:
 * setting up the clone, listing commits, and fetching a file's old and new text for one commit.
 * The first two both call RepositoryGitAPIUtility.setupGitBareInitialization, which reports
 * failure by filling a GitRepoSyncErrorDto. Each of those two then either inserts that error or
 * clears every stored error for the repository, so a successful setup wipes earlier failures. File
 * contents are read by opening the clone directory straight from the plugin working directory,
 * with no new setup call.
 */
package plugin.gitrepository.service;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.catcloud.plugin.CATLogger;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import plugin.gitrepository.dao.GitRepoIntegrationErrorDao;
import plugin.gitrepository.dao.GitRepositorySettingsDao;
import plugin.gitrepository.dto.GitRepoCommitHistoryDto;
import plugin.gitrepository.dto.GitRepoCommitHistoryFileDto;
import plugin.gitrepository.dto.GitRepoSettingDto;
import plugin.gitrepository.dto.GitRepoSyncErrorDto;
import plugin.gitrepository.util.CommonUtils;
import plugin.gitrepository.util.GitRepositoryPluginConstant;
import plugin.gitrepository.util.RepositoryGitAPIUtility;

/**
 * Service class for all methods for GIT Commit History details.
 */
@Service
public class GitRepoCommitHistoryServiceImpl implements GitRepoCommitHistoryService {
	
	/**
	 * Supplies the logger passed into every utility call and used for the start and finish
	 * messages.
	 */
	@Autowired
	private CATLogger catLogger;
	
	@Autowired
	private GitRepositorySettingsService gitRepoSettingsService;
	
	@Autowired 
	GitRepoIntegrationErrorService gitRepoIntegrationErrorService;
	
	@Autowired
	GitRepoIntegrationErrorDao gitRepoIntegrationErrorDao;
	
	@Autowired
	GitRepositorySettingsDao gitRepositorySettingsDao;
	
		
	/**
	 * The whole method is one transaction, so the lockGitRepo call, the setup and the error insert
	 * or clear commit or roll back together.
	 */
	@Override
	@Transactional
	public void initCloneGitRepository(GitRepoSettingDto gitRepoSettingDto,Locale locale) throws Exception{		
		gitRepositorySettingsDao.lockGitRepo(gitRepoSettingDto.getRepoId()); // Implicit lock
		GitRepoSyncErrorDto gitRepoSyncErrorDto = new GitRepoSyncErrorDto();
		// Failure is read afterwards from gitRepoSyncErrorDto, a non-null errorId meaning the
		// setup failed.
		Git gitObj = RepositoryGitAPIUtility.setupGitBareInitialization(gitRepoSettingDto, gitRepoSyncErrorDto, catLogger.getLogger(), locale);
		if (gitRepoSyncErrorDto.getErrorId() != null){
			// Error Case
			gitRepoIntegrationErrorService.insertRepositoryError(gitRepoSyncErrorDto);
		}else{
			// Success Case - clear all errors
			gitRepoIntegrationErrorDao.clearGitRepositorySyncErros(gitRepoSettingDto.getRepoId()); // Clear all error
		}
		
		// The Git handle may be null, so it is closed only when setup returned one.
		if (gitObj != null) {
			gitObj.close();
		}
		
	}
	
	/**
	 * Unlike initCloneGitRepository, this method calls no repository lock before setup.
	 */
	@Override
	@Transactional
	public List<GitRepoCommitHistoryDto> getRepositoryCommits(GitRepoSettingDto gitRepoSettingDto, Set<String> listAllBranches, String searchText, Locale locale) { 
		GitRepoSyncErrorDto gitRepoSyncErrorDto = new GitRepoSyncErrorDto();
		Git gitObj = RepositoryGitAPIUtility.setupGitBareInitialization(gitRepoSettingDto, gitRepoSyncErrorDto, catLogger.getLogger(), locale);
		if (gitRepoSyncErrorDto.getErrorId() != null){
			gitRepoIntegrationErrorService.insertRepositoryError(gitRepoSyncErrorDto);
		}else{
			// Success Case - clear all errors	
			gitRepoIntegrationErrorDao.clearGitRepositorySyncErros(gitRepoSettingDto.getRepoId());
		}
		
		// gitObj is passed on exactly as setup returned it, also when an error was just recorded;
		// listAllBranches and searchText go straight through to the utility.
		List<GitRepoCommitHistoryDto> listRepoCommitHistoryDto = RepositoryGitAPIUtility.getCommitHistoryRecords(gitObj , gitRepoSettingDto, listAllBranches, searchText, locale, catLogger.getLogger());
		if (gitObj != null) {
			// Both the underlying Repository and the Git wrapper are closed here, while
			// initCloneGitRepository closes only the Git object.
			gitObj.getRepository().close();
			gitObj.close();
		}
		
		return listRepoCommitHistoryDto;
	}
	
	
	/**
	 * Not transactional and touches no database: it only reads from the local clone.
	 */
	@Override
	public GitRepoCommitHistoryFileDto getRepositoryCommitFileContents(GitRepoSettingDto gitRepoSettingDto, String commitId, Integer projectId, String filePath, Integer fileType, Locale locale) {
		Repository repository = null;
		// The clone path is workingDir/customerId/repoId/last path segment. For example, working
		// directory /work, customer 7, repository 3 and path team/app.git give /work/7/3/app.git.
		String directoryName = gitRepoSettingDto.getPluginWorkingDirectory()+"/"+gitRepoSettingDto.getCustomerId()+"/"+gitRepoSettingDto.getRepoId()+"/"+CommonUtils.substringAfterLast(gitRepoSettingDto.getRepositoryPath(), "/");
		File directory = new File(directoryName);
		catLogger.getLogger().info("[GitPlugin] Start : getting filr data for file Comparison from " +gitRepoSettingDto.getRepositoryPath() + " to " +  directoryName );
		
		try {
			// Open the existing local clone with FileRepositoryBuilder
			FileRepositoryBuilder repositoryBuilder = new FileRepositoryBuilder();
			// With setMustExist(true), build fails when the directory is not an existing
			// repository; the catch below logs that and leaves repository null.
			repositoryBuilder.setMustExist(true);
			// The directory itself is used as the Git directory, so it has to be the bare clone,
			// not a working tree with a .git folder inside.
			repositoryBuilder.setGitDir(directory);
			repository = repositoryBuilder.build();	
			
		} catch (Exception ex){
			catLogger.getLogger().error("Caught Exception " + ex.getMessage() );
		}
		
		// If the repository cannot be opened, empty data is returned
		GitRepoCommitHistoryFileDto gitFileDto = new GitRepoCommitHistoryFileDto();
		// When opening failed, the dto is returned with every field unset, not with the empty
		// strings set below.
		if (repository != null){
			gitFileDto.setFileName(filePath);
			// These defaults mean any branch that skips a lookup still returns empty contents and
			// an empty previous commit id.
			gitFileDto.setNewFileContents("");
			gitFileDto.setOldFileContents("");
			gitFileDto.setCurrentCommitId(commitId);
			gitFileDto.setPreviousCommitId("");
			// fileType must be non-null because equals is called on it. Contents are fetched with
			// flag false for the current commit and true for the parent commit.
			if (fileType.equals(GitRepositoryPluginConstant.ADD_NEW_FILE)){ // New file - so no need to get old contents
				RepositoryGitAPIUtility.getFileContentsForComparison(repository, gitFileDto, commitId, filePath, false, catLogger.getLogger());
				gitFileDto.setCurrentCommitId(commitId);
				// Added files get "0" as previous commit id, unlike the empty string the other
				// branches leave.
				gitFileDto.setPreviousCommitId("0");
				gitFileDto.setOldFileContents("");
			} else if (fileType.equals(GitRepositoryPluginConstant.UDATE_FILE) )  { 
				RepositoryGitAPIUtility.getFileContentsForComparison(repository, gitFileDto, commitId, filePath, false, catLogger.getLogger());
				gitFileDto.setCurrentCommitId(commitId);
				// The parent id may be null, as the check below allows; then old contents and
				// previousCommitId keep their empty defaults.
				String oldCommitId =  RepositoryGitAPIUtility.getParentCommitId(repository, commitId);		
				if (oldCommitId != null){
					RepositoryGitAPIUtility.getFileContentsForComparison(repository, gitFileDto, oldCommitId, filePath, true, catLogger.getLogger());
					gitFileDto.setPreviousCommitId(oldCommitId);
				}
			} else {  //  All other cases like Delete
				gitFileDto.setNewFileContents(""); // For Delete file contents are EMPTY
				// Old file contents come from the parent of the current commit
				String oldCommitId =  RepositoryGitAPIUtility.getParentCommitId(repository, commitId);	
				RepositoryGitAPIUtility.getFileContentsForComparison(repository, gitFileDto, oldCommitId, filePath, true, catLogger.getLogger());
			}
			
			// The repository is closed only on this path, after whichever branch ran.
			repository.close();
			catLogger.getLogger().info("[GitPlugin] Finished : getting filr data for file Comparison from " +gitRepoSettingDto.getRepositoryPath() + " to " +  directoryName );
		}
		return gitFileDto;
	}	

}
