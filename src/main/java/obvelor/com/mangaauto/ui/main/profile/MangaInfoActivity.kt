/*
 * Shows a static app information screen with a toolbar whose back arrow calls onBackPressed, a
 * fixed version label, and the update text from the Config singleton.
 */
package obvelor.com.mangaauto.ui.main.profile

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.calvevia.smangapro.R.id as ViewIds
import com.calvevia.smangapro.R
import obvelor.com.mangaauto.data.db.entity.Config

class MangaInfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_info)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back)
        }
        findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener { onBackPressed() }
        // The title is set on the toolbar and again on the support action bar that wraps it.
        findViewById<Toolbar>(ViewIds.toolbar).title = getString(R.string.application_information)
        supportActionBar?.run {
            title = getString(R.string.application_information)
        }
        findViewById<TextView>(ViewIds.tv_version).text = "1.0.2"
        // isBlank is true for empty or whitespace-only text, so tv_update keeps its layout text
        // unless NewUpdate has visible characters.
        if (!Config.getInstance().NewUpdate.isBlank()) {
            findViewById<TextView>(ViewIds.tv_update).text = Config.getInstance().NewUpdate
        }
    }
}
