/*
 * Unchecked exception for the bdd package, built with or without a detail message.
 */
package util.ints.bdd;

public class BddException extends RuntimeException {

    private static final long serialVersionUID = 3761969363112243251L;

    public BddException() {
        super();
    }

    public BddException(String message) {
        super(message);
    }
}
