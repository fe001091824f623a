package obvelor.com.mangaauto.ui.page.core;

import app.di.MangaScraper;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.dao.ChapterDao;
import obvelor.com.mangaauto.data.db.dao.ImageDao;
import obvelor.com.mangaauto.data.db.dao.MangaDao;

/**
 * Member injector for PageViewModel. It fills four fields, each from one provider.
 */
public final class PageViewMembersInjector implements MembersInjector<PageViewModel> {
  private final Provider<MangaScraper> imageProvider;

  private final Provider<ChapterDao> downloadProvider;

  private final Provider<ImageDao> mangaProvider;

  private final Provider<MangaDao> settingsProvider;

  /**
   * Arguments are positional: MangaScraper, ChapterDao, ImageDao, then MangaDao. create passes
   * them on in the same order.
   */
  public PageViewMembersInjector(Provider<MangaScraper> imageProvider,
      Provider<ChapterDao> downloadProvider, Provider<ImageDao> mangaProvider,
      Provider<MangaDao> settingsProvider) {
    this.imageProvider = imageProvider;
    this.downloadProvider = downloadProvider;
    this.mangaProvider = mangaProvider;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<PageViewModel> create(Provider<MangaScraper> imageProvider,
      Provider<ChapterDao> downloadProvider, Provider<ImageDao> mangaProvider,
      Provider<MangaDao> settingsProvider) {
      return new PageViewMembersInjector(imageProvider, downloadProvider, mangaProvider, settingsProvider);
  }

  @Override
  public void injectMembers(PageViewModel instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The scraper goes to dbService and the DAOs to their repositories. If a get() throws, the
    // fields after it stay unset.
    instance.dbService = imageProvider.get();
    instance.chapterRepository = downloadProvider.get();
    instance.imageRepository = mangaProvider.get();
    instance.mangaRepository = settingsProvider.get();
  }
}
