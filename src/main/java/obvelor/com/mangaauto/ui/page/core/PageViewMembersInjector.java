/*
 * Writes four dependencies into an existing PageViewModel as a Dagger MembersInjector: the
 * MangaScraper and the chapter, image and manga DAOs. The providers are fixed at construction,
 * through the constructor or the static create factory, which keeps no cache and builds a new
 * injector on each call. Every injectMembers call asks each provider again, so the values received
 * depend on how those providers are bound.
 */
package obvelor.com.mangaauto.ui.page.core;

import app.di.MangaScraper;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.dao.ChapterDao;
import obvelor.com.mangaauto.data.db.dao.ImageDao;
import obvelor.com.mangaauto.data.db.dao.MangaDao;

public final class PageViewMembersInjector implements MembersInjector<PageViewModel> {
  private final Provider<MangaScraper> mangaScraperProvider;

  private final Provider<ChapterDao> chapterDaoProvider;

  private final Provider<ImageDao> imageDaoProvider;

  private final Provider<MangaDao> mangaDaoProvider;

  public PageViewMembersInjector(Provider<MangaScraper> mangaScraperProvider,
      Provider<ChapterDao> chapterDaoProvider, Provider<ImageDao> imageDaoProvider,
      Provider<MangaDao> mangaDaoProvider) {
    this.mangaScraperProvider = mangaScraperProvider;
    this.chapterDaoProvider = chapterDaoProvider;
    this.imageDaoProvider = imageDaoProvider;
    this.mangaDaoProvider = mangaDaoProvider;
  }

  /**
   * The parameters come in this order: scraper, then the chapter, image and manga DAOs, the same
   * order the constructor takes.
   */
  public static MembersInjector<PageViewModel> create(Provider<MangaScraper> mangaScraperProvider,
      Provider<ChapterDao> chapterDaoProvider, Provider<ImageDao> imageDaoProvider,
      Provider<MangaDao> mangaDaoProvider) {
      return new PageViewMembersInjector(mangaScraperProvider, chapterDaoProvider, imageDaoProvider, mangaDaoProvider);
  }

  @Override
  public void injectMembers(PageViewModel instance) {
    // Null is rejected before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The scraper goes to mangaScraper and the DAOs to their repositories. If a get() throws, the
    // fields after it stay unset.
    instance.mangaScraper = mangaScraperProvider.get();
    instance.chapterRepository = chapterDaoProvider.get();
    instance.imageRepository = imageDaoProvider.get();
    instance.mangaRepository = mangaDaoProvider.get();
  }
}
