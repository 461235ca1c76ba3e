/*
 * Checked exception for billing errors that carries only a message.
 */
package telrino.com.telrino.billing;

public class BillingException extends Exception
{
	public BillingException(String message) {
		super(message);
	}
}
