package com.google.android.ump;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for UMP's consent information (see UserMessagingPlatform). */
public final class ConsentInformation {
	/** The EEA, the UK and Switzerland. */
	private static final Set<String> REGIONS = new HashSet<>(Arrays.asList(
			"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
			"LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO",
			"GB", "CH"));

	public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

	private final Context context;

	ConsentInformation(Context context) {
		this.context = context;
	}

	/**
	 * Decides from the locale's country alone and never gives UNKNOWN, while UMP's gives UNKNOWN
	 * until requestConsentInfoUpdate has run.
	 */
	public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
		String region = context.getResources().getConfiguration().getLocales().get(0).getCountry();
		return REGIONS.contains(region)
				? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
	}
}
