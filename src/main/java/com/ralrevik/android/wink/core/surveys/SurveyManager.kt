/*
 * Decides when to open SurveyFragment through GenericFragmentWrapperActivity, passing the survey
 * type or flag name in a Bundle. Hub provisioning and transfer surveys depend only on the
 * signed-in user's settings. Location surveys come from feature flags whose names start with the
 * survey prefix, grouped by location. mShouldServe allows one location survey until reset is
 * called.
 */
package com.ralrevik.android.wink.core.surveys

import android.content.Context
import android.os.Bundle

import com.ralrevik.android.wink.api.Hub
import com.ralrevik.android.wink.api.User
import com.ralrevik.android.wink.api.winkmicroapi.concierge.model.FeatureFlag
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity

object SurveyManager {
	private var mShouldServe = true

	val supportedLocations: List<String>
		get() = SurveyLocation.values().map { it.name.toLowerCase() }

	object Extras {
		const val SURVEY_FLAG = "survey_flag"
		const val HUB_PROV_SURVEY_TYPE = "survey_hub_prov_extra"
		const val HUB_TRANSFER_SURVEY_TYPE = "survey_hub_transfer_extra"
	}

	object SurveyFlagPrefixes {
		const val SURVEY = "survey_"
	}

	fun reset() {
		mShouldServe = true
	}

	fun showHubProvisioningSurveyIfNeeded(context: Context, hub: Hub) {
	    val user = User.retrieveAuthUser() ?: return
	    if (user.displayHubProvSurvey()) {
	        val hubType = if (hub.isWinkHub2()) "wink_hub2" else "wink_hub"
	        val arguments = Bundle().apply { putString(Extras.HUB_PROV_SURVEY_TYPE, hubType) }
	        GenericFragmentWrapperActivity.startWithFragment(context, SurveyFragment::class.java, arguments)
        }
	}

	fun showHubTransferSurveyIfNeeded(context: Context) {
	    val user = User.retrieveAuthUser() ?: return
	    if (user.displayHubTransferSurvey()) {
	        val arguments = Bundle().apply { putString(Extras.HUB_TRANSFER_SURVEY_TYPE, "wink_hub2") }
	        GenericFragmentWrapperActivity.startWithFragment(context, SurveyFragment::class.java, arguments)
        }
	}

	fun showSurveyForLocation(context: Context, location: SurveyLocation): Boolean {
		if (mShouldServe) {
            // When no flag matches, this returns false and leaves mShouldServe set, so a later
            // call can still serve a survey.
            val surveyToShow = getGroupedSurveyFlagsMap()[location]?.firstOrNull() ?: return false
			val arguments = Bundle().apply { putString(Extras.SURVEY_FLAG, surveyToShow.name) }
			GenericFragmentWrapperActivity.startWithFragment(context, SurveyFragment::class.java, arguments)
			mShouldServe = false
			return true
		}
		return false
	}

	fun getGroupedSurveyFlagsMap(): Map<SurveyLocation, List<FeatureFlag>> {
		return FeatureFlag.allFlags.filter { it.isValid && it.name!!.startsWith(SurveyFlagPrefixes.SURVEY) }
			.groupBy { flag ->
				// The first supported location in the flag's metadata decides its group
				val supportedSurveyLocation = flag.metadata?.surveyLocation?.firstOrNull {
					supportedLocations.contains(it)
				}
				// A flag with no metadata or no recognised location falls under UNSUPPORTED; a
				// found name is uppercased back, so lights becomes LIGHTS and valueOf matches.
				val locationName = supportedSurveyLocation?.toUpperCase() ?: SurveyLocation.UNSUPPORTED.name
				SurveyLocation.valueOf(locationName)
			}
	}

	/**
	 * UNSUPPORTED is also in supportedLocations, so a flag's metadata can name it directly.
	 */
	enum class SurveyLocation { APP_OPEN, LIGHTS, LOOKOUT, UNSUPPORTED }
}
