package obvelor.com.mangaauto.domain.downloader.service;

import f.a.a_2;

/**
 * Sets the downloadManager field on a DownloadService that already exists, so that field must be
 * reachable from this package.
 */
public final class DownloadService_MembersInjector implements d.b_2<DownloadService> {
    private final a_2<DownloadManager> managerProvider;

    public DownloadService_MembersInjector(a_2<DownloadManager> managerProvider) {
        this.managerProvider = managerProvider;
    }

    @Override
    public void a(DownloadService instance) {
        // A null target throws before the provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.downloadManager = managerProvider.get();
    }

    public static d.b_2<DownloadService> create(a_2<DownloadManager> managerProvider) {
        return new DownloadService_MembersInjector(managerProvider);
    }
}
