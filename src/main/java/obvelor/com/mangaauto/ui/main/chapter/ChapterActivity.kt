/*
 * Shows the activity_chapter layout and places a ChapterFragment2 in its content_view, handing the
 * launching intent's extras on as the fragment's arguments; with no extras the arguments are null.
 */
package obvelor.com.mangaauto.ui.main.chapter

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.extensions.replaceFragmentInActivity
import com.calvevia.smangapro.R

/**
 * The manga screen. The lists start it with the manga under "manga"; ChapterFragment2 reads it
 * from its arguments and sets this screen's toolbar as its action bar.
 */
class ChapterActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_chapter)

    // A recreated screen keeps the fragment the FragmentManager restores.
    if (savedInstanceState == null) {
      val fragment = ChapterFragment2().apply { arguments = intent.extras }
      replaceFragmentInActivity(fragment, R.id.content_view)
    }
  }
}
