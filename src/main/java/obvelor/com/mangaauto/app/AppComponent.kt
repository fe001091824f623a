/*
 * Declares one inject overload per class that takes members from the graph: the caller passes
 * itself and the component fills its fields. The overload is chosen at compile time from the
 * argument's static type, so an object passed as a supertype only reaches the overload for that
 * type. Two classes named MangaListViewModel, in ui.list and in ui.main.di.download, get separate
 * overloads, told apart by their full names.
 */
package obvelor.com.mangaauto.app

/**
 * The app's object graph: one AppDb and its repositories, AppManager, and the members each
 * injected class receives. Built by DaggerAppComponent.
 */
interface AppComponent {

    /**
     * A class that takes its members from the component itself, such as the view models that
     * AppViewModelFactory builds.
     */
    interface Injectable {
        /**
         * Lets code that holds only an Injectable hand it the component without knowing its
         * concrete class.
         */
        fun inject(appComponent: AppComponent)
    }

    fun inject(application: MainApplication)

    fun inject(viewModel: obvelor.com.mangaauto.ui.page.core.PageViewModel)

    fun inject(fragment: obvelor.com.mangaauto.ui.page.PageImageFragment)

    fun inject(fragment: obvelor.com.mangaauto.ui.main.chapter.ChapterFragment2)

    fun inject(viewModel: obvelor.com.mangaauto.ui.main.chapter.ChapterViewModel)

    fun inject(service: obvelor.com.mangaauto.domain.downloader.service.DownloadService)

    fun inject(worker: obvelor.com.mangaauto.domain.worker.LoadChapworker)

    fun inject(fragment: obvelor.com.mangaauto.ui.list.MangaListFragment)

    fun inject(viewModel: obvelor.com.mangaauto.ui.list.MangaListViewModel)

    fun inject(fragment: obvelor.com.mangaauto.ui.fake.main.fblist.FbListFragment)

    fun inject(fragment: obvelor.com.mangaauto.ui.fake.main.mymanga.FakeMyManga)

    fun inject(viewModel: obvelor.com.mangaauto.ui.main.MainViewModel)

    fun inject(viewModel: obvelor.com.mangaauto.ui.main.tabs.HomeTabsInjector)

    fun inject(viewModel: obvelor.com.mangaauto.ui.main.di.library.RankingViewModel)

    fun inject(viewModel: obvelor.com.mangaauto.ui.main.di.reader.PopularInjector)

    fun inject(viewModel: obvelor.com.mangaauto.ui.main.di.detail.GenreListInjector)

    fun inject(viewModel: obvelor.com.mangaauto.ui.main.di.settings.RatingViewModel)

    fun inject(viewModel: obvelor.com.mangaauto.ui.main.home.popular.PopularViewModel)

    /**
     * A different class from ui.list.MangaListViewModel above; the package name decides which
     * overload applies.
     */
    fun inject(viewModel: obvelor.com.mangaauto.ui.main.di.download.MangaListViewModel)
}
