/*
 * Shows FakeHomeFragment in content_view and obtains FakeMainViewModel for this activity. When
 * Config reports ads enabled, it starts AdsManager two seconds later.
 */
package obvelor.com.mangaauto.ui.fake.main;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdsManager;

import app.ui.extensions.FragmentUtilsKtKt;

import com.calvevia.smangapro.R;

import obvelor.com.mangaauto.data.db.entity.Config;

public final class FakeHomeActivity extends AppCompatActivity{

    private void initViewModel() {
        FragmentUtilsKtKt.obtainViewModel(this, FakeMainViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);

        FakeHomeFragment homeFragment = new FakeHomeFragment();
        FragmentUtilsKtKt.replaceFragmentInActivity(this, homeFragment, R.id.content_view);
        initViewModel();

        // The ads flag is read once per onCreate, so a later change takes effect only when the
        // activity is created again.
        if (Config.Companion.getInstance().getIsShowAds()) {
            // The no-argument Handler binds to the thread running onCreate, so after 2000 ms the
            // Runnable runs on that same thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdsManager.AdsManagerFactory.getInstance(getApplicationContext()).initialize(FakeHomeActivity.this);
                }
            }, 2000);
        }

    }
}
