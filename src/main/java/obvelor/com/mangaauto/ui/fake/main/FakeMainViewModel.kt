/*
 * Reads manga documents from the Firestore "mangas" collection and publishes them for the UI.
 * loadAllMangas fetches the whole collection into allMangas, while loadMyMangas fetches only the
 * documents whose authorId matches the current user into myMangas. Each document becomes an
 * FBManga with its document id copied in. Both loads are asynchronous, so callers observe the
 * LiveData instead of reading a return value. Errors go out through errorMessage, and only
 * loadAllMangas drives the loading stream.
 */
package obvelor.com.mangaauto.ui.fake.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.logging.AppLogger
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import app.ui.base.EventSubject
import obvelor.com.mangaauto.data.db.entity.FBManga

class FakeMainViewModel : ViewModel() {

    private val allMangas = MutableLiveData<List<FBManga>>()
    private val myMangas = MutableLiveData<List<FBManga>>()
    private val loading = EventSubject<Boolean>()
    private val errorMessage = EventSubject<String>()
    private val firestore = FirebaseFirestore.getInstance()
    /**
     * Built once and shared by both queries.
     */
    private val mangaCollection = firestore.collection("mangas")

    fun getAllMangas(): MutableLiveData<List<FBManga>> = allMangas

    fun getMyMangas(): MutableLiveData<List<FBManga>> = myMangas

    fun getErrorMessage() = errorMessage

    fun getLoading() = loading

    fun loadAllMangas() {
        loading.onNext(true)
        mangaCollection.get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Loading is cleared before the null check, so the progress indicator stops
                    // even when no result is posted.
                    loading.onNext(false)
                    val result = task.result
                    if (result != null) {
                        AppLogger.debug("Manga size = ${result.size()}")
                        val mangas = mutableListOf<FBManga>()
                        for (document in result) {
                            AppLogger.debug("${document.id} => ${document.data}")
                            val manga = document.toObject(FBManga::class.java)
                            // The document id is metadata, not a field, so toObject does not fill
                            // it in; FbListFragment later reads it back as the item's time.
                            manga.id = document.id
                            mangas.add(manga)
                        }
                        // postValue hands the list to the main thread, and the whole list replaces
                        // the previous value rather than being appended to it.
                        allMangas.postValue(mangas)
                    }
                } else {
                    AppLogger.debug("Error get document ${task.exception}")
                    loading.onNext(false)
                    errorMessage.onNext("Error get Data from Server - Firebase's Quota exceeded")
                }
            }
    }

    fun loadMyMangas() {
        // With no signed-in user, the query still runs, using an empty authorId instead of
        // failing.
        val userID = FirebaseAuth.getInstance().currentUser?.uid ?: ""
        // Unlike loadAllMangas, this load emits no loading events, so no progress indicator is
        // shown for it.
        mangaCollection.whereEqualTo("authorId", userID).get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val result = task.result
                    if (result != null) {
                        AppLogger.debug("Manga size = ${result.size()}")
                        val mangas = mutableListOf<FBManga>()
                        for (document in result) {
                            AppLogger.debug("${document.id} => ${document.data}")
                            val manga = document.toObject(FBManga::class.java)
                            manga.id = document.id
                            mangas.add(manga)
                        }
                        myMangas.postValue(mangas)
                    }
                } else {
                    // A failure is published as in loadAllMangas, for the home screen's toast.
                    AppLogger.debug("Error get document")
                    errorMessage.onNext("Error get Data from Server - Firebase's Quota exceeded")
                }
            }
    }

}
