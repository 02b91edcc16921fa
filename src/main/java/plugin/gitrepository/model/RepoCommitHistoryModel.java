/*
 * Write-only holder for one commit's row data: repository id, numeric revision, author, date and
 * message, filled through setters, with no getters in this class.
 */
package plugin.gitrepository.model;

import java.util.Date;

/**
 *     Contains the properties for a commit of a repository
 *
 */
public class RepoCommitHistoryModel {

    private Integer repositoryId;

    /**
     * A Long here, while the DTO keeps revision as a String.
     */
    private Long    revision;

    private String  author;

    private Date    date;

    private String  message;

    public void setRepositoryId(Integer repositoryId) {
        this.repositoryId = repositoryId;
    }

    public void setRevision(Long revision) {
        this.revision = revision;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
