package plugin.gitrepository.service;

/**
 * Interface for initial work 
 */
public interface CreateInitialGitTablesService {
	/**
	 * Creates the plugin tables only when they are not already there.
	 */
	void createInitTables();
}
