/*
 * Static converters that map git repository settings and sync errors between database models and
 * DTOs in both directions; they hold no state and each call builds a new object. Settings
 * credentials (password, private key, passphrase) are kept base64-encoded in the model and as
 * plain text in the DTO, so converting to the DTO decodes them and converting to the model encodes
 * them. In both directions a null or empty credential becomes an empty string. Error conversion
 * also picks a single display message by locale on the way out.
 */
package plugin.gitrepository.converter;

import java.util.Date;
import java.util.Locale;

import plugin.gitrepository.dto.GitRepoSettingDto;
import plugin.gitrepository.dto.GitRepoSyncErrorDto;
import plugin.gitrepository.model.GitRepositorySettingModel;
import plugin.gitrepository.model.GitRepositorySyncErrorModel;
import plugin.gitrepository.util.CommonUtils;

public class PluginRepositoryConverter {
	
	public PluginRepositoryConverter() {}
	
	/**
	 * Path and user name are copied only when non-null, so a null in the model leaves the DTO's
	 * own default in place instead of writing null.
	 */
	public static GitRepoSettingDto convertRepoSettingModelToDto(GitRepositorySettingModel repositorySettingModel) {
		
		GitRepoSettingDto gitRepoSettingDto = new GitRepoSettingDto();
		
		gitRepoSettingDto.setRepoId(repositorySettingModel.getRepositoryId());
		gitRepoSettingDto.setProjectId(repositorySettingModel.getProjectId());
		gitRepoSettingDto.setSettingEnableFlag(repositorySettingModel.getRepoSettingEnable());
		
		if (repositorySettingModel.getRepositoryPath() != null) 
			gitRepoSettingDto.setRepositoryPath(repositorySettingModel.getRepositoryPath());
		
		if (repositorySettingModel.getRepoUserName() != null) 
			gitRepoSettingDto.setRepoUserName(repositorySettingModel.getRepoUserName());
		
		// Each credential is decoded only when present and non-empty; null and "" both come out as
		// "", so the returned DTO never holds a null credential.
		if (repositorySettingModel.getRepoPassword() != null && !repositorySettingModel.getRepoPassword().isEmpty()) 
			gitRepoSettingDto.setRepoPassword(CommonUtils.base64Decode(repositorySettingModel.getRepoPassword()));
		else
			gitRepoSettingDto.setRepoPassword("");
		
		if (repositorySettingModel.getRepoPrivateKey() != null && !repositorySettingModel.getRepoPrivateKey().isEmpty()) 
			gitRepoSettingDto.setRepoPrivateKeyString(CommonUtils.base64Decode(repositorySettingModel.getRepoPrivateKey()));
		else
			gitRepoSettingDto.setRepoPrivateKeyString("");
		
		if (repositorySettingModel.getRepoPassPhrase() != null && !repositorySettingModel.getRepoPassPhrase().isEmpty()) 
			gitRepoSettingDto.setRepoPassPhrase(CommonUtils.base64Decode(repositorySettingModel.getRepoPassPhrase()));
		else
			gitRepoSettingDto.setRepoPassPhrase("");
		
		gitRepoSettingDto.setPortNumber(repositorySettingModel.getPortNumber());
		gitRepoSettingDto.setSettingDatetime(repositorySettingModel.getSettingUpdateDate());
		gitRepoSettingDto.setUserId(repositorySettingModel.getUserId());
		
		return gitRepoSettingDto;
	}
	
