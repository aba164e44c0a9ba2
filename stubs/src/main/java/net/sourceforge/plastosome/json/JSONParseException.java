/* Stand-in for the plastosome JSON library's parse error, written from its callers in nuke-common. */
package net.sourceforge.plastosome.json;

public class JSONParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public JSONParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
