package plugin.gitrepository.asyncEntry;

import java.util.Locale;
import java.util.concurrent.Future;

import net.catcloud.plugin.async.AsyncContext;

import plugin.gitrepository.dto.GitRepoSettingDto;

/**
 * <p>
 * DESCRIPTION: This entry point class contains methods which fetches and stores commit history details from Git repository asynchronously.
 * @access public
 * 
 */
public interface GitRepoCommitHistoryAsyncEntryPoint {

	/**
	 * <p>
	 * Entry point method to fetch try to clone active git repository and also stores commit history details to temp database. This method executes asynchronously.
	 * @param asyncContext
	 * @param gitSettingDto
	 * @param locale
	 * @return Future<Void>
	 * @throws Exception 
	 */
	public Future<Void> initialIntegration(AsyncContext asyncContext, GitRepoSettingDto gitSettingDto, Locale locale) throws Exception;

}
