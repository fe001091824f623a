/*
 * Inflates activity_chapter and puts a fresh AddMangaFragment into its content_view container
 * through replaceFragmentInActivity.
 */
package obvelor.com.mangaauto.ui.fake.addmanga;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.extensions.FragmentUtilsKtKt;

import com.calvevia.smangapro.R;

public final class AddMangaActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);

        // savedInstanceState is not checked, so each onCreate places a new fragment, even on
        // recreation.
        AddMangaFragment mangaFragment = new AddMangaFragment();
        FragmentUtilsKtKt.replaceFragmentInActivity(this, mangaFragment, R.id.content_view);
    }
}
