/*
 * Carries one repository sync error: its ids, the update time as both a Date and preformatted
 * text, and the message in a general form and two language-specific forms. Fields are
 * package-private with plain accessors, and nothing here derives formattedUpadteDate from
 * updateDate, so each must be set on its own.
 */
package plugin.gitrepository.dto;

import java.util.Date;

public class GitRepoSyncErrorDto {
    Integer repoId;
    Integer errorId;
    Date updateDate;
    String formattedUpadteDate;
    String errorMsg;
    String errorMsgEn;
    String errorMsgJa;

    public String getFormattedUpadteDate() {
        return formattedUpadteDate;
    }
    public void setFormattedUpadteDate(String formattedUpadteDate) {
        this.formattedUpadteDate = formattedUpadteDate;
    }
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
    public Date getUpdateDate() {
        return updateDate;
    }
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
    public String getErrorMsg() {
        return errorMsg;
    }
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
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
	/**
	 * Prints all seven fields, including both the Date and the formatted text of the update time.
	 */
	@Override
	public String toString() {
		return "RepoSynchErrorDto [repoId=" + repoId + ", errorId=" + errorId + ", updateDate=" + updateDate
				+ ", formattedUpadteDate=" + formattedUpadteDate + ", errorMsg=" + errorMsg + ", errorMsgEn="
				+ errorMsgEn + ", errorMsgJa=" + errorMsgJa + "]";
	}

}
