package keg.common.exception;

/**
 * Checked exception holding only a detail message, passed unchanged to Exception.
 */
public class UnmatchedChemConteiner extends Exception {
	public UnmatchedChemConteiner(String message) {
		super(message);
	}
}
