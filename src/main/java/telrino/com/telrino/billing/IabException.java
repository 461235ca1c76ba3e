package telrino.com.telrino.billing;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException holds the in-app billing result which should
 * explain what went wrong.
 */
public class IabException extends Exception {
	IabResult result;

	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	public IabException(IabResult r) {
		this(r, null);
	}

	/**
	 * Every other constructor ends here. The exception message comes from the result, so it
	 * already contains the response description.
	 */
	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		result = r;
	}

	/** Returns the IabResult (and in particular, the response code). */
	public IabResult getResult() {
		return result;
	}
}
