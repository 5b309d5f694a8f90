/*
 * Survey details attached to a feature flag, mapped by Gson from the snake_case JSON keys named in
 * the annotations.
 */
package com.ralrevik.android.wink.api.winkmicroapi.concierge.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class Metadata {
    @SerializedName("survey_location")
    var surveyLocation: Array<String>? = null
        private set

    @SerializedName("survey_prompt")
    var surveyPrompt: String? = null
        private set

    @SerializedName("survey_lower_bound")
    var surveyLowerBound: String? = null
        private set

    @SerializedName("survey_upper_bound")
    var surveyUpperBound: String? = null
        private set

    /**
     * This is the only field here that outside code can set, for example to record a survey
     * answer.
     */
    @SerializedName("survey_result")
    var surveyResult: String? = null
}
