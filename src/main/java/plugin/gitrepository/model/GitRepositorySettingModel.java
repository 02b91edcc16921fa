/*
 * Plain mutable bean holding one Git repository's settings row: ids linking it to a project and a
 * user, the remote path, credentials for password or key access, a port, an enable flag and the
 * time of the last settings change. It has only getters and setters, with no validation or
 * defaults, so every field starts null and stays null until set.
 */
package plugin.gitrepository.model;

import java.util.Date;

/**
 * Contains the properties for Git repository settings
 *
 */
public class GitRepositorySettingModel {
	
	/**
	 * Boxed Integer rather than int, so an id that was never assigned reads as null, not 0.
	 */
	Integer repositoryId;
	Integer projectId;
	Integer repoSettingEnable;
	String repositoryPath;
	String repoUserName;
	/**
	 * The password, private key and pass phrase are kept as plain String values exactly as set;
	 * nothing here encodes or clears them.
	 */
	String repoPassword;
	String repoPrivateKey;
	String repoPassPhrase;	
	Integer portNumber;
	/**
	 * The setter stores the Date reference it is given, so later changes to that object show
	 * through this field.
	 */
	Date settingUpdateDate;
	Integer userId;
	
	public Integer getPortNumber() {
		return portNumber;
	}
	public void setPortNumber(Integer portNumber) {
		this.portNumber = portNumber;
	}
	public Integer getRepositoryId() {
		return repositoryId;
	}
	public void setRepositoryId(Integer repositoryId) {
		this.repositoryId = repositoryId;
	}
	public Integer getProjectId() {
		return projectId;
	}
	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}
	public Integer getRepoSettingEnable() {
		return repoSettingEnable;
	}
	public void setRepoSettingEnable(Integer repoSettingEnable) {
		this.repoSettingEnable = repoSettingEnable;
	}
	public String getRepositoryPath() {
		return repositoryPath;
	}
	public void setRepositoryPath(String repositoryPath) {
		this.repositoryPath = repositoryPath;
	}
	public String getRepoUserName() {
		return repoUserName;
	}
	public void setRepoUserName(String repoUserName) {
		this.repoUserName = repoUserName;
	}
	public String getRepoPassword() {
		return repoPassword;
	}
	public void setRepoPassword(String repoPassword) {
		this.repoPassword = repoPassword;
	}
	public String getRepoPrivateKey() {
		return repoPrivateKey;
	}
	public void setRepoPrivateKey(String repoPrivateKey) {
		this.repoPrivateKey = repoPrivateKey;
	}
	public Date getSettingUpdateDate() {
		return settingUpdateDate;
	}
	public void setSettingUpdateDate(Date settingUpdateDate) {
		this.settingUpdateDate = settingUpdateDate;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public String getRepoPassPhrase() {
		return repoPassPhrase;
	}
	public void setRepoPassPhrase(String repoPassPhrase) {
		this.repoPassPhrase = repoPassPhrase;
	}
		
	
}
