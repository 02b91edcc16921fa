/*
 * Spring ResultSetExtractor that turns each row describing a file changed in a commit into a
 * RepoCommitHistoryFileModel, keeping the query's row order.
 */
package plugin.gitrepository.rowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

import plugin.gitrepository.model.RepoCommitHistoryFileModel;

public class GitRepoCommitHistoryFileExtractor implements ResultSetExtractor<List<RepoCommitHistoryFileModel>> {

    @Override
    public List<RepoCommitHistoryFileModel> extractData(ResultSet rs)
            throws SQLException, DataAccessException {
    	List<RepoCommitHistoryFileModel> listgitHistoryFileModel = null;
        // A null result set gives null; a result set with no rows gives an empty list.
        if(rs != null) {
        	listgitHistoryFileModel = new ArrayList<RepoCommitHistoryFileModel>();
            while(rs.next()) {
            	RepoCommitHistoryFileModel repoCommitFileModel = new RepoCommitHistoryFileModel();
            	// Only these five columns are read; bugId and both file-contents fields stay null
            	// and must be filled elsewhere if a caller needs them.
            	repoCommitFileModel.setRepoRevision(rs.getLong("revision_id"));
            	repoCommitFileModel.setId(rs.getInt("id"));
            	repoCommitFileModel.setFileName(rs.getString("ext_file_name"));
            	// change_type is read with getInt, so a SQL NULL becomes 0 rather than null.
            	repoCommitFileModel.setChangeType(rs.getInt("change_type"));
            	repoCommitFileModel.setLineCountDesc(rs.getString("line_count"));
            	listgitHistoryFileModel.add(repoCommitFileModel);
            }
         }
        return listgitHistoryFileModel;
    }			
}