	/**
	 * Builds a model for saving; the update date is stamped with the current time instead of being
	 * copied from the DTO.
	 */
	public static GitRepositorySettingModel convertRepoSettingDtoToModel(GitRepoSettingDto repositorySettingDto) {
		
		GitRepositorySettingModel repoSettingModel = new GitRepositorySettingModel();
		
		repoSettingModel.setProjectId(repositorySettingDto.getProjectId());
		repoSettingModel.setRepoSettingEnable(repositorySettingDto.getSettingEnableFlag());
		
		// A null path or user name becomes "", so the model never carries null for them; the
		// credentials below follow the same rule after base64 encoding.
		if (repositorySettingDto.getRepositoryPath() != null)
			repoSettingModel.setRepositoryPath(repositorySettingDto.getRepositoryPath());
		else
			repoSettingModel.setRepositoryPath("");
			
		if (repositorySettingDto.getRepoUserName() != null)
			repoSettingModel.setRepoUserName(repositorySettingDto.getRepoUserName());
		else
			repoSettingModel.setRepoUserName("");
		
		if (repositorySettingDto.getRepoPassword() != null && !repositorySettingDto.getRepoPassword().isEmpty())
			repoSettingModel.setRepoPassword(CommonUtils.base64Encode(repositorySettingDto.getRepoPassword()));
		else
			repoSettingModel.setRepoPassword("");
		
		if (repositorySettingDto.getRepoPrivateKeyString() != null && !repositorySettingDto.getRepoPrivateKeyString().isEmpty()) 
			repoSettingModel.setRepoPrivateKey(CommonUtils.base64Encode(repositorySettingDto.getRepoPrivateKeyString()));
		else
			repoSettingModel.setRepoPrivateKey("");
		
		if (repositorySettingDto.getRepoPassPhrase() != null && !repositorySettingDto.getRepoPassPhrase().isEmpty())
			repoSettingModel.setRepoPassPhrase(CommonUtils.base64Encode(repositorySettingDto.getRepoPassPhrase()));
		else
			repoSettingModel.setRepoPassPhrase("");
		
		// A null port stays null, so an unset port is stored as null rather than as zero.
		if (repositorySettingDto.getPortNumber() != null)
			repoSettingModel.setPortNumber(repositorySettingDto.getPortNumber());
		else
			repoSettingModel.setPortNumber(null);
		
		repoSettingModel.setSettingUpdateDate(new Date());
		repoSettingModel.setUserId(repositorySettingDto.getUserId());
		
		return repoSettingModel;
	}
	
	/**
	 * Both language messages are copied, and errorMsg is then chosen by locale: only language "en"
	 * (for example Locale.US) selects the English text, while any other language, such as "ja" or
	 * "fr", selects the Japanese text. The locale must be non-null because getLanguage is called
	 * on it.
	 */
	public static GitRepoSyncErrorDto convertRepoSynchErrorModelToDto(GitRepositorySyncErrorModel gitRepoErrorModel, Locale locale) {
		
		GitRepoSyncErrorDto gitRepoErrorDto = new GitRepoSyncErrorDto();
		
		gitRepoErrorDto.setRepoId(gitRepoErrorModel.getRepoId());
		gitRepoErrorDto.setErrorId(gitRepoErrorModel.getErrorId());
		gitRepoErrorDto.setUpdateDate(gitRepoErrorModel.getErrorUpdateDate());
		gitRepoErrorDto.setErrorMsgEn(gitRepoErrorModel.getErrorMsgEn());
		gitRepoErrorDto.setErrorMsgJa(gitRepoErrorModel.getErrorMsgJa());
		
		if(locale.getLanguage().equals("en"))
			gitRepoErrorDto.setErrorMsg(gitRepoErrorModel.getErrorMsgEn());
		else
			gitRepoErrorDto.setErrorMsg(gitRepoErrorModel.getErrorMsgJa());
		
		return gitRepoErrorDto;
	}
	
	/**
	 * The update date is not copied; insertGitRepositorySyncErros stamps the current time itself
	 * when it writes the row.
	 */
	public static GitRepositorySyncErrorModel convertRepoSynchErrorDtoToModel(GitRepoSyncErrorDto gitRepoErrorDto) {
		
		GitRepositorySyncErrorModel gitRepoErrorModel = new GitRepositorySyncErrorModel();
		
		gitRepoErrorModel.setRepoId(gitRepoErrorDto.getRepoId());
		gitRepoErrorModel.setErrorId(gitRepoErrorDto.getErrorId());
		gitRepoErrorModel.setErrorMsgEn(gitRepoErrorDto.getErrorMsgEn());
		gitRepoErrorModel.setErrorMsgJa(gitRepoErrorDto.getErrorMsgJa());
		
		return gitRepoErrorModel;
	}

}
