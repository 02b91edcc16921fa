/*
 * Mutable holder for one commit as the bug tab lists it: revision id, author, date, message,
 * branch names and the changed files with a size label. It only stores what callers set and
 * computes nothing. depth and mergeBranchNm have setters but no getters in this class.
 */
package plugin.gitrepository.dto;

import java.util.Date;
import java.util.List;

/**
 * One commit of the repository as the bug tab shows it.
 */
public class GitRepoCommitHistoryDto {

    /**
     * Kept as text, unlike RepoCommitHistoryModel, which stores revision as a Long.
     */
    private String revision;

    private String author;

    private Date date;

    private String message;

    private Integer depth;

    /**
     * Branch names, each followed by ":".
     */
    private String reachableBranchs;

    /**
     * A list of names, whereas reachableBranchs packs its names into one string.
     */
    private List<String> mergeBranchNm;

    /**
     * One entry per changed path of this commit; null until the list is set.
     */
    private List<GitRepoCommitHistoryFileDto> listRepoCommitFileDto;

    /**
     * A display label that is stored as given; this class does not derive it from the file list.
     */
    private String fileSizeLabel;

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDepth(Integer depth) {
        this.depth = depth;
    }

    public String getReachableBranchs() {
        return reachableBranchs;
    }

    public void setReachableBranchs(String reachableBranchs) {
        this.reachableBranchs = reachableBranchs;
    }

    public void setMergeBranchNm(List<String> mergeBranchNm) {
        this.mergeBranchNm = mergeBranchNm;
    }

    public List<GitRepoCommitHistoryFileDto> getListRepoCommitFileDto() {
        return listRepoCommitFileDto;
    }

    public void setListRepoCommitFileDto(List<GitRepoCommitHistoryFileDto> listRepoCommitFileDto) {
        this.listRepoCommitFileDto = listRepoCommitFileDto;
    }

    public String getFileSizeLabel() {
        return fileSizeLabel;
    }

    public void setFileSizeLabel(String fileSizeLabel) {
        this.fileSizeLabel = fileSizeLabel;
    }
}
