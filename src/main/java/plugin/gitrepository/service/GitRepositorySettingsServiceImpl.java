package plugin.gitrepository.service;

import java.io.IOException;
import java.util.Locale;

import net.catcloud.plugin.CATLogger;

import org.apache.log4j.Logger;
import org.eclipse.jgit.api.LsRemoteCommand;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import plugin.gitrepository.converter.PluginRepositoryConverter;
import plugin.gitrepository.dao.GitRepositorySettingsDao;
import plugin.gitrepository.dto.GitRepoSettingDto;
import plugin.gitrepository.dto.GitRepoSyncErrorDto;
import plugin.gitrepository.model.GitRepositorySettingModel;
import plugin.gitrepository.util.CommonUtils;
import plugin.gitrepository.util.GitRepositoryPluginConstant;
import plugin.gitrepository.util.RepositoryGitAPIUtility;

/**
 * @description Git plugin - Service Implementation.
 */
@Service
public class GitRepositorySettingsServiceImpl implements GitRepositorySettingsService {

	/**
	 * Single persistence gateway; every read and write of settings in this class goes through it.
	 */
	@Autowired
	private GitRepositorySettingsDao gitRepositorySettingDao;

	/**
	 * Supplies the log4j Logger passed into CommonUtils and RepositoryGitAPIUtility.
	 */
	@Autowired
	private CATLogger catLogger;
	/*
	 * (non-Javadoc)
	 * 
	 * @see plugin.gitrepository.service.GitRepositorySettingsService#
	 * createGitRepositorySettings(plugin.gitrepository.dto.GitRepoSettingDto,
	 * java.util.Locale)
	 */
	@Override
	@Transactional
	public void createGitRepositorySettings(GitRepoSettingDto gitSettingDto, Locale locale)
			throws Exception {
		// Settings are keyed by project id, so a null result means the project has no row yet and
		// an insert is needed.
		GitRepositorySettingModel gitRepoSettingModel = gitRepositorySettingDao
				.getGitRepositorySettingDetail(gitSettingDto.getProjectId());
		if (gitRepoSettingModel == null) {
			Integer generatedRepoId = gitRepositorySettingDao
					.saveGitRepositorySetting(PluginRepositoryConverter.convertRepoSettingDtoToModel(gitSettingDto));
			// The generated id is written back into the caller's DTO, so after the call it carries
			// the new repository id.
			gitSettingDto.setRepoId(generatedRepoId);
		} else {
			gitRepositorySettingDao
					.updateGitRepositorySetting(PluginRepositoryConverter.convertRepoSettingDtoToModel(gitSettingDto));
			
			// The repo id must be set before any deleteGitRepository call below, because that
			// method builds the directory path from it (workDir/customerId/repoId/).
			gitSettingDto.setRepoId(gitRepoSettingModel.getRepositoryId());
			// check if Git crawling is disabled, delete repository directory if exist.
			if (gitSettingDto.getSettingEnableFlag()
					.equals(GitRepositoryPluginConstant.SYNC_FLAG_DISABLE)) {
				// Disabling removes the local clone at once, whatever the stored state was.
				CommonUtils.deleteGitRepository(gitSettingDto, catLogger.getLogger());
			} else {
				// check if Git crawling is re-enabled, delete repository directory.
				if (gitRepoSettingModel.getRepoSettingEnable()
						.equals(GitRepositoryPluginConstant.SYNC_FLAG_DISABLE)
						&& gitSettingDto.getSettingEnableFlag()
								.equals(GitRepositoryPluginConstant.SYNC_FLAG_ENABLE)) {
					// Disabled-to-enabled is checked before the path comparison; because of the
					// else-if, a re-enable that also changes the path deletes only once.
					CommonUtils.deleteGitRepository(gitSettingDto, catLogger.getLogger());
				}
				// check if configured repository path is changed, delete repository
				// directory.
				else if (!gitRepoSettingModel.getRepositoryPath()
						.equals(gitSettingDto.getRepositoryPath())) {
					// A changed path makes the existing clone belong to a different remote, so it
					// is discarded.
					CommonUtils.deleteGitRepository(gitSettingDto, catLogger.getLogger());
				}
			}

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * plugin.gitrepository.service.GitRepositorySettingsService#getGitRepositorySetting(
	 * java.lang.Integer)
	 */
	@Override
	@Transactional
	public GitRepoSettingDto getGitRepositorySetting(Integer projectId) {
		GitRepositorySettingModel gitRepositorySettingModel = gitRepositorySettingDao
				.getGitRepositorySettingDetail(projectId);
		// Returns null rather than an empty DTO when the project has no settings.
		if (gitRepositorySettingModel != null) {
			return PluginRepositoryConverter.convertRepoSettingModelToDto(gitRepositorySettingModel);
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see plugin.gitrepository.service.GitRepositorySettingsService#
	 * updateGitRepositorySetting(plugin.gitrepository.dto.GitRepoSettingDto)
	 */
	@Override
	@Transactional
	public void updateGitRepositorySetting(GitRepoSettingDto gitRepoSettingDto) {
		// Unlike createGitRepositorySettings, this writes the row without touching the local clone
		// directory.
		gitRepositorySettingDao
				.updateGitRepositorySetting(PluginRepositoryConverter.convertRepoSettingDtoToModel(gitRepoSettingDto));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see plugin.gitrepository.service.GitRepositorySettingsService#
	 * testGitRepositoryWithErrors(plugin.gitrepository.dto.GitRepoSettingDto,
	 * java.util.Locale)
	 */
	@Override
	@Transactional
	public String testGitRepositoryWithErrors(GitRepoSettingDto gitSettingDto, Locale locale)
			throws IOException {
		final Logger logger = catLogger.getLogger();
		logger.info("Test Git Setting Testing starts for repository :" + gitSettingDto.getRepositoryPath());
		String errorMsg = "";
		// The key file name uses the project id (e.g. work/7/42_privatekey.txt), while the clone
		// directory in deleteGitRepository uses the repo id.
		final String privateKeyFilePath = gitSettingDto.getPluginWorkingDirectory()
				+ "/" + gitSettingDto.getCustomerId()
				+ "/" + gitSettingDto.getProjectId()
				+ "_privatekey.txt";
		GitRepoSyncErrorDto gitRepoSynchErrorDto = new GitRepoSyncErrorDto();
		try {
			// No local repository is passed; ls-remote only contacts the remote URL, which is
			// enough to test reachability and credentials.
			LsRemoteCommand lsCmd = new LsRemoteCommand(null);
			lsCmd.setRemote(gitSettingDto.getRepositoryPath());
			if (!gitSettingDto.getRepositoryPath().startsWith("git://")) {
				CommonUtils.createPrivateKeyFile(privateKeyFilePath,
						gitSettingDto.getRepoPrivateKeyString(), logger);
				lsCmd.setTransportConfigCallback(RepositoryGitAPIUtility.getTransportConfigCallback(
						gitSettingDto, privateKeyFilePath, logger));
			}
			// Success means the remote answered; the returned refs are ignored and the method
			// returns the empty errorMsg.
			lsCmd.call();
		} catch (Exception ex) {
			logger.warn("[GitPlugin] Test Connection : Error in connecting repository. "
					+ ex.getMessage(), ex);
			// The exception is mapped to localized English and Japanese texts, and one of them is
			// returned instead of rethrowing.
			gitRepoSynchErrorDto = RepositoryGitAPIUtility.convErrorMessage(ex,
					locale);
			//Only English and Japanese are supported
			if (locale.getLanguage().equals("en")) {
				errorMsg = gitRepoSynchErrorDto.getErrorMsgEn();
				return errorMsg;
			}
			errorMsg = gitRepoSynchErrorDto.getErrorMsgJa();
			return errorMsg;
			
		} finally {
			// Runs on success and on failure, so the key file is removed under the same condition
			// that created it.
			if (!gitSettingDto.getRepositoryPath().startsWith("git://")) {
				CommonUtils.deletePrivateKeyFile(privateKeyFilePath, logger);
			}
		}
		return errorMsg;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see plugin.gitrepository.service.GitRepositorySettingsService#
	 * updateSyncDate(java.lang.Integer)
	 */
	@Override
	public void updateSyncDate(Integer repoId) {
		// Unlike every other public method here, this one carries no @Transactional annotation.
		gitRepositorySettingDao.updateSyncDate(repoId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * plugin.gitrepository.service.GitRepositorySettingsService#lockGitRepository(java.
	 * lang.Integer)
	 */
	@Override
	@Transactional
	public void lockGitRepository(Integer repoId) {
		// Delegates entirely to the DAO's lockGitRepo for the given repository id.
		gitRepositorySettingDao.lockGitRepo(repoId);

	}
}
