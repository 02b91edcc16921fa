/*
 * Holds one file's change between two commits: its name and paths, the commit ids on both sides,
 * the change type as a number and as display text, line count detail, both versions of the
 * contents, a format flag and a request id. Only accessors and toString are present; no field is
 * checked or derived from another.
 */
package plugin.gitrepository.dto;

public class GitRepoCommitHistoryFileDto {
    /**
     * The field is named Id with a capital I, but the accessors are getId and setId, so bean-style
     * property lookup sees it as "id".
     */
    private Integer Id;
    private String currentCommitId;
    private String previousCommitId;
    private String fileName;

    private String fileFullpath;
    private String path;

    /**
     * changeType and displayChangeType are set separately; nothing here keeps the text in step
     * with the number.
     */
    private Integer changeType;
    private String displayChangeType;

    private Integer bugId;
    private String lineCountDetailed;

    private String oldFileContents;
    private String newFileContents;
    /**
     * A String flag; this class fixes no allowed values for it.
     */
    private String validFileFormatFlg;

    private String requestId;

    public String getFileFullpath() {
        return this.fileFullpath;
    }
    public void setFileFullpath(String fileFullpath) {
        this.fileFullpath = fileFullpath;
    }

    public String getPath() {
        return this.path;
    }
    public void setPath(String path) {
        this.path = path;
    }

    public String getValidFileFormatFlg() {
        return validFileFormatFlg;
    }
    public void setValidFileFormatFlg(String validFileFormatFlg) {
        this.validFileFormatFlg = validFileFormatFlg;
    }

    public String getCurrentCommitId() {
        return currentCommitId;
    }
    public void setCurrentCommitId(String currentCommitId) {
        this.currentCommitId = currentCommitId;
    }
    public String getPreviousCommitId() {
        return previousCommitId;
    }
    public void setPreviousCommitId(String previousCommitId) {
        this.previousCommitId = previousCommitId;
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
    public String getLineCountDetailed() {
        return lineCountDetailed;
    }
    public void setLineCountDetailed(String lineCountDetailed) {
        this.lineCountDetailed = lineCountDetailed;
    }
	public Integer getId() {
		return Id;
	}
	public void setId(Integer id) {
		this.Id = id;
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
	public String getDisplayChangeType() {
		return displayChangeType;
	}
	public void setDisplayChangeType(String displayChangeType) {
		this.displayChangeType = displayChangeType;
	}
	public String getRequestId() {
		return requestId;
	}
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}


	/**
	 * Labels currentCommitId as repositoryRevision and previousCommitId as previousRepoRevision,
	 * leaves out fileFullpath and path, and prints both file contents in full, so the output can
	 * be as long as the two files combined.
	 */
	@Override
	public String toString() {
		return "RepoCommitHistoryFileDto [Id=" + Id + ", repositoryRevision=" + currentCommitId
				+ ", previousRepoRevision=" + previousCommitId + ", fileName=" + fileName + ", changeType=" + changeType
				+ ", displayChangeType=" + displayChangeType + ", bugId=" + bugId + ", lineCountDetailed="
				+ lineCountDetailed + ", oldFileContents=" + oldFileContents + ", newFileContents=" + newFileContents
				+ ", validFileFormatFlg=" + validFileFormatFlg + ", requestId="
				+ requestId + "]";
	}

}
