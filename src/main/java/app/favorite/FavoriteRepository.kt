/*
 * Stores the signed-in user's favorite manga in Firestore under user/<uid>/favorite, one document
 * per manga, keyed by the part of its url from the last slash on. addFavorite writes title, url
 * and image url, removeFavorite deletes the same key, and loadFavorites reads them all back as
 * HTManga objects through a callback. Each operation returns early when no user is signed in, and
 * results arrive asynchronously through task listeners.
 */
package app.favorite

import app.logging.AppLogger
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import obvelor.com.mangaauto.data.db.entity.HTManga

class FavoriteRepository {
    val currentUser: FirebaseUser?
        get() {
            val auth = FirebaseAuth.getInstance()
            return auth.currentUser
        }

    fun getUserRef(): DocumentReference {
        return FirebaseFirestore.getInstance().collection("user")
                .document(currentUser?.uid ?: "")
    }

    companion object {
        private var instance: FavoriteRepository? = null

        /**
         * Created lazily and kept; it holds no state, because the user is read fresh on each
         * access.
         */
        fun getInstance(): FavoriteRepository {
            if (instance == null) {
                instance = FavoriteRepository()
            }
            return instance!!
        }
    }

    fun removeFavorite(htManga: HTManga) {
        currentUser ?: return

        var key = htManga.url ?: ""
        if (key.contains("/")) {
            // Keeps the slash, e.g. "a/b/123" becomes "/123"; addFavorite derives the key the same
            // way, so both address one document.
            key = key.substring(key.lastIndexOf("/"), key.length)
        }
        htManga.url?.let { mangaUrl ->
            getUserRef().collection("favorite")
                    .document(key)
                    .delete()
                    .addOnSuccessListener { AppLogger.debug("delete Favorite " + mangaUrl) }
                    .addOnFailureListener { AppLogger.debug("delete favorite failed") }
        }
    }

    fun loadFavorites(onResult: (favorite: List<HTManga>) -> Unit) {
        AppLogger.debug("user Id = " + currentUser?.uid)
        currentUser ?: return
        val favoriteRef = getUserRef().collection("favorite")

        // onResult runs only on success with a non-null result; a failure is only logged.
        favoriteRef.get().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val list = mutableListOf<HTManga>()
                task.result?.let {
                    it.forEach { document ->
                        AppLogger.debug("document : " + document.data)

                        // A missing field yields null in the HTManga.
                        val title = document.data["Title"] as String?
                        val url = document.data["Url"] as String?
                        val imageUrl = document.data["ImageUrl"] as String?
                        val manga = HTManga()
                        manga.title = title
                        manga.url = url
                        manga.imageUrl = imageUrl
                        list.add(manga)
                    }
                    onResult(list)
                }
            } else {
                AppLogger.debug("error getFavorite")
            }
        }
    }

    fun addFavorite(htManga: HTManga) {
        currentUser ?: return

        val favoriteMap = hashMapOf<String, String?>()

        var key = htManga.url ?: ""
        if (key.contains("/")) {
            key = key.substring(key.lastIndexOf("/"), key.length)
        }
        favoriteMap.put("Title", htManga.title)
        favoriteMap.put("Url", htManga.url)
        favoriteMap.put("ImageUrl", htManga.imageUrl)
        // set replaces the document, so adding one url twice leaves a single favorite with the
        // latest values; a null url writes nothing.
        htManga.url?.let { mangaUrl ->
            getUserRef().collection("favorite")
                    .document(key)
                    .set(favoriteMap)
                    .addOnSuccessListener { AppLogger.debug("add Favorite " + mangaUrl) }
                    .addOnFailureListener { AppLogger.debug("add favorite failed") }
        }
    }
}
