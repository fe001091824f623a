/*
 * Gets a MangaScraper through field injection from AppComponent; inject must run before
 * mangaScraper is read, or the lateinit access throws.
 */
package obvelor.com.mangaauto.ui.main.di.detail

import androidx.lifecycle.MutableLiveData
import app.di.MangaScraper
import app.ui.base.BaseViewModel
import javax.inject.Inject
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.entity.HTGenre

class GenreListInjector: BaseViewModel(), AppComponent.Injectable  {

    @Inject
    lateinit var mangaScraper: MangaScraper

    private val genresLiveData = MutableLiveData<List<HTGenre>>()
    private val errorLiveData = MutableLiveData<Throwable?>()


    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }
}
