/*
 * Hosts a MangaListFragment in content_view. The fragment is built from the intent extras
 * "url_rank", "title" and "type", and the toolbar shows that title with a back arrow.
 */
package obvelor.com.mangaauto.ui.list

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.calvevia.smangapro.R
import app.ui.extensions.replaceFragmentInActivity
import com.calvevia.smangapro.R.id as ViewIds

class ListMangaActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_manga)

        // If the intent has no extras, each value falls back to its default: "" for the strings
        // and 0 for the type.
        val urlRank = intent.extras?.getString("url_rank") ?: ""
        val title = intent.extras?.getString("title") ?: ""
        val typeCategory = intent.extras?.getInt("type") ?: 0

        val listMangaFragment: MangaListFragment = MangaListFragment.newInstance(rankUrl = urlRank, title = title, listType = typeCategory)

        val content = findViewById<FrameLayout>(ViewIds.content_view)

        replaceFragmentInActivity(fragment = listMangaFragment, frameId = content.id)

        val toolbar: Toolbar = findViewById(ViewIds.toolbar)
        setSupportActionBar(toolbar)

        val ab = supportActionBar

        // The title and back arrow are set up only when setSupportActionBar has produced an action
        // bar.
        if (ab != null) {
            ab.setTitle(title)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setHomeAsUpIndicator(R.drawable.ic_back)

            // Tapping the navigation icon acts the same as the system back key.
            findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener { onBackPressed() }
        }
    }
}
