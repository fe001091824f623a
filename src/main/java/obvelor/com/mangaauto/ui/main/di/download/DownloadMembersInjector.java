package obvelor.com.mangaauto.ui.main.di.download;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.dao.ChapterDao;
import obvelor.com.mangaauto.data.db.dao.MangaDao;
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager;

/**
 * Member injector for MangaListViewModel. It fills three fields, each from its own provider.
 */
public final class DownloadMembersInjector implements MembersInjector<MangaListViewModel> {
  private final Provider<MangaDao> dbProvider;

  private final Provider<ChapterDao> mangaDaoProvider;

  private final Provider<DownloadManager> downloadServiceProvider;

  /**
   * Arguments are positional: MangaDao, ChapterDao, then DownloadManager. create passes them on in
   * the same order.
   */
  public DownloadMembersInjector(Provider<MangaDao> dbProvider,
      Provider<ChapterDao> mangaDaoProvider,
      Provider<DownloadManager> downloadServiceProvider) {
    this.dbProvider = dbProvider;
    this.mangaDaoProvider = mangaDaoProvider;
    this.downloadServiceProvider = downloadServiceProvider;
  }

  public static MembersInjector<MangaListViewModel> create(Provider<MangaDao> dbProvider,
      Provider<ChapterDao> mangaDaoProvider,
      Provider<DownloadManager> downloadServiceProvider) {
    return new DownloadMembersInjector(dbProvider, mangaDaoProvider, downloadServiceProvider);
  }

  @Override
  public void injectMembers(MangaListViewModel instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, so each provider's scoping decides whether instances are
    // shared. If one get() throws, the fields after it stay unset.
    instance.mangaRepository = dbProvider.get();
    instance.chapterRepository = mangaDaoProvider.get();
    instance.downloadManager = downloadServiceProvider.get();
  }
}
