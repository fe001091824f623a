/*
 * Loads the genre list once from the genreInfo.json asset at construction and keeps it in genres.
 * Each object in the top-level tags array is re-serialized and mapped to an HTGenre with Gson; a
 * missing array leaves the list empty.
 */
package app.genre

import android.content.Context
import app.ui.extensions.readAssetText
import com.google.gson.Gson
import org.json.JSONObject
import obvelor.com.mangaauto.data.db.entity.HTGenre

class GenreStore(context: Context) {

    companion object {
        private var instance: GenreStore? = null

        /**
         * Later calls return the first instance, whatever context they pass.
         */
        fun getInstance(context: Context): GenreStore {
            if (instance == null) {
                instance = GenreStore(context)
            }
            return instance!!
        }
    }

    val genres = mutableListOf<HTGenre>()

    init {
        val gson = Gson()
        val json = readAssetText(context, "genreInfo.json")
        val jsonObject = JSONObject(json)
        val jsonArray = jsonObject.optJSONArray("tags")
        jsonArray?.let {
            (0 until it.length()).forEach { index ->
                val objectString = it.getJSONObject(index).toString()
                val genre = gson.fromJson(objectString, HTGenre::class.java)
                genres.add(genre)
            }
        }
    }
}
