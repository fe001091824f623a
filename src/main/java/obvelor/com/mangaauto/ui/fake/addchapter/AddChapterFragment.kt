package obvelor.com.mangaauto.ui.fake.addchapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import com.calvevia.smangapro.R

import app.logging.AppLogger
import app.ui.base.BaseFragment
import app.ui.extensions.setOnClickAction
import app.ui.extensions.showToastResId

import obvelor.com.mangaauto.data.db.entity.FBChapter
import obvelor.com.mangaauto.data.db.entity.FBImage

/**
 * Shows a chapter's stored images and lets the user add cropped images. Pending images are
 * uploaded to Storage one at a time, then saved to the "images" collection one at a time, then the
 * screen closes.
 */
class AddChapterFragment : BaseFragment() {
    /**
     * Must be set through setChapter before onActivityCreated, because setupViews reads
     * chapter.title and chapter.id. A fragment the system recreates reads it back from its arguments.
     */
    private lateinit var chapter: FBChapter
    private var currentUser: FirebaseUser? = null
    private lateinit var mImageCollection: CollectionReference
    private lateinit var imagesRef: StorageReference
    private var showAddButtons = false
    private lateinit var adapterImage: ImageAdapter
    /**
     * Holds loaded and pending images. The same FBImage objects sit in pendingImages, so rewriting
     * fbImage.image after an upload also changes the displayed entry.
     */
    private val displayedImages = ArrayList<FBImage>()
    private val pendingImages: ArrayList<FBImage> = ArrayList()
    /**
     * Both indices start at -1 and are incremented before use, so the first item read is index 0.
     */
    private var imageIndex = -1
    private var saveIndex = -1

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_image, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let { chapter = it.getParcelable("fbChapter")!!; showAddButtons = it.getBoolean("isMyManga") }
        currentUser = FirebaseAuth.getInstance().currentUser
        mImageCollection = FirebaseFirestore.getInstance().collection("images")
        imagesRef = FirebaseStorage.getInstance()
                .reference.child("images")

