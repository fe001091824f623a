/*
 * Checks FavoriteRepository with the FirebaseAuth and Firestore instances that each test resets. A
 * signed-in user's favourites are stored as documents named by the manga slug under
 * user/<uid>/favorite, read back as HTManga with title, url and image url, and removed again.
 * While signed out, add, load and remove change nothing.
 */
package app.favorite

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import obvelor.com.mangaauto.data.db.entity.HTManga
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FavoriteRepositoryTest {
    /**
     * The repository is a shared singleton, so the reset below, not a new repository, is what
     * keeps the tests apart.
     */
    private val repository = FavoriteRepository.getInstance()

    @Before
    fun reset() {
        FirebaseAuth.resetForTest()
        FirebaseFirestore.resetForTest()
    }

    /**
     * The slug ends the url, and the stored document ids match it.
     */
    private fun manga(slug: String) = HTManga(0, "Title $slug", "http://site/manga/$slug", "http://site/img/$slug.png", "")

    /**
     * The callback may come through the main looper, so the looper is idled before reading; null
     * means no list was delivered.
     */
    private fun loadFavorites(): List<HTManga>? {
        var result: List<HTManga>? = null
        repository.loadFavorites { result = it }
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    @Test
    fun signedInFavouritesAreAddedReadBackAndRemoved() {
        FirebaseAuth.getInstance().signInLocalUser("u1", "One", "one@example.com")
        repository.addFavorite(manga("iron-lantern"))
        repository.addFavorite(manga("sky-harbor"))

        // The task's result is read at once, with no wait.
        val stored = FirebaseFirestore.getInstance().collection("user/u1/favorite").get().result!!
        assertEquals(listOf("iron-lantern", "sky-harbor"), stored.map { it.id })
        val favourites = loadFavorites()!!
        assertEquals(listOf("Title iron-lantern", "Title sky-harbor"), favourites.map { it.title })
        assertEquals("http://site/manga/sky-harbor", favourites[1].url)
        assertEquals("http://site/img/sky-harbor.png", favourites[1].imageUrl)

        repository.removeFavorite(manga("iron-lantern"))
        // Removing an equal HTManga deletes that document and leaves the other.
        assertEquals(listOf("http://site/manga/sky-harbor"), loadFavorites()!!.map { it.url })
    }

    @Test
    fun signedOutNothingIsStoredOrRead() {
        repository.addFavorite(manga("iron-lantern"))
        // Signed out, the result stays null: no list is handed over.
        assertNull(loadFavorites())

        FirebaseAuth.getInstance().signInLocalUser("u1", "One", "one@example.com")
        // The add made while signed out wrote nothing to the user's collection.
        assertEquals(0, FirebaseFirestore.getInstance().collection("user/u1/favorite").get().result!!.size())
        repository.addFavorite(manga("iron-lantern"))
        FirebaseAuth.getInstance().signOut()
        repository.removeFavorite(manga("iron-lantern"))
        // The remove made while signed out left the document written while signed in.
        assertEquals(1, FirebaseFirestore.getInstance().collection("user/u1/favorite").get().result!!.size())
    }
}
