/*
 * Carries one project's Git repository settings together with its customer, project key and plugin
 * working directory, as plain fields with getters and setters. The fields have no access modifier,
 * so any class in plugin.gitrepository.dto can read or write them directly without the accessors.
 */
package plugin.gitrepository.dto;

import java.util.Date;

public class GitRepoSettingDto {
    Integer repoId;
    Integer projectId;
	String projectkey;
    /**
     * Integer rather than int, so an unset flag is null, not 0.
     */
    Integer settingEnableFlag;

    String repositoryPath;
    String repoUserName;
    String repoPassword;
    /**
     * A name-based property copy to or from GitRepositorySettingModel would not pair this field
     * with that model's repoPrivateKey.
     */
    String repoPrivateKeyString;
    String repoPassPhrase;
    /**
     * Stays null when no port is set, whereas the DAO's row read turns a NULL port into 0.
     */
    Integer portNumber;

    /**
     * Set only through its setter; nothing here fills it with the current time.
     */
    Date settingDatetime;
    Integer userId;
	Integer customerId;
	String customerName;
	String pluginWorkingDirectory;

	public String getPluginWorkingDirectory() {
		return pluginWorkingDirectory;
	}
	public void setPluginWorkingDirectory(String pluginWorkingDirectory) {
		this.pluginWorkingDirectory = pluginWorkingDirectory;
	}
	public Integer getCustomerId() {
		return customerId;
	}
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getProjectkey() {
		return projectkey;
	}
	public void setProjectkey(String projectkey) {
		this.projectkey = projectkey;
	}
    public Integer getPortNumber() {
        return portNumber;
    }
    public void setPortNumber(Integer portNumber) {
        this.portNumber = portNumber;
    }

    public Integer getRepoId() {
        return repoId;
    }
    public void setRepoId(Integer repoId) {
        this.repoId = repoId;
    }
    public Integer getSettingEnableFlag() {
        return settingEnableFlag;
    }
    public void setSettingEnableFlag(Integer settingEnableFlag) {
        this.settingEnableFlag = settingEnableFlag;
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
    public String getRepoPrivateKeyString() {
        return repoPrivateKeyString;
    }
    public void setRepoPrivateKeyString(String repoPrivateKeyString) {
        this.repoPrivateKeyString = repoPrivateKeyString;
    }


    public String getRepoPassPhrase() {
        return repoPassPhrase;
    }
    public void setRepoPassPhrase(String repoPassPhrase) {
        this.repoPassPhrase = repoPassPhrase;
    }

    public Integer getProjectId() {
        return projectId;
    }
    public void setProjectId(Integer projectId) {
        this.projectId = projectId;
    }
    public Date getSettingDatetime() {
        return settingDatetime;
    }
    public void setSettingDatetime(Date settingDatetime) {
        this.settingDatetime = settingDatetime;
    }
    public Integer getUserId() {
        return userId;
    }
    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
