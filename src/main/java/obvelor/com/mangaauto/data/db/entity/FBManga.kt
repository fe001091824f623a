/*
 * Manga record with author, description and cover fields, made Parcelable so it can be passed
 * between Android components. writeToParcel and CREATOR must keep the same six-field order.
 */
package obvelor.com.mangaauto.data.db.entity

import android.os.Parcel
import android.os.Parcelable

data class FBManga(
        var id: String = "",
        var title: String = "",
        val authorName: String = "",
        val authorId: String = "",
        val description: String = "",
        val urlCover: String = ""
): Parcelable {

    /**
     * The data class does not generate Parcelable support, so this write order is kept by hand and
     * must match createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(authorName)
        parcel.writeString(authorId)
        parcel.writeString(description)
        parcel.writeString(urlCover)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FBManga> {
        override fun createFromParcel(parcel: Parcel): FBManga {
            // Reads the fields back by position in the order writeToParcel wrote them. Each one
            // must have been written non-null, because !! does not accept a null string.
            return FBManga(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<FBManga?> {
            return arrayOfNulls(size)
        }
    }
}
