/*
 * Fills the dependency fields of an already created ChapterViewModel, as a Dagger MembersInjector.
 * The six providers are captured once, through the constructor or the static create factory. Each
 * injectMembers call asks every provider for a value and writes it into the matching field. The
 * scraper, download manager and app manager go to fields of the same name. The manga, chapter and
 * image DAOs go to the mangaRepository, chapterRepository and imageRepository fields. Injection
 * has to run before the view model reads any of these fields.
 */
package obvelor.com.mangaauto.ui.main.chapter;

import app.di.MangaScraper;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.dao.ChapterDao;
import obvelor.com.mangaauto.data.db.dao.ImageDao;
import obvelor.com.mangaauto.data.db.dao.MangaDao;
import obvelor.com.mangaauto.data.manager.AppManager;
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager;

public final class ChapterMembersInjector implements MembersInjector<ChapterViewModel> {
  private final Provider<MangaScraper> mangaScraperProvider;

  private final Provider<MangaDao> mangaDaoProvider;

  private final Provider<ChapterDao> chapterDaoProvider;

  private final Provider<ImageDao> imageDaoProvider;

  private final Provider<DownloadManager> downloadManagerProvider;

  private final Provider<AppManager> appManagerProvider;

  public ChapterMembersInjector(Provider<MangaScraper> mangaScraperProvider,
      Provider<MangaDao> mangaDaoProvider, Provider<ChapterDao> chapterDaoProvider,
      Provider<ImageDao> imageDaoProvider, Provider<DownloadManager> downloadManagerProvider,
      Provider<AppManager> appManagerProvider) {
    this.mangaScraperProvider = mangaScraperProvider;
    this.mangaDaoProvider = mangaDaoProvider;
    this.chapterDaoProvider = chapterDaoProvider;
    this.imageDaoProvider = imageDaoProvider;
    this.downloadManagerProvider = downloadManagerProvider;
    this.appManagerProvider = appManagerProvider;
  }

  /**
   * Static factory that does the same as the constructor; it keeps no cache, so each call builds a
   * new injector.
   */
  public static MembersInjector<ChapterViewModel> create(Provider<MangaScraper> mangaScraperProvider,
      Provider<MangaDao> mangaDaoProvider, Provider<ChapterDao> chapterDaoProvider,
      Provider<ImageDao> imageDaoProvider, Provider<DownloadManager> downloadManagerProvider,
      Provider<AppManager> appManagerProvider) {
    return new ChapterMembersInjector(mangaScraperProvider, mangaDaoProvider, chapterDaoProvider, imageDaoProvider, downloadManagerProvider, appManagerProvider);
  }

  @Override
  public void injectMembers(ChapterViewModel instance) {
    // A null target fails here, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in this fixed order, so if a get() throws, the earlier fields keep their new
    // values and the later ones stay unassigned.
    instance.mangaScraper = mangaScraperProvider.get();
    instance.mangaRepository = mangaDaoProvider.get();
    instance.chapterRepository = chapterDaoProvider.get();
    instance.imageRepository = imageDaoProvider.get();
    instance.downloadManager = downloadManagerProvider.get();
    instance.appManager = appManagerProvider.get();
  }
}
