/*
 * Spring ResultSetExtractor that walks the result set once and turns each commit row into a
 * RepoCommitHistoryModel, keeping the order in which the query returned the rows.
 */
package plugin.gitrepository.rowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

import plugin.gitrepository.model.RepoCommitHistoryModel;

public class GitRepoCommitHistoryExtractor implements ResultSetExtractor<List<RepoCommitHistoryModel>> {

    @Override
    public List<RepoCommitHistoryModel> extractData(ResultSet rs)
            throws SQLException, DataAccessException {
    	List<RepoCommitHistoryModel> listgitRepoHistoryModel = null;
        // A null result set yields null rather than an empty list, while a result set with no rows
        // yields an empty list, so callers must handle both.
        if(rs != null) {
        	listgitRepoHistoryModel = new ArrayList<RepoCommitHistoryModel>();
            while(rs.next()) {
            	RepoCommitHistoryModel gitRepoCommitModel = new RepoCommitHistoryModel();
            	// JDBC getInt and getLong return 0 for SQL NULL, so a missing repo_id or
            	// ext_revision arrives as 0, not null.
            	gitRepoCommitModel.setRepositoryId(rs.getInt("repo_id"));
            	gitRepoCommitModel.setRevision(rs.getLong("ext_revision"));
            	gitRepoCommitModel.setAuthor(rs.getString("author"));
				gitRepoCommitModel.setDate(rs.getTimestamp("date"));
				gitRepoCommitModel.setMessage(rs.getString("message"));			
            	

            	listgitRepoHistoryModel.add(gitRepoCommitModel);
            }
         }
        return listgitRepoHistoryModel;
    }		
}
