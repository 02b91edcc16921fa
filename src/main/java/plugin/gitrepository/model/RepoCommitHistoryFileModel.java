/*
 * Plain bean for one file touched by a commit: revision, file name, change kind, line-count text,
 * and optional old and new file contents for a side-by-side view.
 * GitRepoCommitHistoryFileExtractor fills every field except bugId and the two contents fields,
 * which stay null on the rows it builds.
 */
package plugin.gitrepository.model;

/**
 *     Contains the properties for a file changed in a repository commit
 *
 */
public class RepoCommitHistoryFileModel {
    /**
     * The field name starts with a capital letter, so the setter can assign it without this, since
     * its parameter differs only in case.
     */
    private Integer Id;
    private Long    repoRevision;
    private String  fileName;
    private Integer changeType;
    private Integer bugId;
    /**
     * Holds the line_count column as text, not a number, so any counts inside keep the form they
     * were stored in.
     */
    private String  lineCountDesc;
    private String oldFileContents;
    private String newFileContents;
    
    
    public Long getRepoRevision() {
        return repoRevision;
    }
    public void setRepoRevision(Long repoRevision) {
        this.repoRevision = repoRevision;
    }
    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    public String getOldFileContents() {
        return oldFileContents;
    }
    public void setOldFileContents(String oldFileContents) {
        this.oldFileContents = oldFileContents;
    }
    public String getNewFileContents() {
        return newFileContents;
    }
    public void setNewFileContents(String newFileContents) {
        this.newFileContents = newFileContents;
    }
    
    public String getLineCountDesc() {
        return lineCountDesc;
    }
    public void setLineCountDesc(String lineCountDesc) {
        this.lineCountDesc = lineCountDesc;
    }
    public Integer getId() {
        return Id;
    }
    public void setId(Integer id) {
        Id = id;
    }
    public Integer getChangeType() {
        return changeType;
    }
    public void setChangeType(Integer changeType) {
        this.changeType = changeType;
    }
    public Integer getBugId() {
        return bugId;
    }
    public void setBugId(Integer bugId) {
        this.bugId = bugId;
    }
    
}
