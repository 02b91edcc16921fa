/*
 * Plain bean for one stored repository sync error, filled row by row by
 * GitRepoSynchErrorExtractor; the message is held in two languages side by side, English in
 * errorMsgEn and Japanese in errorMsgJa.
 */
package plugin.gitrepository.model;

import java.util.Date;

public class GitRepositorySyncErrorModel {
	
	Integer repoId;
	Integer errorId;
	/**
	 * The extractor sets this from the update_date timestamp column.
	 */
	Date errorUpdateDate;
	String errorMsgEn;
	String errorMsgJa;
	public Integer getRepoId() {
		return repoId;
	}
	public void setRepoId(Integer repoId) {
		this.repoId = repoId;
	}
	public Integer getErrorId() {
		return errorId;
	}
	public void setErrorId(Integer errorId) {
		this.errorId = errorId;
	}
	public Date getErrorUpdateDate() {
		return errorUpdateDate;
	}
	public void setErrorUpdateDate(Date errorUpdateDate) {
		this.errorUpdateDate = errorUpdateDate;
	}
	
	public String getErrorMsgEn() {
		return errorMsgEn;
	}
	public void setErrorMsgEn(String errorMsgEn) {
		this.errorMsgEn = errorMsgEn;
	}
	public String getErrorMsgJa() {
		return errorMsgJa;
	}
	public void setErrorMsgJa(String errorMsgJa) {
		this.errorMsgJa = errorMsgJa;
	}

}
