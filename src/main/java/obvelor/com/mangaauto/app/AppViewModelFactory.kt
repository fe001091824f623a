/*
 * Builds ViewModels with their public no-argument constructor, then injects AppComponent into any
 * that implement AppComponent.Injectable.
 */
package obvelor.com.mangaauto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AppViewModelFactory(private val application: MainApplication) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel = super.create(modelClass)
        // Injection happens after construction, so injected fields are still unset while the
        // ViewModel's constructor runs.
        if (viewModel is AppComponent.Injectable) {
            viewModel.inject(application.appComponent)
        }
        return viewModel
    }
}
