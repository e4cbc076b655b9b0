/*
 * Shows the current body data as text on a Compose screen. It loads the language JSON, reads the
 * shared body data model, builds the display text from it, and draws that text under a localized
 * title.
 */
package com.dornenex.lefuenergy

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.res.stringResource

class BodyDataStateActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        JsonLanguageDefaultValueUtils.initLocalLanguageJson(this)
        val bodyData = DataUtil.bodyDataModel

        // The text is built once here, outside composition, so later changes to the body data
        // model stay hidden until the activity is created again.
        val displayText = buildBodyStateText(bodyData)

        setContent {
            MaterialTheme {
                BodyDataStateScreen(stringResource(R.string.body_data_status), displayText)
            }
        }
    }
}
