/*
 * Shared constants for the Git plugin: codes that classify commit file changes and sync errors,
 * repository type ids, enable and disable flags for syncing, file-check status strings, and size
 * and length limits.
 */
package plugin.gitrepository.util;

public interface GitRepositoryPluginConstant
{
    /**
     * Change codes 0 to 2 pair with the display strings New, Update and Delete, set together in
     * CommonUtils.setFileTypeDetails.
     */
    public static final Integer ADD_NEW_FILE = 0;

    public static final Integer UDATE_FILE = 1;

    public static final Integer DELETE_FILE = 2;

    public static final String ADD_NEW_FILE_STRING = "New";

    public static final String UPDATE_FILE_STRING = "Update";

    public static final String DELETE_FILE_STRING = "Delete";

    public static final Integer REPOSITORY_TYPE_FOR_SVN = 1;


    public static final Integer REPOSITORY_TYPE_FOR_GIT = 2;

    /**
     * Distinct error codes 1 to 7 for categorizing sync and connection failures.
     */
    public static final Integer GIT_SYNC_ERROR_CONNECTION_LOST = 1;

    public static final Integer GIT_SYNC_ERROR_AUTHFAIL = 2;

    public static final Integer GIT_SYNC_ERROR_REPOLOCATION = 3;

    public static final Integer GIT_SYNC_ERROR_UNKNOWN = 4;

    public static final Integer GIT_SYNC_NOT_GIT_REPO = 5;

    public static final Integer GIT_SYNC_ERROR_LOCK_ACQ = 6;

    public static final Integer GIT_SYNC_SYSTEM_ERROR = 7;

    public static final String FILE_FORMAT_DIR = "DIR";

    public static final String FILE_FORMAT_VALID = "VALID";

    public static final String FILE_FORMAT_INVALID = "INVALID";

    public static final String FILE_ERROR = "UNKNOWN";

    /**
     * Compared with Integer.equals against the stored and requested enable flags in
     * createGitRepositorySettings.
     */
    public static final Integer SYNC_FLAG_ENABLE = 1;

    public static final Integer SYNC_FLAG_DISABLE = 0;

    public static final String FILE_OVERSIZE = "OVERSIZE";

    /**
     * 1024 * 1024 = 1,048,576 bytes.
     */
    public static final int MAX_FILE_SIZE = 1024 * 1024;

    public static final int COMMIT_MESSAGE_LIMIT = 500;

    public static final String CONFIG_SECTION = "CAT";

    public static final String CONFIG_PARAMETER_NAME = "lastUpadteDate";

    public static final Integer FETCH_OPERATION_INTERVAL_TIME_MIN = 5;

}
