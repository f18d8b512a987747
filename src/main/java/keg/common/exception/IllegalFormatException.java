package keg.common.exception;

/**
 * Checked exception holding only a detail message, passed unchanged to Exception.
 */
public class IllegalFormatException extends Exception {
	public IllegalFormatException(String message) {
		super(message);
	}
}
