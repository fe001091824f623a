/*
 * Hosts an AddChapterFragment in content_view and passes it the FBChapter parcel and the isMyManga
 * flag from the launching intent.
 */
package obvelor.com.mangaauto.ui.fake.addchapter

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.calvevia.smangapro.R

import app.ui.extensions.replaceFragmentInActivity

import obvelor.com.mangaauto.data.db.entity.FBChapter

class AddChapterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapter)
        val chapter: FBChapter = intent.getParcelableExtra("fbChapter")
        // isMyManga falls back to false when the intent lacks it, and setChapter runs before the
        // fragment is attached.
        val isMyManga = intent.getBooleanExtra("isMyManga", false)
        val chapFragment: AddChapterFragment = AddChapterFragment()
        chapFragment.setChapter(chapter, isMyManga)
        replaceFragmentInActivity(chapFragment, R.id.content_view)
    }
}
