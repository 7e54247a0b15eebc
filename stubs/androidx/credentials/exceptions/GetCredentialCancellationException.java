// Stand-in for Credential Manager's error of a user who backed out
// (androidx.credentials.exceptions.GetCredentialCancellationException).
package androidx.credentials.exceptions;

public class GetCredentialCancellationException extends GetCredentialException {
    public GetCredentialCancellationException(String message) {
        super("android.credentials.GetCredentialException.TYPE_USER_CANCELED", message);
    }
}
