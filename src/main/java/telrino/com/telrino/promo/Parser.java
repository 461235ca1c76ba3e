/*
 * Declares one operation that turns a string into a value of type T.
 */
package telrino.com.telrino.promo;

public interface Parser<T> {
  T parse(String data);
}
