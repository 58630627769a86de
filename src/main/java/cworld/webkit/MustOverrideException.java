package cworld.webkit;

/**
 * Thrown when a method that the subclass must override is called.
 *
 */
class MustOverrideException extends RuntimeException {
    /**
     * Package-private; thrown from base methods a subclass is required to replace.
     */
    MustOverrideException() {
        super("abstract function called: must be overriden!");
    }
}
