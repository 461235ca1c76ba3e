/*
 * Marker interface with no methods that implementers share as a type.
 */
package telrino.com.telrino.listener;

public interface BaseListener { }
