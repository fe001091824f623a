package obvelor.com.mangaauto.data.db.entity

/**
 * A genre of the site: its name, its list url and how many mangas it holds.
 */
data class HTGenre(
        var title: String? = null,
        var url: String? = null,
        var mangaCount: String? = null
)
