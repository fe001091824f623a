/*
 * Looks up the bottom navigation bar by id each time it is read; the result is typed as
 * AHBottomNavigation.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.calvevia.smangapro.R

val Activity.bottom_navigation: AHBottomNavigation get() = findViewById(R.id.bottom_navigation)
