/*
 * Service that moves sync errors between GitRepoSyncErrorDto and the database through
 * GitRepoIntegrationErrorDao, converting with PluginRepositoryConverter in both directions. Reads
 * also add a display string for each error's update time.
 */
package plugin.gitrepository.service;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import plugin.gitrepository.converter.PluginRepositoryConverter;
import plugin.gitrepository.dao.GitRepoIntegrationErrorDao;
import plugin.gitrepository.dto.GitRepoSyncErrorDto;
import plugin.gitrepository.model.GitRepositorySyncErrorModel;

/**
 * Service class for GIT error operations
 *
 */

@Service
public class GitRepoIntegrationErrorServiceImpl implements GitRepoIntegrationErrorService {

	@Autowired
	GitRepoIntegrationErrorDao gitRepoIntegrationErrorDao;
	
	@Override
	@Transactional
	public void insertRepositoryError(GitRepoSyncErrorDto gitRepoSyncErrorDto) {
		// The dto is converted before the insert, so the DAO only ever sees the model. The default
		// transaction propagation makes the insert join a caller's active transaction, as in
		// initCloneGitRepository.
		gitRepoIntegrationErrorDao.insertGitRepositorySyncErros(PluginRepositoryConverter.convertRepoSynchErrorDtoToModel(gitRepoSyncErrorDto));
		
	}
	
	/* (non-Javadoc)
	 * @see plugin.gitrepository.service.GitRepoIntegrationErrorService#getGitRepositoryIntegrationErrors(java.lang.Integer, java.util.Locale)
	 */
	@Override
	@Transactional
	public List<GitRepoSyncErrorDto> getGitRepositoryIntegrationErrors(Integer repositoryId, Locale locale) {
		// The returned list keeps the DAO's order, and an empty DAO list gives an empty result.
		List <GitRepositorySyncErrorModel> listGitErrorModel =  gitRepoIntegrationErrorDao.getGitRepositorySyncErrorDetails(repositoryId);
		List<GitRepoSyncErrorDto>  listGitRepoErrorDto = new ArrayList<GitRepoSyncErrorDto>();
		for(GitRepositorySyncErrorModel gitErrorModel :listGitErrorModel ){
			GitRepoSyncErrorDto gitRepoSyncErrorDto = PluginRepositoryConverter.convertRepoSynchErrorModelToDto(gitErrorModel , locale);
			// A new SimpleDateFormat per row keeps this formatter, which is not thread-safe, local
			// to one call. The pattern gives a four-digit year, month and day separated by
			// slashes, then 24-hour hours and minutes, in the JVM default time zone.
			DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");	
			// The converted dto's update date must be non-null, or format throws.
			gitRepoSyncErrorDto.setFormattedUpadteDate(df.format(gitRepoSyncErrorDto.getUpdateDate()));			
			listGitRepoErrorDto.add(gitRepoSyncErrorDto);
		}
		return listGitRepoErrorDto;
		
	}

}
