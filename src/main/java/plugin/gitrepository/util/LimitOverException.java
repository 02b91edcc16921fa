package plugin.gitrepository.util;

/**
 * 
 * @description To define a class which could represent a limit over condition.
 *
 */
public class LimitOverException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * This is unchecked, so throwing methods need not declare it.
	 */
	public LimitOverException() {
		super();
	}

	public LimitOverException(String s) {
		super(s);
	}

}
