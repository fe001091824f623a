/*
 * Holds ranking LiveData, a URL field and a scraper, and takes its dependencies from AppComponent.
 * inject hands this instance to the component, and it must run before mangaScraper is read.
 */
package obvelor.com.mangaauto.ui.main.di.library

import androidx.lifecycle.MutableLiveData
import app.di.MangaScraper
import app.ui.base.BaseViewModel
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.entity.HTManga

class RankingViewModel : BaseViewModel(), AppComponent.Injectable {
  private val rankingLiveData = MutableLiveData<List<HTManga>?>()
  private val urlPresent = MutableLiveData<Boolean>()
  private val errorLiveData = MutableLiveData<Throwable>()
  private var currentUrl = MangaScraper.baseUrl

  lateinit var mangaScraper: MangaScraper

  override fun inject(appComponent: AppComponent) {
    appComponent.inject(this)
  }
}
