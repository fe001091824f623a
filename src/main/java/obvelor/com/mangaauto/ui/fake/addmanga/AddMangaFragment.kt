/*
 * Lets a signed-in user create a manga entry. Tapping the cover opens a crop screen, and a
 * successful crop stores the image URI in cropImageUri. The create button uploads that file to
 * cloud storage, asks for its download URL, and adds a Firestore record with the title,
 * description, author and URL, then leaves the screen. onActivityCreated must run before any
 * click, because it sets the Firebase references that these steps read.
 */
package obvelor.com.mangaauto.ui.fake.addmanga

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import app.ui.base.BaseFragment
import app.logging.AppLogger
import app.ui.extensions.setOnClickAction
import app.ui.extensions.showToastResId
import com.calvevia.smangapro.R.id as ViewIds

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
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

import obvelor.com.mangaauto.data.db.entity.FBManga

class AddMangaFragment : BaseFragment() {

    /**
     * Points at the "covers" folder under the storage root. Each upload gets its own child file in
     * this folder.
     */
    private lateinit var coversRef: StorageReference
    private lateinit var mFirestore: FirebaseFirestore
    private lateinit var mMangaCollection: CollectionReference
    private var currentUser: FirebaseUser? = null
    /**
     * Stays null until a crop succeeds. While it is null, uploadCover does nothing.
     */
    private var cropImageUri: Uri? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_manga, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Read once per view creation, so later sign-in changes are not seen. It is null when no
        // one is signed in.
        currentUser = FirebaseAuth.getInstance().currentUser
        coversRef = FirebaseStorage.getInstance()
            .reference.child("covers")
        mFirestore = FirebaseFirestore.getInstance()
        mMangaCollection = mFirestore.collection("mangas")

        val imgCover = requireView().findViewById<ImageView>(ViewIds.img_manga_cover)
        imgCover.setOnClickAction { startCropImage() }
        val tvCreateManga = requireView().findViewById<TextView>(ViewIds.btn_create_manga)
        // This button starts the upload, not the save. saveManga runs only after both the upload
        // and the URL lookup succeed.
        tvCreateManga.setOnClickAction { uploadCover() }

        val activity = activity as AppCompatActivity
        val toolbar = activity.findViewById<Toolbar>(ViewIds.toolbar)
        activity.setSupportActionBar(toolbar)
        val actionBar = activity.supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        toolbar.setTitle("Add Manga")
    }

    private fun uploadCover() {
        val metadata = StorageMetadata.Builder()
            .setContentType("image/jpg")
            .build()
        val uid = currentUser?.uid ?: ""
        val timestamp = Timestamp.now()
        // For uid "abc" at second 1000, the name is "abc-1000.jpg". Two uploads by the same user
        // within one second get the same name, so the second replaces the first file.
        val coverFileName = uid + "-" + timestamp.seconds + ".jpg"

        var mangaCoverRef: StorageReference? = coversRef.child(coverFileName)

        // Without a cropped image, the click has no effect and shows no message.
        cropImageUri?.let { realImageUri ->
            val uploadTask = mangaCoverRef!!.putFile(realImageUri, metadata)
            // The continuation turns the upload snapshot into a download-URL task, so the listener
            // below sees a failure from either step.
            uploadTask.continueWithTask(CoverUrlContinuation(mangaCoverRef))
                .addOnCompleteListener(object : OnCompleteListener<Uri> {
                    override fun onComplete(task: Task<Uri>) {
                        if (task.isSuccessful) {
                            val downloadUri = task.result
                            AppLogger.debug("downloadUri + $downloadUri")
                            saveManga(downloadUri.toString())
                        } else {
                            AppLogger.debug("downloadUri + failures")
                            // The callback can arrive after the fragment is detached. The isAdded
                            // check keeps the toast from needing a context it no longer has.
                            if (isAdded) showToastResId(R.string.upload_image_fail)
                        }
                    }
                })
        }
    }

    private fun saveManga(coverUrl: String) {
        // The user left the screen while the cover uploaded: its fields are gone with the view.
        if (view == null) return
        val tvMangaTitle = requireView().findViewById<EditText>(ViewIds.tv_manga_title)
        val mangaTitle = tvMangaTitle.text.toString().trim()
        val displayName = currentUser?.displayName ?: ""
        val userId = currentUser?.uid ?: ""
        val description = requireView().findViewById<EditText>(ViewIds.tv_description).text.toString().trim()

        val fbManga = FBManga(
            "",
            mangaTitle,
            displayName,
            userId,
            description,
            coverUrl
        )

        // add lets Firestore create the document ID, which the success listener logs.
        val addTask = mMangaCollection.add(fbManga)

        addTask.addOnSuccessListener { documentReference ->
            AppLogger.debug("MangaId added = ${documentReference.id}")
            // Returning to the previous screen is the only sign of success the user gets.
            activity?.onBackPressed()
        }
        // A failed write is only logged. The user stays on the form, and the uploaded cover
        // remains in storage.
        addTask.addOnFailureListener(FailureLogger)
    }

    private fun startCropImage() {
        // The 2:3 aspect ratio matches the 180x270 requested size. Passing this fragment to start
        // sends the result to onActivityResult below.
        CropImage.activity()
            .setGuidelines(CropImageView.Guidelines.ON)
            .setActivityTitle("Manga Cover")
            .setCropShape(CropImageView.CropShape.RECTANGLE)
            .setCropMenuCropButtonTitle("Done")
            .setAspectRatio(2, 3)
            .setRequestedSize(180, 270, CropImageView.RequestSizeOptions.SAMPLING)
            .start(requireContext(), this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            val uri = cropImageUri
            // It retries only when a URI is already known and the first permission was granted.
            // Otherwise, including an empty grant array, it shows the cancel message.
            if (uri != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropWithUri(uri)
            } else {
                Toast.makeText(requireContext(), "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun startCropWithUri(uri: Uri) {
        // Started from the activity rather than the fragment, so the result goes to the host
        // activity's onActivityResult.
        CropImage.activity(uri).start(requireActivity())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Reads the crop result out of the returned intent. Its uri and error are used
            // according to resultCode.
            val cropImageResult = CropImage.getActivityResult(data)
            // Any other result leaves the previous cover and URI in place.
            if (resultCode == Activity.RESULT_OK) {
                val imgCover = requireView().findViewById<ImageView>(ViewIds.img_manga_cover)
                imgCover.setImageURI(cropImageResult.uri)
                AppLogger.debug("Image uri = ${cropImageResult.uri}")
                // Saving the URI here is what lets the next create click upload this image.
                cropImageUri = cropImageResult.uri
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(requireContext(), "Cropping failed: ${cropImageResult.error}", Toast.LENGTH_LONG).show()
            }
        }
    }

    // Rethrows a failed upload, otherwise asks the uploaded file for its download URL.
    private class CoverUrlContinuation(private var mangaCoverRef: StorageReference?) : Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
        override fun then(task: Task<UploadTask.TaskSnapshot>): Task<Uri> {
            if (!task.isSuccessful) {
                // Throwing here makes the chained task fail, so uploadCover's listener takes its
                // failure branch.
                throw task.exception!!
            }
            // Runs only after a successful upload, so the reference names a file that now exists.
            return mangaCoverRef!!.downloadUrl
        }
    }

    /**
     * A shared stateless listener: it logs a fixed message and ignores the exception's details.
     */
    private object FailureLogger : OnFailureListener {
        override fun onFailure(exception: Exception) {
            AppLogger.debug("Error add manga")
        }
    }
}
