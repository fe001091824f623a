/*
 * Construction goes through Builder, which requires an AppModule. The constructor then wires each
 * Provider in dependency order, because every factory receives the providers it draws from. Each
 * inject method builds a members injector from the providers its target needs and fills the
 * target's fields within that call; several targets receive nothing. Because the DAOs and
 * AppManager are unscoped, different injected classes are served by separate provider requests,
 * while all of them share the single AppDb held by DoubleCheck.
 */
package obvelor.com.mangaauto.app;

import android.app.Application;

import javax.inject.Provider;

import app.di.AppDatabaseFactory;
import app.di.DownloadServiceFactory;
import app.di.MangaScraper;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import obvelor.com.mangaauto.data.db.AppDb;
import obvelor.com.mangaauto.data.db.dao.AppDbFactory;
import obvelor.com.mangaauto.data.db.dao.AppManagerFactory;
import obvelor.com.mangaauto.data.db.dao.ChapterDao;
import obvelor.com.mangaauto.data.db.dao.ChapterDaoFactory;
import obvelor.com.mangaauto.data.db.dao.DatabaseModule;
import obvelor.com.mangaauto.data.db.dao.ImageDao;
import obvelor.com.mangaauto.data.db.dao.ImageDaoFactory;
import obvelor.com.mangaauto.data.db.dao.MangaDao;
import obvelor.com.mangaauto.data.db.dao.MangaDaoFactory;
import obvelor.com.mangaauto.data.manager.AppManager;
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager;
import obvelor.com.mangaauto.domain.downloader.service.DownloadService;
import obvelor.com.mangaauto.domain.downloader.service.DownloadService_MembersInjector;
import obvelor.com.mangaauto.ui.main.chapter.ChapterFragment2;
import obvelor.com.mangaauto.ui.main.chapter.ChapterMembersInjector;
import obvelor.com.mangaauto.ui.main.chapter.ChapterViewModel;

