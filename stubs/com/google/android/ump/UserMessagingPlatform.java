package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the User Messaging Platform, which no registry here serves. Privacy options are
 * required where the region of the context's locale is in the EEA, the UK or Switzerland.
 */
public final class UserMessagingPlatform {
	private UserMessagingPlatform() {
	}

	public static ConsentInformation getConsentInformation(Context context) {
		return new ConsentInformation(context);
	}

	/** The form closes at once: with no error where privacy options are required, else with one. */
	public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
		if (getConsentInformation(activity).getPrivacyOptionsRequirementStatus()
				== ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
			listener.onConsentFormDismissed(null);
		} else {
			listener.onConsentFormDismissed(new FormError("Privacy options form is not required."));
		}
	}
}
