package com.evvinex.caredroid.careapp.model.community

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BasePersister

/**
 * A list of images that can be parcelled, with a Persister for database storage.
 */
class MobileImageList : ArrayList<MobileImage>(), Parcelable {

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<MobileImageList> {

            // A presence marker is read; any marker other than 0 is followed by the contained
            // images, which are restored into the list.
            override fun createFromParcel(source: Parcel?): MobileImageList? = if (source!!.readInt() != 0) MobileImageList().apply { source.readList(this, MobileImage::class.java.classLoader) } else null

            override fun newArray(size: Int): Array<out MobileImageList?> = arrayOfNulls(size)
        }
    }

    object Persister: BasePersister(MobileImageList::class.java)

    override fun describeContents(): Int = 0

    /**
     * Writes the marker 1 followed by the images themselves.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) { dest.writeInt(1); dest.writeList(this) }

}
