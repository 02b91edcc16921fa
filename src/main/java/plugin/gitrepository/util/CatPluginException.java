package plugin.gitrepository.util;

/**
 * 
 * @description An error of the Git plugin that carries an error code.
 *
 */
public class CatPluginException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * 1 means that the repository's lock is held elsewhere.
	 */
	private final int errorCode;

	public CatPluginException(int errorCode) {
		super("error code " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

}
