package obvelor.com.mangaauto.ui.main.home.popular

import app.di.MangaScraper
import app.ui.base.BaseViewModel
import javax.inject.Inject
import obvelor.com.mangaauto.app.AppComponent

class PopularViewModel : BaseViewModel(), AppComponent.Injectable {

    @Inject
    lateinit var mangaScraper: MangaScraper

    /**
     * Fills this view model's injected fields, including mangaScraper, from the given component.
     */
    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

}
