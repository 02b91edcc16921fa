package plugin.gitrepository.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import plugin.gitrepository.dao.CreateGitRepoTablesDao;

/**
 * Service class for initial work 
 *
 */

@Service
public class CreateInitialGitTablesServiceImpl implements  CreateInitialGitTablesService {

	@Autowired
	private CreateGitRepoTablesDao createGitRepoTablesDao;
	
	/**
	 * API to create initial tables if they do not exist yet
	 */
	@Override
	@Transactional
	public void createInitTables() {
		
	
		// The check and the creation run in one transaction. Once the check finds the tables, a
		// repeated call skips creation.
		if(!createGitRepoTablesDao.isTableExist())  {	
	   			createGitRepoTablesDao.createInitTables();	   		
		}
	}
}
