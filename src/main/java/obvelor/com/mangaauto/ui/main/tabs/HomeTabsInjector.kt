/*
 * Gets a MangaScraper through AppComponent field injection, which must happen before mangaScraper
 * is read.
 */
package obvelor.com.mangaauto.ui.main.tabs

import app.di.MangaScraper
import app.ui.base.BaseViewModel
import javax.inject.Inject
import obvelor.com.mangaauto.app.AppComponent

class HomeTabsInjector : BaseViewModel(), AppComponent.Injectable  {

    @Inject
    lateinit var mangaScraper: MangaScraper

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }
}
