// Stand-in for Credential Manager's error (androidx.credentials.exceptions.GetCredentialException).
package androidx.credentials.exceptions;

public class GetCredentialException extends Exception {
    /** type: the kind of error, as Credential Manager names it. */
    public GetCredentialException(String type, String message) {
        super(type + ": " + message);
    }
}
