/*
 * Finds content_view in the activity each time it is read, with no caching.
 */
package kotlinx.android.synthetic.main.activity_chapter

import android.app.Activity
import android.view.View
import com.calvevia.smangapro.R

val Activity.content_view: View get() = findViewById(R.id.content_view)
