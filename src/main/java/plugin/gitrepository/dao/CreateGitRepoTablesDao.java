package plugin.gitrepository.dao;

public interface CreateGitRepoTablesDao {
	
	/**
	 * DESCRIPTION: This method checks whether plugin_git_mst_repository_settings table is exist or not
	 * 
	 * @return	irrespective of table exist, return true else false
	 */
	public boolean isTableExist();
	
	/**
	 * DESCRIPTION: This method creates tables and initial data needed for git integration
	 * 
	 */
	public void createInitTables();

}
