/*
 * Extensions on View rather than on a fragment, so they search under whatever view they are called
 * on, such as one inflated row.
 */
package kotlinx.android.synthetic.main.item_manga_grid.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calvevia.smangapro.R

val View.tv_manga_title: TextView get() = findViewById(R.id.tv_manga_title)
val View.img_cover: ImageView get() = findViewById(R.id.img_cover)
