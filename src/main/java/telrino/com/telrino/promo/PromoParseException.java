/*
 * Unchecked wrapper that carries a parsing failure as its cause.
 */
package telrino.com.telrino.promo;

public class PromoParseException extends RuntimeException {
  public PromoParseException(Exception e) {
    super(e);
  }
}
