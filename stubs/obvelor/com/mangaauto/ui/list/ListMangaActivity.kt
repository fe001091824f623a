package obvelor.com.mangaauto.ui.list
class ListMangaActivity : androidx.appcompat.app.AppCompatActivity()
