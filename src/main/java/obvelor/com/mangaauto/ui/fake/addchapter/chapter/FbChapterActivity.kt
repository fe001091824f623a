/*
 * Shows the chapter screen for one manga: it reads the HTManga passed in the launching intent
 * under "fbManga", gives it to a new FbChapterFragment, and puts that fragment in the content_view
 * container.
 */
package obvelor.com.mangaauto.ui.fake.addchapter.chapter

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.extensions.replaceFragmentInActivity
import com.calvevia.smangapro.R
import obvelor.com.mangaauto.data.db.entity.HTManga

class FbChapterActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_chapter)

    val manga : HTManga = intent.getParcelableExtra("fbManga")

    // setManga is called inside apply, before the fragment is handed to replaceFragmentInActivity.
    val fragment = FbChapterFragment().apply { setManga(manga) }
    replaceFragmentInActivity(fragment, R.id.content_view)
  }
}
