/*
 * Fills the downloadManager field of a DownloadService that already exists, using managerProvider.
 * Build it through create, then call injectMembers on the live service.
 */
package obvelor.com.mangaauto.domain.downloader.service;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class DownloadService_MembersInjector implements MembersInjector<DownloadService> {
    private final Provider<DownloadManager> managerProvider;

    public DownloadService_MembersInjector(Provider<DownloadManager> managerProvider) {
        this.managerProvider = managerProvider;
    }

    @Override
    public void injectMembers(DownloadService instance) {
        // A null service throws here before managerProvider is asked for a DownloadManager.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.downloadManager = managerProvider.get();
    }

    public static MembersInjector<DownloadService> create(Provider<DownloadManager> managerProvider) {
        return new DownloadService_MembersInjector(managerProvider);
    }
}
