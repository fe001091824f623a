/*
 * Shows a chapter reader full screen with the navigation bar hidden. It then places a
 * PageImageFragment in content_view and passes it the launching intent's extras as its arguments.
 */
package obvelor.com.mangaauto.ui.page

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.ui.extensions.replaceFragmentInActivity
import com.calvevia.smangapro.R
import kotlinx.android.synthetic.main.activity_chapter.*
import obvelor.com.mangaauto.data.db.entity.HTChap

class PageImageActivity:AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before the setContentView call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if(Build.VERSION.SDK_INT >= 21){
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
        setContentView(R.layout.activity_chapter)

        // The intent must carry an "htchap" extra: the value is declared non-null, so a missing
        // extra fails here.
        val htchap:HTChap = intent.getParcelableExtra("htchap")

        var fragment = PageImageFragment()
        fragment.arguments = intent.extras


        replaceFragmentInActivity(fragment, content_view.id)
    }
}
