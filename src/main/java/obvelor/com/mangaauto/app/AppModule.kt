/*
 * Holds the Application instance and returns it unchanged on request.
 */
package obvelor.com.mangaauto.app

import android.app.Application

class AppModule(private val application: Application) {

    fun getApplication(): Application {
        return application
    }
}
