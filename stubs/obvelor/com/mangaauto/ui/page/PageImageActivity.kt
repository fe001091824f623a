package obvelor.com.mangaauto.ui.page
class PageImageActivity : androidx.appcompat.app.AppCompatActivity()
