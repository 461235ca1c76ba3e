/*
 * Pairs a billing response code with a readable message, where code 0 counts as success.
 * BillingHelper's description of the code always becomes part of the message.
 */
package telrino.com.telrino.billing;

public class IabResult {
	String message;
	int response;

	public IabResult(int response, String message) {
		this.response = response;
		// A blank message uses the description alone, so "Setup" with code 7 becomes "Setup
		// (response: <description of 7>)".
		if (message == null || message.trim().length() == 0) {
			this.message = BillingHelper.getResponseDescription(response);
		} else {
			this.message = message + " (response: " + BillingHelper.getResponseDescription(response) + ")";
		}
	}
	public String getMessage() {
		return message;
	}
	public int getResponse() {
		return response;
	}
	public boolean isFailure() {
		return !isSuccess();
	}
	public boolean isSuccess() {
	    return response == 0;
    }
	public String toString() {
		return "IabResult: " + getMessage();
	}
}
