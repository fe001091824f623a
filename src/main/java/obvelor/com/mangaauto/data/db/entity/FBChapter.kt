/*
 * Chapter record with a manga id and a title that can be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor match fields by position, so they must keep
 * the same order.
 */
package obvelor.com.mangaauto.data.db.entity

import android.os.Parcel
import android.os.Parcelable

class FBChapter(
        var id: String = "",
        var idManga: String = "",
        var title: String = ""
): Parcelable {

    /**
     * A null string read from the parcel becomes an empty one, so the properties are never null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(idManga)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FBChapter> {
        override fun createFromParcel(parcel: Parcel): FBChapter {
            return FBChapter(parcel)
        }

        override fun newArray(size: Int): Array<FBChapter?> {
            return arrayOfNulls(size)
        }
    }
}