        setupViews()
    }

    private fun setupViews() {
        (activity as AppCompatActivity).setSupportActionBar((activity as AppCompatActivity).findViewById<Toolbar>(R.id.toolbar))
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)

        (activity as AppCompatActivity).findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { requireActivity().onBackPressed() }
        (activity as AppCompatActivity).findViewById<Toolbar>(R.id.toolbar).title = chapter.title
        (activity as AppCompatActivity).supportActionBar?.setTitle(chapter.title)

        adapterImage = ImageAdapter()
        val rvImage = requireView().findViewById<RecyclerView>(R.id.rv_image)
        rvImage.layoutManager = LinearLayoutManager(requireContext())
        rvImage.adapter = adapterImage

        loadChapterImages()

        // add image buttons
        if (showAddButtons) {
            requireView().findViewById<FloatingActionButton>(R.id.btn_add_image).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btn_right).visibility = View.VISIBLE
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.btn_add_image).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.btn_right).visibility = View.GONE
        }

        requireView().findViewById<FloatingActionButton>(R.id.btn_add_image).setOnClickAction {
            openImageCropper()
        }

        requireView().findViewById<TextView>(R.id.btn_right).setOnClickAction {
            // Goes on after the last uploaded image (a failed upload steps the index back), so no
            // image is sent twice.
            reloadImages()
            uploadNextImage()
        }
    }

    /**
     * Results are appended after whatever displayedImages already holds.
     */
    private fun loadChapterImages() {
        mImageCollection.whereEqualTo("idChapter", chapter.id).get()
                .addOnSuccessListener { documentSnapshots ->
                    documentSnapshots?.forEach {
                        val image = it.toObject(FBImage::class.java)
                        displayedImages.add(image)
                    }
                    adapterImage.setImages(displayedImages)
                }
    }

    private fun openImageCropper() {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle("Manga Cover")
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setCropMenuCropButtonTitle("Done")
                .start(requireContext(), this)
    }

    /**
     * Each finished upload calls this again, so uploads run strictly in sequence. Once the index
     * passes the end, saving starts. With no pending images, this goes straight to saving, which
     * finishes at once.
     */
    private fun uploadNextImage() {
        imageIndex++
        if (imageIndex < pendingImages.size) {
            val fbImage = pendingImages[imageIndex]
            val userId = currentUser?.uid ?: ""
            // For uid "u1" the name is "u1-img-<seconds>-<index>.jpg": the index keeps images
            // uploaded within the same second of Timestamp.now() from replacing each other.
            val imagePath = userId + "-img-" + Timestamp.now().seconds + "-" + imageIndex + ".jpg"
            val imageRef = imagesRef.child(imagePath)

            try {
                val metadata = StorageMetadata.Builder()
                        .setContentType("image/jpg")
                        .build()

                // If the upload or the URL lookup fails, the user is told and the chain stops; the
                // upload button then starts again at this image.
                imageRef.putFile(Uri.parse(fbImage.image), metadata)
                        .continueWithTask(UploadUrlContinuation(imageRef))
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                val downloadUri = task.result
                                AppLogger.debug("Image uri = $downloadUri")
                                // Replaces the local crop URI with the download URL, so the saved
                                // document points at the stored copy.
                                fbImage.image = "$downloadUri"
                                uploadNextImage()
                            } else {
                                imageIndex--
                                if (isAdded) showToastResId(R.string.upload_image_fail)
                            }
                        }
            } catch (ex: Exception) {
                // Only exceptions thrown while starting the upload land here. Later failures
                // arrive through the task.
                imageIndex--
                showToastResId(R.string.upload_image_fail)
            }
        } else {
            // Back on the last image, so images added after a failed save are uploaded next.
            imageIndex--
            saveNextImage()
        }
    }


    /**
     * Saves run in sequence, each success starting the next. A failure is shown and the chain
     * stops there; the upload button then starts again at the failed image.
     */
    private fun saveNextImage() {
        saveIndex++
        if (saveIndex < pendingImages.size) {
            val fbImage = pendingImages[saveIndex]
            mImageCollection.add(fbImage)
                    .addOnSuccessListener { saveNextImage() }
                    .addOnFailureListener(FirestoreAddFailureListener)
                    .addOnFailureListener {
                        saveIndex--
                        if (isAdded) showToastResId(R.string.error_occur)
                    }
        } else {
            finishUploads()
            // The chain goes on after the user leaves the screen: then there is nothing to close.
            if (!isAdded) return
            showToastResId(R.string.success)
            requireActivity().onBackPressed()
        }
    }

    /**
     * Shared by every save. It logs and does nothing else.
     */
    private object FirestoreAddFailureListener : OnFailureListener {
        override fun onFailure(exception: Exception) {
            AppLogger.debug("add to FireStore fail")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                AppLogger.debug("Image uri = ${result.uri}")
                // The image keeps the local crop URI until uploadNextImage replaces it.
                val fbImage = FBImage("", chapter.id, result.uri.toString())
                pendingImages.add(fbImage)
                // Added to both lists, so it shows at once but is only stored after the upload
                // button is pressed.
                displayedImages.add(fbImage)
                adapterImage.setImages(displayedImages)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
                Toast.makeText(requireContext(), "Cropping failed: $error", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setChapter(chapter: FBChapter, showAddButtons: Boolean) {
        this.chapter = chapter
        this.showAddButtons = showAddButtons
        arguments = Bundle().apply { putParcelable("fbChapter", chapter); putBoolean("isMyManga", showAddButtons) }
    }

    /**
     * The next uploadNextImage call increments first, so -1 restarts at the first pending image.
     */
    fun setImageIndex(index: Int) {
        imageIndex = index
    }

    // Shows the list as it stands, the pending images with their local crop URIs, as the upload starts.
    private fun reloadImages() = adapterImage.setImages(displayedImages)

    // Every pending image is stored now: none is left pending, and the next chains start at the first.
    private fun finishUploads() {
        pendingImages.clear()
        imageIndex = -1
        saveIndex = -1
    }

    /**
     * Rethrows an upload failure so the chained task fails instead of asking for the URL of an
     * object that was never stored.
     */
    private class UploadUrlContinuation(private val imageRef: StorageReference) : Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
        override fun then(uploadTask: Task<UploadTask.TaskSnapshot>): Task<Uri> {
            if (!uploadTask.isSuccessful) {
                throw (uploadTask.exception)!!
            }

            // Continue with the task to get the download URL
            return imageRef.downloadUrl
        }
    }
}
