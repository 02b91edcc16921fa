/*
 * Spring ResultSetExtractor that maps each stored sync error row, with its English and Japanese
 * messages and update time, into a GitRepositorySyncErrorModel, keeping query order.
 */
package plugin.gitrepository.rowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

import plugin.gitrepository.model.GitRepositorySyncErrorModel;

public class GitRepoSynchErrorExtractor implements ResultSetExtractor<List<GitRepositorySyncErrorModel>> {

    @Override
    public List<GitRepositorySyncErrorModel> extractData(ResultSet rs)
            throws SQLException, DataAccessException {
        List<GitRepositorySyncErrorModel> listGitErrorModel = null;
        // A null result set returns null, while a result set with no rows returns an empty list.
        if(rs != null) {
            listGitErrorModel = new ArrayList<GitRepositorySyncErrorModel>();
            while(rs.next()) {
                GitRepositorySyncErrorModel repoErrorModel = new GitRepositorySyncErrorModel();
                // getInt turns SQL NULL into 0, so a row with no error_id yields errorId 0, not
                // null.
                repoErrorModel.setRepoId(rs.getInt("repo_id"));
                repoErrorModel.setErrorId(rs.getInt("error_id"));
                repoErrorModel.setErrorMsgEn(rs.getString("error_info_en"));
                repoErrorModel.setErrorMsgJa(rs.getString("error_info_ja"));
                // getTimestamp returns a java.sql.Timestamp, a subclass of Date, so it is stored
                // in the Date field unchanged.
                repoErrorModel.setErrorUpdateDate(rs.getTimestamp("update_date"));
                listGitErrorModel.add(repoErrorModel);
            }
         }
        return listGitErrorModel;
    }      	
}
