package obvelor.com.mangaauto.utils.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * A tab's icon: an image view whose drawable takes the tint given in the layout (app:tint).
 */
class TintableImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs)