/**
 * Joins the modules' factories into one graph, as Dagger's generated component would: the AppDb is
 * created once for the whole app, everything else (the DAOs, AppManager, MangaScraper) on each request.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Supplies the Application held by the AppModule; every factory that needs a context draws from
   * it.
   */
  private final Provider<Application> applicationProvider;

  /**
   * The first get() builds the database, and every later get() returns that same object.
   */
  private final Provider<AppDb> appDbProvider;

  /**
   * Unscoped, as are the two DAO providers below: each get() goes back to its factory, which is
   * given the shared AppDb provider.
   */
  private final Provider<MangaDao> mangaDaoProvider;

  private final Provider<ChapterDao> chapterDaoProvider;

  private final Provider<ImageDao> imageDaoProvider;

  private final Provider<AppManager> appManagerProvider;

  /**
   * Built by AppDatabaseFactory from the application alone.
   */
  private final Provider<MangaScraper> mangaScraperProvider;

  /**
   * Its factory receives the scraper and all three DAO providers, so it depends on every provider
   * above it.
   */
  private final Provider<DownloadManager> downloadManagerProvider;

  /**
   * Order matters: a provider field must be assigned before it is passed to a later factory,
   * because a final field read before its assignment is still null.
   */
  private DaggerAppComponent(AppModule appModule) {
    DatabaseModule databaseModule = new DatabaseModule();
    // A method reference, so getApplication runs on each request rather than once here.
    this.applicationProvider = appModule::getApplication;
    // DoubleCheck caches the first result using double-checked locking, so concurrent first calls
    // still produce one AppDb.
    this.appDbProvider = DoubleCheck.provider(AppDbFactory.create(databaseModule, applicationProvider));
    this.mangaDaoProvider = MangaDaoFactory.create(databaseModule, appDbProvider);
    this.chapterDaoProvider = ChapterDaoFactory.create(databaseModule, appDbProvider);
    this.imageDaoProvider = ImageDaoFactory.create(databaseModule, appDbProvider);
    // AppManager draws only on the application, not on the database.
    this.appManagerProvider = AppManagerFactory.create(databaseModule, applicationProvider);
    // app.di.AppModule is a different class from the AppModule the builder takes; it feeds the
    // scraper and download manager factories.
    app.di.AppModule diModule = new app.di.AppModule();
    this.mangaScraperProvider = AppDatabaseFactory.create(diModule, applicationProvider);
    // Built last, because it needs the scraper and all three DAO providers assigned above.
    this.downloadManagerProvider = DownloadServiceFactory.create(diModule, applicationProvider,
        mangaScraperProvider, mangaDaoProvider, chapterDaoProvider, imageDaoProvider);
  }

  /**
   * Use it as builder().appModule(module).build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * MainApplication has no members to fill.
   */
  @Override
  public void inject(MainApplication application) {
  }

  @Override
  public void inject(obvelor.com.mangaauto.ui.page.core.PageViewModel viewModel) {
    // A new members injector is created on every call and draws on the scraper and all three DAO
    // providers.
    obvelor.com.mangaauto.ui.page.core.PageViewMembersInjector
        .create(mangaScraperProvider, chapterDaoProvider, imageDaoProvider, mangaDaoProvider)
        .injectMembers(viewModel);
  }

  // PageImageFragment has no injected members.
  @Override
  public void inject(obvelor.com.mangaauto.ui.page.PageImageFragment fragment) {
  }

  // ChapterFragment2 has no injected members.
  @Override
  public void inject(ChapterFragment2 fragment) {
  }

  @Override
  public void inject(ChapterViewModel viewModel) {
    // Takes the most providers of any target: the scraper, the three DAOs, the download manager
    // and AppManager.
    ChapterMembersInjector.create(mangaScraperProvider, mangaDaoProvider, chapterDaoProvider,
        imageDaoProvider, downloadManagerProvider, appManagerProvider).injectMembers(viewModel);
  }

  @Override
  public void inject(DownloadService service) {
    // The service receives only the download manager.
    DownloadService_MembersInjector.create(downloadManagerProvider).injectMembers(service);
  }

  @Override
  public void inject(obvelor.com.mangaauto.domain.worker.LoadChapworker worker) {
    // The worker gets the manga and chapter DAOs and the scraper, but not the image DAO.
    obvelor.com.mangaauto.domain.worker.LoadChapworker_MembersInjector
        .create(mangaDaoProvider, chapterDaoProvider, mangaScraperProvider)
        .injectMembers(worker);
  }

  /**
   * MangaListFragment has no members to fill.
   */
  @Override
  public void inject(obvelor.com.mangaauto.ui.list.MangaListFragment fragment) {
  }

  @Override
  public void inject(obvelor.com.mangaauto.ui.list.MangaListViewModel viewModel) {
    // Only the scraper is supplied.
    obvelor.com.mangaauto.ui.list.ListFragment_MembersInjector.create(mangaScraperProvider).injectMembers(viewModel);
  }

  /** FbListFragment has no injected members. */
  @Override
  public void inject(obvelor.com.mangaauto.ui.fake.main.fblist.FbListFragment fragment) {
  }

  /** FakeMyManga has no injected members. */
  @Override
  public void inject(obvelor.com.mangaauto.ui.fake.main.mymanga.FakeMyManga fragment) {
  }

  @Override
  public void inject(obvelor.com.mangaauto.ui.main.MainViewModel viewModel) {
    // Gets the scraper, the manga DAO and AppManager.
    obvelor.com.mangaauto.ui.main.MainViewModel_MembersInjector
        .create(mangaScraperProvider, mangaDaoProvider, appManagerProvider).injectMembers(viewModel);
  }

  @Override
  public void inject(obvelor.com.mangaauto.ui.main.tabs.HomeTabsInjector viewModel) {
    // Like the next four scraper-only targets, this differs only in the injector class that fills
    // it.
    obvelor.com.mangaauto.ui.main.tabs.ChapterFragment_MembersInjector.create(mangaScraperProvider).injectMembers(viewModel);
  }

  @Override
  public void inject(obvelor.com.mangaauto.ui.main.di.library.RankingViewModel viewModel) {
    obvelor.com.mangaauto.ui.main.di.library.LibraryMembersInjector.create(mangaScraperProvider).injectMembers(viewModel);
  }

  @Override
  public void inject(obvelor.com.mangaauto.ui.main.di.reader.PopularInjector viewModel) {
    obvelor.com.mangaauto.ui.main.di.reader.ReaderMembersInjector.create(mangaScraperProvider).injectMembers(viewModel);
  }

  @Override
  public void inject(obvelor.com.mangaauto.ui.main.di.detail.GenreListInjector viewModel) {
    obvelor.com.mangaauto.ui.main.di.detail.DetailMembersInjector.create(mangaScraperProvider).injectMembers(viewModel);
  }

  @Override
  public void inject(obvelor.com.mangaauto.ui.main.di.settings.RatingViewModel viewModel) {
    // The only target that receives AppManager alone.
    obvelor.com.mangaauto.ui.main.di.settings.SettingsMembersInjector.create(appManagerProvider).injectMembers(viewModel);
  }

  @Override
  public void inject(obvelor.com.mangaauto.ui.main.home.popular.PopularViewModel viewModel) {
    obvelor.com.mangaauto.ui.main.home.popular.PopularMembersInjector.create(mangaScraperProvider).injectMembers(viewModel);
  }

  @Override
  public void inject(obvelor.com.mangaauto.ui.main.di.download.MangaListViewModel viewModel) {
    // Gets the manga and chapter DAOs and the download manager.
    obvelor.com.mangaauto.ui.main.di.download.DownloadMembersInjector
        .create(mangaDaoProvider, chapterDaoProvider, downloadManagerProvider).injectMembers(viewModel);
  }

  /**
   * Collects the one required module before build() creates the component.
   */
  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // A null module fails here with a NullPointerException rather than later, in build().
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      // Throws IllegalStateException naming AppModule when appModule was never called.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(appModule);
    }
  }
}
