/*
 * Drives the uploader screens through Robolectric: sign-in, the home with its two list tabs, add
 * manga, the chapter list, and the chapter images screen. A local user u1 is signed in against the
 * Firestore, Storage and Auth instances reset before each test. Screens are built with activity
 * controllers, and the main looper is idled after each action so that Firestore and Storage
 * callbacks land. The gallery pick and the cropper round trip are played by hand through cropFor.
 * Assertions read back stored documents with docs, the files that stored URLs name, toasts,
 * started intents, and whether owner-only buttons show. NATIVE graphics mode gives real bitmap
 * encoding and decoding, which the crop and size checks need.
 */
package obvelor.com.mangaauto.ui.fake

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calvevia.smangapro.R
import com.firebase.ui.auth.AuthSignInActivity
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageActivity
import obvelor.com.mangaauto.SiteTest
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.FBChapter
import obvelor.com.mangaauto.data.db.entity.FBManga
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.fake.addchapter.AddChapterActivity
import obvelor.com.mangaauto.ui.fake.addchapter.chapter.FbChapterActivity
import obvelor.com.mangaauto.ui.fake.addmanga.AddMangaActivity
import obvelor.com.mangaauto.ui.fake.main.FakeHomeActivity
import obvelor.com.mangaauto.ui.fake.main.FakeHomeFragment
import obvelor.com.mangaauto.ui.fake.main.fblist.FbListFragment
import obvelor.com.mangaauto.ui.fake.main.mymanga.FakeMyManga
import obvelor.com.mangaauto.ui.fake.signIn.SignInFakeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UploaderScreensTest : SiteTest() {
    private val db = FirebaseFirestore.getInstance()

    @Before
    fun signIn() {
        // Storage is reset here because SiteTest resets only Auth and Firestore. u1 is the uid
        // that the owner checks compare with a manga's authorId.
        FirebaseStorage.resetForTest()
        FirebaseAuth.getInstance().signInLocalUser("u1", "One", "one@example.com")
    }

    /**
     * Runs everything already queued on the paused main looper without advancing its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads the task's result at once, without idling, and lists every document in the collection.
     */
    private fun docs(collection: String) = db.collection(collection).get().result!!.toList()

    /** A 300 x 300 PNG in the cache dir, as a picked gallery image. */
    private fun pickedImage(name: String): Uri {
        val file = File(app.cacheDir, "$name.png")
        file.outputStream().use {
            // A solid red 300 by 300 bitmap written as PNG, so the cropper has a real image to
            // decode. The quality argument has no effect for PNG.
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return Uri.fromFile(file)
    }

    /**
     * A depth-first search of the view tree for a Button whose text equals text; it returns the
     * first match, or null when there is none.
     */
    private fun View.withText(text: String): View? = when {
        this is Button && this.text == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /** Runs the cropper the screen started: picks [image], taps Done, hands the result back; the cropped file. */
    private fun cropFor(screen: Activity, image: Uri): File? {
        // The screen's click must have started the cropper for a result. Its request intent is
        // reused both to build the cropper and to deliver the cropper's answer.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, request.intent.component!!.className)
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, request.intent).setup().get()
        // The cropper asks for an image in turn. Answering with image as the result data plays the
        // gallery, and tapping Done makes the cropper set its result.
        val pick = shadowOf(cropper).nextStartedActivityForResult
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))
        cropper.window.decorView.withText("Done")!!.performClick()
        // The cropper's result code and intent go back to the screen under its original request,
        // as Android would deliver them when the cropper finishes.
        shadowOf(screen).receiveResult(request.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        idle()
        // The ?. chain gives null when the result intent has no cropped uri or path; otherwise it
        // returns the cropped file.
        return CropImage.getActivityResult(shadowOf(cropper).resultIntent)?.uri?.path?.let { File(it) }
    }

    /**
     * The stored URLs are file URIs in these tests, so their path names a local file that can be
     * inspected.
     */
    private fun stored(url: String) = File(Uri.parse(url).path!!)

    @Test
    fun aFailedCropIsShownAndCreateWithoutACoverSavesNothing() {
        val screen = Robolectric.buildActivity(AddMangaActivity::class.java).setup().get()
        idle()
        screen.findViewById<View>(R.id.img_manga_cover).performClick()
        // A text file handed to the cropper makes the crop fail, and Create then saves no manga
        // because there is no cover.
        cropFor(screen, Uri.fromFile(File(app.cacheDir, "notes.txt").apply { writeText("not an image") }))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cropping failed"))
        screen.findViewById<View>(R.id.btn_create_manga).performClick()
        idle()
        assertEquals(0, docs("mangas").size)
    }

    /**
     * isMyManga decides whether the owner-only controls show;
     * othersSeeTheImagesWithoutTheAddButtons checks the false case.
     */
    private fun chapterScreen(chapter: FBChapter, mine: Boolean) = Robolectric.buildActivity(AddChapterActivity::class.java,
        Intent(app, AddChapterActivity::class.java).putExtra("fbChapter", chapter).putExtra("isMyManga", mine)).setup().get()
        .also { idle() }

    private fun imageRows(screen: Activity) = screen.findViewById<RecyclerView>(R.id.rv_image).adapter!!.itemCount

    /** A manga of [uid] in "mangas", as the lists hand it to FbChapterActivity. */
    private fun storedManga(uid: String, title: String): HTManga {
        // The document is stored with u1 or u2 as author id. The returned HTManga carries the
        // document id in time, and the author, description and uid in info1 to info3.
        val id = db.collection("mangas").add(FBManga("", title, "Author $uid", uid, "About $title", "file:///cover.jpg")).result!!.id
        return HTManga(0, title, "", "file:///cover.jpg", "").apply { time = id; info1 = "Author $uid"; info2 = "About $title"; info3 = uid }
    }

    private fun chapterList(manga: HTManga) = Robolectric.buildActivity(FbChapterActivity::class.java,
        Intent(app, FbChapterActivity::class.java).putExtra("fbManga", manga)).setup().get().also { idle() }

    /**
     * Each chapter row is a single TextView whose text is the chapter title.
     */
    private fun rowTexts(list: RecyclerView) = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun ownerAddsAChapterThenTwoImagesUploadedOneByOneAndListed() {
        val manga = storedManga("u1", "Night Bus")
        // Only the first chapter belongs to this manga, so the list must show Ch 1 alone.
        db.collection("chapters").add(FBChapter(idManga = manga.time, title = "Ch 1"))
        db.collection("chapters").add(FBChapter(idManga = "other", title = "Elsewhere"))
        val chapters = chapterList(manga)
        assertEquals("About Night Bus", chapters.findViewById<TextView>(R.id.tv_description).text.toString())
        assertEquals(listOf("Ch 1"), rowTexts(chapters.findViewById(R.id.rv_chapter)))

        // Visible because the manga's author uid, u1, is the signed-in user.
        chapters.findViewById<View>(R.id.btn_add_chapter).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        latestDialog().apply { findViewById<EditText>(R.id.edt_chapter_title)!!.setText("Ch 2") }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val stored = docs("chapters").map { it.data }.single { it["title"] == "Ch 2" }
        assertEquals(manga.time, stored["idManga"])
        // Once the chapter is saved, the list opens the images screen for it as its owner.
        val opened = shadowOf(chapters).nextStartedActivity
        assertTrue(opened.getBooleanExtra("isMyManga", false))

        val screen = Robolectric.buildActivity(AddChapterActivity::class.java, opened).setup().get().also { idle() }
        for (name in listOf("page1", "page2")) {
            screen.findViewById<View>(R.id.btn_add_image).performClick()
            cropFor(screen, pickedImage(name))
            Thread.sleep(600) // the add button takes one tap per 500 ms
        }
        assertEquals(2, imageRows(screen))
        // Picked images are held in the list only until btn_right is pressed; nothing is uploaded
        // before that.
        assertEquals(0, docs("images").size)

        screen.findViewById<View>(R.id.btn_right).performClick()
        idle()

        val images = docs("images").map { it.data }
        // The chapter id comes from the extra the chapter list put into the intent it started.
        val chapterId = opened.getParcelableExtra<FBChapter>("fbChapter")!!.id
        assertEquals(listOf(chapterId, chapterId), images.map { it["idChapter"] })
        val files = images.map { stored(it["image"] as String) }
        // Each image is stored under its own file name.
        assertNotEquals(files[0], files[1])
        assertTrue(files.all { it.isFile && it.parentFile!!.name == "images" })
        assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)

        // A new screen for the same chapter reads the two rows back from the images collection.
        assertEquals(2, imageRows(Robolectric.buildActivity(AddChapterActivity::class.java, opened).setup().get().also { idle() }))
    }

    /**
     * Adds one cropped image per name and returns the cropped files in the same order.
     */
    private fun addImages(screen: Activity, vararg names: String) = names.map { name ->
        screen.findViewById<View>(R.id.btn_add_image).performClick()
        cropFor(screen, pickedImage(name))!!.also { Thread.sleep(600) } // one tap per 500 ms
    }

    @Test
    fun aFailedUploadIsShownAndTheNextPressGoesOnFromTheFailedImage() {
        val screen = chapterScreen(FBChapter("c1", "m1", "Ch 1"), true)
        val second = addImages(screen, "page1", "page2")[1]
        // The second cropped file is moved away so its upload fails; it is put back before the
        // retry.
        val away = File(app.cacheDir, "away.jpg").also { second.renameTo(it) }
        screen.findViewById<View>(R.id.btn_right).performClick()
        idle()
        assertEquals(app.getString(R.string.upload_image_fail), ShadowToast.getTextOfLatestToast())
        // No image document is saved while one of the uploads fails, not even the first image's.
        assertEquals(0, docs("images").size)

        away.renameTo(second)
        // Waits past the 500 ms tap limit so the second press counts.
        Thread.sleep(600)
        screen.findViewById<View>(R.id.btn_right).performClick()
        idle()
        // each image was sent once: two stored files, both whole, as the saved images name them
        val files = docs("images").map { stored(it.data["image"] as String) }
        // The storage folder holds exactly the files the documents name, so no image was stored
        // twice.
        assertEquals(files.toSet(), File(app.filesDir, "firebase-storage/images").listFiles()!!.toSet())
        assertTrue(files.size == 2 && files.all { BitmapFactory.decodeFile(it.path) != null })
        assertTrue(screen.isFinishing)
    }

    @Test
    fun leavingWhileTheImagesUploadStillStoresThem() {
        // The controller is kept so the activity can be taken through pause, stop and destroy
        // while the upload is still running.
        val controller = Robolectric.buildActivity(AddChapterActivity::class.java,
            Intent(app, AddChapterActivity::class.java).putExtra("fbChapter", FBChapter("c1", "m1", "Ch 1")).putExtra("isMyManga", true)).setup()
        idle()
        addImages(controller.get(), "page1")
        controller.get().findViewById<View>(R.id.btn_right).performClick()
        controller.pause().stop().destroy()
        idle()
        // The image document is saved even though the screen was destroyed before the looper ran.
        assertEquals(listOf("c1"), docs("images").map { it.data["idChapter"] })
    }

    @Test
    fun leavingWhileAChapterIsAddedStillStoresIt() {
        val controller = Robolectric.buildActivity(FbChapterActivity::class.java,
            Intent(app, FbChapterActivity::class.java).putExtra("fbManga", storedManga("u1", "Night Bus"))).setup()
        idle()
        controller.get().findViewById<View>(R.id.btn_add_chapter).performClick()
        latestDialog().apply { findViewById<EditText>(R.id.edt_chapter_title)!!.setText("Ch 2") }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        controller.pause().stop().destroy()
        idle()
        // The chapter entered in the dialog is stored although its screen was destroyed first.
        assertEquals(listOf("Ch 2"), docs("chapters").map { it.data["title"] })
    }

    @Test
    fun leavingWhileTheCoverUploadsClosesQuietly() {
        val controller = Robolectric.buildActivity(AddMangaActivity::class.java).setup()
        idle()
        controller.get().findViewById<View>(R.id.img_manga_cover).performClick()
        cropFor(controller.get(), pickedImage("cover"))
        controller.get().findViewById<View>(R.id.btn_create_manga).performClick()
        controller.get().onBackPressed()
        // This test has no assertion: it passes when going back and destroying the screen during
        // the cover upload throws nothing.
        controller.pause().stop().destroy()
        idle()
    }

    @Test
    fun bothChapterScreensOutliveARotation() {
        val manga = storedManga("u1", "Night Bus")
        val chapters = Robolectric.buildActivity(FbChapterActivity::class.java,
            Intent(app, FbChapterActivity::class.java).putExtra("fbManga", manga)).setup().recreate().get().also { idle() }
        assertEquals("About Night Bus", chapters.findViewById<TextView>(R.id.tv_description).text.toString())

        // Added straight to Firestore, so the images screen has one row to show after it is
        // recreated.
        db.collection("images").add(mapOf("idChapter" to "c1", "image" to "file:///none.jpg"))
        val images = Robolectric.buildActivity(AddChapterActivity::class.java,
            Intent(app, AddChapterActivity::class.java).putExtra("fbChapter", FBChapter("c1", "m1", "Ch 1")).putExtra("isMyManga", true))
            .setup().recreate().get().also { idle() }
        assertEquals(1, imageRows(images))
        assertEquals(View.VISIBLE, images.findViewById<View>(R.id.btn_add_image).visibility)
    }

    @Test
    fun anyoneCanReportAManga() {
        val chapters = chapterList(storedManga("u2", "Sky Line"))
        // The report item is offered even though the manga belongs to u2, not to the signed-in
        // user.
        shadowOf(chapters).clickMenuItem(R.id.report_manga)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Sky Line", docs("reports").single().data["title"])
        assertEquals(app.getString(R.string.report_confirm), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun othersCannotAddChaptersAndOpenChaptersReadOnly() {
        val manga = storedManga("u2", "Sky Line")
        db.collection("chapters").add(FBChapter(idManga = manga.time, title = "Ch 1"))
        val chapters = chapterList(manga)
        assertEquals(View.GONE, chapters.findViewById<View>(R.id.btn_add_chapter).visibility)
        chapters.findViewById<RecyclerView>(R.id.rv_chapter).getChildAt(0).performClick()
        // The default is true, so reading false proves the extra was set to false.
        assertEquals(false, shadowOf(chapters).nextStartedActivity.getBooleanExtra("isMyManga", true))
    }

    @Test
    fun othersSeeTheImagesWithoutTheAddButtons() {
        db.collection("images").add(mapOf("idChapter" to "c1", "image" to "file:///none.jpg"))
        db.collection("images").add(mapOf("idChapter" to "c2", "image" to "file:///other.jpg"))
        val screen = chapterScreen(FBChapter("c1", "m1", "Ch 1"), false)
        assertEquals(1, imageRows(screen))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btn_add_image).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btn_right).visibility)
    }

    /** The titles a tab lists, read by opening each row as a user would (each opens FbChapterActivity). */
    private fun listedTitles(home: FakeHomeActivity, tab: Int): List<String> {
        // Only the rows the RecyclerView has laid out are children, and each click opens one
        // FbChapterActivity.
        val list = tab(home, tab).findViewById<RecyclerView>(R.id.rv_data)
        return (0 until list.childCount).map {
            list.getChildAt(it).performClick()
            val opened = shadowOf(home).nextStartedActivity
            assertEquals(FbChapterActivity::class.java.name, opened.component!!.className)
            // Sorted so the comparison does not depend on the order the list shows its rows.
            opened.getParcelableExtra<HTManga>("fbManga")!!.title
        }.sorted()
    }

    /** The view of tab 0 (all mangas) or 1 (my mangas). */
    private fun tab(home: FakeHomeActivity, tab: Int) = home.supportFragmentManager.fragments.filterIsInstance<FakeHomeFragment>()
        .single().childFragmentManager.fragments.filter { it is FbListFragment || it is FakeMyManga }[tab].requireView()

    private fun home() = Robolectric.buildActivity(FakeHomeActivity::class.java).setup().get().also { idle() }

    @Test
    fun onAFreshInstallItsLauncherEntrySignsInThroughTheStandInAndOpensTheHome() {
        FirebaseAuth.getInstance().signOut()
        // no config loaded or stored: the main app never ran
        Config::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The app's launcher intent, pointed explicitly at SignInFakeActivity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.setClassName(app, SignInFakeActivity::class.java.name)
        val signIn = Robolectric.buildActivity(SignInFakeActivity::class.java, launch).setup().get()
        assertEquals(app.getString(R.string.sign_in), signIn.findViewById<TextView>(R.id.tv_user_name).text.toString())
        signIn.findViewById<ImageView>(R.id.avatar).apply { assertNotNull(drawable) }.performClick()
        val request = shadowOf(signIn).nextStartedActivityForResult
        val auth = Robolectric.buildActivity(AuthSignInActivity::class.java, request.intent).setup().get()
        // button1 is the dialog's positive button; pressing it signs in the user whose uid is
        // LOCAL_UID.
        auth.findViewById<View>(android.R.id.button1).performClick()
        shadowOf(signIn).receiveResult(request.intent, shadowOf(auth).resultCode, shadowOf(auth).resultIntent)

        assertEquals(AuthSignInActivity.LOCAL_UID, FirebaseAuth.getInstance().currentUser!!.uid)
        val opened = shadowOf(signIn).nextStartedActivity
        assertEquals(FakeHomeActivity::class.java.name, opened.component!!.className)
        assertTrue(signIn.isFinishing)
        val home = Robolectric.buildActivity(FakeHomeActivity::class.java, opened).setup().get().also { idle() }
        assertEquals(2, home.findViewById<TabLayout>(R.id.tab_fake_home).tabCount)
        // The newly signed-in user has no mangas, so the "my mangas" tab lists nothing.
        assertEquals(emptyList<String>(), listedTitles(home, 1))
    }

    @Test
    fun aCancelledSignInShowsTheFailureAndASignedInUserGoesStraightHome() {
        FirebaseAuth.getInstance().signOut()
        val signIn = Robolectric.buildActivity(SignInFakeActivity::class.java).setup().get()
        signIn.findViewById<View>(R.id.avatar).performClick()
        // A cancelled sign-in with no result data must show the failure toast and leave the screen
        // open.
        shadowOf(signIn).receiveResult(shadowOf(signIn).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(app.getString(R.string.sign_in_fail), ShadowToast.getTextOfLatestToast())
        assertFalse(signIn.isFinishing)

        FirebaseAuth.getInstance().signInLocalUser("u1", "One", "one@example.com")
        // With a user already signed in, the screen forwards to the home and finishes as soon as
        // it is created.
        val again = Robolectric.buildActivity(SignInFakeActivity::class.java).setup().get()
        assertEquals(FakeHomeActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun anAddedMangaShowsInBothTabsAndAnotherUsersOnlyInAll() {
        // Another user's manga is stored before the home is built, so only the "all mangas" tab
        // should list it.
        storedManga("u2", "Sky Line")
        val first = home()
        assertEquals(listOf("Sky Line"), listedTitles(first, 0))
        assertEquals(emptyList<String>(), listedTitles(first, 1))

        tab(first, 1).findViewById<View>(R.id.add_manga).performClick()
        val adding = Robolectric.buildActivity(AddMangaActivity::class.java, shadowOf(first).nextStartedActivity).setup().get()
        idle()
        adding.findViewById<EditText>(R.id.tv_manga_title).setText("Night Bus")
        adding.findViewById<EditText>(R.id.tv_description).setText("A late ride.")
        adding.findViewById<View>(R.id.img_manga_cover).performClick()
        cropFor(adding, pickedImage("cover"))
        adding.findViewById<View>(R.id.btn_create_manga).performClick()
        idle()

        val manga = docs("mangas").map { it.data }.single { it["title"] == "Night Bus" }
        assertEquals(listOf("One", "u1", "A late ride."), listOf(manga["authorName"], manga["authorId"], manga["description"]))
        val cover = stored(manga["urlCover"] as String)
        // The cover is stored under covers, with a name that starts with the owner's uid.
        assertTrue(cover.path, cover.parentFile!!.name == "covers" && cover.name.startsWith("u1-"))
        val size = BitmapFactory.decodeFile(cover.path)
        assertEquals(180 to 270, size.width to size.height) // the 2:3 crop at the requested size
        assertTrue(adding.isFinishing)

        val again = home()
        // A new home reads the added manga back, listing it alongside u2's manga in the first tab
        // and alone in the second.
        assertEquals(listOf("Night Bus", "Sky Line"), listedTitles(again, 0))
        assertEquals(listOf("Night Bus"), listedTitles(again, 1))
    }
}
