package plugin.gitrepository.asyncEntry;

import java.util.Locale;
import java.util.concurrent.Future;

import net.catcloud.plugin.CATLogger;
import net.catcloud.plugin.async.AsyncContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Component;

import plugin.gitrepository.dto.GitRepoSettingDto;
import plugin.gitrepository.dto.GitRepoSyncErrorDto;
import plugin.gitrepository.service.GitRepoCommitHistoryService;
import plugin.gitrepository.service.GitRepoIntegrationErrorService;
import plugin.gitrepository.util.CatPluginException;
import plugin.gitrepository.util.GitRepositoryPluginConstant;
import plugin.gitrepository.util.RepositoryGitAPIUtility;

/**
 * <p>
 * DESCRIPTION: This entry point implementation class contains methods which fetches and stores commit history details from Git repository asynchronously.
 * @access public
 * 
 */
@Component
public class GitRepoCommitHistoryAsyncEntryPointImpl implements GitRepoCommitHistoryAsyncEntryPoint {

	/*
	 * gitRepoCommitHistoryService instance
	 */
	@Autowired
	private GitRepoCommitHistoryService gitRepoCommitHistoryService;
	
	/*
	 * gitRepoIntegrationErrorService instance
	 */
	@Autowired
	private GitRepoIntegrationErrorService gitRepoIntegrationErrorService;

	/*
	 * CATLogger instance
	 */
	@Autowired
	private CATLogger catLogger;
	
	
	/**
	 * <p>
	 * Entry point method to fetch try to clone active git repository and also stores commit history details to temp database. This method executes asynchronously.
	 * @param asyncContext
	 * @param gitSettingDto		Git repository setting dto
	 * @param locale
	 * @return Future<Void>
	 */
	@Override
	@Async
	public Future<Void> initialIntegration(AsyncContext asyncContext, GitRepoSettingDto gitSettingDto, Locale locale) {
		
		asyncContext.initializeAsync();
		
		GitRepoSyncErrorDto gitRepoSynchErrorDto = new GitRepoSyncErrorDto();
		
		try {
			
			gitRepoCommitHistoryService.initCloneGitRepository(gitSettingDto, locale);
			
		} catch (CatPluginException e) {
			
			if (e.getErrorCode() == 1) {
				
				RepositoryGitAPIUtility.setSynchErrors(gitRepoSynchErrorDto, gitSettingDto.getRepoId(), GitRepositoryPluginConstant.GIT_SYNC_ERROR_LOCK_ACQ, locale);
				gitRepoIntegrationErrorService.insertRepositoryError(gitRepoSynchErrorDto);
				
			}
			
			catLogger.getLogger().error(e);
			
		} catch(Exception e) {
			
			RepositoryGitAPIUtility.setSynchErrors(gitRepoSynchErrorDto, gitSettingDto.getRepoId(), GitRepositoryPluginConstant.GIT_SYNC_SYSTEM_ERROR, locale);
			gitRepoIntegrationErrorService.insertRepositoryError(gitRepoSynchErrorDto);
		
			catLogger.getLogger().error(e);
			
		}
		
		return new AsyncResult<Void>(null);
		
	}

}
