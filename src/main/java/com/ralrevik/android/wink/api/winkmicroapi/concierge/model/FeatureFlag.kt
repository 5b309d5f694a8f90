/*
 * Models one server feature flag and keeps a process-wide list of flags that is mirrored as JSON
 * into user-specific preferences. The companion's init block loads the cached list once, when the
 * companion is first touched. After that, every assignment to allFlags, including the one in
 * removeFlag, writes the whole list back through persist. Validity is handed to the nested
 * Conditions, and callers match flags by name against the string constants.
 */
package com.ralrevik.android.wink.api.winkmicroapi.concierge.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.ralrevik.android.wink.api.CacheableApiElement
import com.ralrevik.android.wink.api.GsonSingle
import com.ralrevik.android.wink.api.WinkAPI

@Keep
class FeatureFlag {
    var global_feature_flag_id: Int? = null
        private set
    @SerializedName("object_id")
    var name: String? = null
        private set
    var object_type: String? = null
        private set
    var created_at: Double? = null
        private set
    var updated_at: Double? = null
        private set
    var conditions: Conditions? = null
    var user_id: String? = null
        private set
    var metadata: Metadata? = null

    val isValid: Boolean
        get() {
            // A flag with no conditions counts as valid.
            return conditions?.isValid ?: true
        }

    companion object {
        const val MULTI_USER_FLAG = "multi_user"
        const val DOORMAN_FLAG = "doorman"
        const val PARTNER_DEMO_FLAG = "partner_demo"
        const val BETA_TESTER_FLAG = "beta_tester"
        const val WINK_PLUS_FLAG = "see_wink_plus"
        const val ASK_FEEDBACK_FLAG = "ask_for_feedback"
        const val WINK_FUSION_FLAG = "wink_fusion"
        const val IFTT_FLAG = "iftt"
        const val PAYWALL_FLAG = "paywall"
        const val SONOS_HOME_SITTER_FLAG = "sonos_home_sitter"
        const val APP_RELAY_INTERCOM = "app_to_relay_intercom"
        const val REFERRAL_FEATURE_FLAG = "referral_program"
        const val LOOKOUT_FLAG = "home_alerts"
        const val LOOKOUT_FEATURE_FLAG = "sensors_bundle"
        const val SURVEY_PREFIX = "survey_"
        const val FAILED_AUTOMATION_FLAG = "robot_email_subscription"
        const val OFFLINE_LIGHTS = "offline_lights"
        const val THREE_COLUMN_LIGHTS_FLAG = "three_column_lights"
        const val ONE_PAGE_PROVISIONING_FLAG = "one_page_provisioning"
        const val ZENDESK_FAQ_FLAG = "zendesk_faq"

        /**
         * Only assigning a new list triggers persist, so changing the list in place is not saved.
         */
        @JvmStatic
        var allFlags : List<FeatureFlag> = arrayListOf()
            set(value) {
                field = value
                persist()
            }

        var FEATURE_FLAG_KEY = "feature_flags"
            private set


        fun persist() {
            val jsonString = GsonSingle.getInstance().toJson(allFlags)
            // If no user-specific prefs are returned, nothing is saved.
            CacheableApiElement.getUserSpecificPrefs(WinkAPI.getContext())?.apply {
                edit().putString(FEATURE_FLAG_KEY, jsonString).apply()
            }
        }

        @JvmStatic
        fun getFlagNameArray() : List<String?> {
            return allFlags.map { featureFlag ->
                featureFlag.name
            }
        }

        @JvmStatic
        fun removeFlag(flag : String) {
            // Drops every flag with that name, duplicates included, then saves through the setter.
            allFlags = allFlags.filter { it.name != flag }.toMutableList()
        }

        init {
            // Loads the cached flags without persisting them again
            CacheableApiElement.getUserSpecificPrefs(WinkAPI.getContext())?.apply {
                // Falls back to an empty JSON array when nothing is cached. The cast works because
                // allFlags and the key are initialized earlier in the companion than this block.
                val jsonString = getString(FEATURE_FLAG_KEY, "[]")
                (allFlags as MutableList<FeatureFlag>).addAll(GsonSingle.getInstance().fromJson(jsonString, Array<FeatureFlag>::class.java))
            }
        }
    }
}
