package obvelor.com.mangaauto.ui.main.di.reader

import androidx.lifecycle.MutableLiveData

import app.di.MangaScraper
import app.ui.base.BaseViewModel

import javax.inject.Inject

import obvelor.com.mangaauto.app.AppComponent

/**
 * mangaScraper stays unset until inject is called with an AppComponent.
 */
class PopularInjector : BaseViewModel(), AppComponent.Injectable {

    init {
        // Instances are created but never kept
        MutableLiveData<Any>()
        MutableLiveData<Any>()
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    @Inject
    lateinit var mangaScraper: MangaScraper
}
