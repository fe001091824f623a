/*
 * Fills three fields of an existing MangaListViewModel as a Dagger MembersInjector: the MangaDao
 * goes to mangaRepository, the ChapterDao to chapterRepository and the DownloadManager to
 * downloadManager. The providers are captured once, through the constructor or the matching static
 * create factory. Each injectMembers call asks every provider again.
 */
package obvelor.com.mangaauto.ui.main.di.download;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.dao.ChapterDao;
import obvelor.com.mangaauto.data.db.dao.MangaDao;
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager;

public final class DownloadMembersInjector implements MembersInjector<MangaListViewModel> {
  private final Provider<MangaDao> mangaDaoProvider;

  private final Provider<ChapterDao> chapterDaoProvider;

  private final Provider<DownloadManager> downloadManagerProvider;

  public DownloadMembersInjector(Provider<MangaDao> mangaDaoProvider,
      Provider<ChapterDao> chapterDaoProvider,
      Provider<DownloadManager> downloadManagerProvider) {
    this.mangaDaoProvider = mangaDaoProvider;
    this.chapterDaoProvider = chapterDaoProvider;
    this.downloadManagerProvider = downloadManagerProvider;
  }

  public static MembersInjector<MangaListViewModel> create(Provider<MangaDao> mangaDaoProvider,
      Provider<ChapterDao> chapterDaoProvider,
      Provider<DownloadManager> downloadManagerProvider) {
    return new DownloadMembersInjector(mangaDaoProvider, chapterDaoProvider, downloadManagerProvider);
  }

  @Override
  public void injectMembers(MangaListViewModel instance) {
    // Null targets are rejected first, so no provider is consulted for them.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignments run in this order, so an exception from a get() leaves the later fields unset
    // and the earlier ones already written.
    instance.mangaRepository = mangaDaoProvider.get();
    instance.chapterRepository = chapterDaoProvider.get();
    instance.downloadManager = downloadManagerProvider.get();
  }
}
