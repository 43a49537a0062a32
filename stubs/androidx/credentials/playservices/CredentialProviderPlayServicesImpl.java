package androidx.credentials.playservices;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

/**
 * Stand-in for the Google sign-in service: a Google account credential provider that Credential
 * Manager finds through the manifest. For Sign in with Google it answers with the device's first
 * Google account, in an unsigned ID token (a JWT with "alg":"none") naming that account and the
 * server client ID; nothing is asked of Google's servers.
 */
public final class CredentialProviderPlayServicesImpl implements CredentialProvider {
	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	/** Credential Manager creates its providers with this constructor. */
	public CredentialProviderPlayServicesImpl(Context context) {
	}

	@Override
	public boolean isAvailableOnDevice() {
		// Always true here, whereas the library's provider first checks that Google Play services
		// is available.
		return true;
	}

	@Override
	public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
			Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
		for (CredentialOption option : request.getCredentialOptions()) {
			// Only GetSignInWithGoogleOption is answered here; other options, including password
			// ones, fall through to NoCredentialException, and the cancellation signal is never
			// consulted.
			if (!(option instanceof GetSignInWithGoogleOption) || accounts.length == 0) continue;
			String idToken;
			try {
				idToken = unsignedJwt(accounts[0].name, ((GetSignInWithGoogleOption) option).getServerClientId());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
					.setId(accounts[0].name).setIdToken(idToken).build();
			executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
			return;
		}
		executor.execute(() -> callback.onError(new NoCredentialException("No Google account on this device.")));
	}

	private static String unsignedJwt(String email, String audience) throws JSONException {
		JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
		JSONObject claims = new JSONObject().put("iss", "https://accounts.google.com")
				.put("aud", audience).put("sub", email).put("email", email);
		return base64Url(header) + "." + base64Url(claims) + ".";
	}

	private static String base64Url(JSONObject json) {
		return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
				Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}

	@Override
	public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
			Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
		// Every create request fails here, whereas the library's provider can save passwords and
		// passkeys.
		executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("Not supported.")));
	}

	@Override
	public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
			Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
		// Reports success at once without clearing anything, since nothing is kept.
		executor.execute(() -> callback.onResult(null));
	}
}
