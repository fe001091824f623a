/*
 * Plain record linking an image string to its chapter id.
 */
package obvelor.com.mangaauto.data.db.entity

data class FBImage(
        var id: String = "",
        var idChapter: String = "",
        var image: String = ""
)
