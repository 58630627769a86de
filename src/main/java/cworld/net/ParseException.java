/*
 * Unchecked exception holding a response string, constructible only within this package.
 */
package cworld.net;

public class ParseException extends RuntimeException {
    public String response;

    ParseException(String response){
        this.response=response;
    }
}
