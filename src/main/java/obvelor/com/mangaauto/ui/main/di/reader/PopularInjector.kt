/*
 * A view model whose MangaScraper field is filled when it passes itself to AppComponent through
 * inject.
 */
package obvelor.com.mangaauto.ui.main.di.reader

import app.di.MangaScraper
import app.ui.base.BaseViewModel

import javax.inject.Inject

import obvelor.com.mangaauto.app.AppComponent

class PopularInjector : BaseViewModel(), AppComponent.Injectable {

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    /**
     * Uninitialized until inject runs, so reading it earlier throws.
     */
    @Inject
    lateinit var mangaScraper: MangaScraper
}
