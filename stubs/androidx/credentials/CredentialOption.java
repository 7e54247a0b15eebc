// Stand-in for Credential Manager's kind of credential asked for (androidx.credentials.CredentialOption).
package androidx.credentials;

public abstract class CredentialOption {
}
