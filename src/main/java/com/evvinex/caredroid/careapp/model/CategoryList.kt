/*
 * Holds a list of Category objects and moves it as JSON text in two ways: into a single
 * LONG_STRING database column through the nested ORMLite Persister, and across Android parcels
 * through writeToParcel and CREATOR. Both paths encode and decode with the converter returned by
 * GsonFactory.getCacheFactory(), using CategoryList as the target type. The element-level
 * overrides add no behaviour of their own and hand straight to ArrayList.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.j256.ormlite.field.FieldType
import com.j256.ormlite.field.SqlType
import com.j256.ormlite.field.types.BaseDataType
import com.j256.ormlite.support.DatabaseResults

public class CategoryList : ArrayList<Category>(), Parcelable {

    /**
     * Maps a CategoryList field to a long text column. Every write path goes through serialize and
     * every read path goes through deserialize, so the column always holds JSON.
     */
    public class Persister : BaseDataType(SqlType.LONG_STRING, arrayOf<Class<*>>(CategoryList::class.java)) {

        private fun serialize(categoryList: Any): String {
            return GsonFactory.getCacheFactory().toJson(categoryList, CategoryList::class.java)
        }

        private fun deserialize(json: String): Any {
            return GsonFactory.getCacheFactory().fromJson(json, CategoryList::class.java)
        }

        /**
         * A default value given for the column is parsed as JSON too, so it must be a JSON array
         * string such as [] rather than plain text.
         */
        public override fun parseDefaultString(fieldType: FieldType, defaultStr: String): Any? {
            return deserialize(defaultStr)
        }

        public override fun resultStringToJava(fieldType: FieldType, stringValue: String, columnPos: Int): Any? {
            return deserialize(stringValue)
        }

        public override fun javaToSqlArg(type: FieldType?, javaObject: Any): Any? {
            return serialize(javaObject)
        }

        public override fun resultToSqlArg(fieldType: FieldType, results: DatabaseResults, columnPos: Int): Any? {
            return deserialize(results.getString(columnPos))
        }

        public companion object {
            // ORMLite looks up the static getSingleton() of a persister by reflection
            @JvmStatic
            public val singleton: Persister = Persister()
        }
    }

    public companion object {
        public @JvmField val CREATOR: Parcelable.Creator<CategoryList> = object : Parcelable.Creator<CategoryList> {
            // A 0 flag yields null instead of an empty list.
            public override fun createFromParcel(`in`: Parcel): CategoryList? {
                // The parcel holds a presence flag followed by the list as JSON text.
                return if (`in`.readInt() != 0) GsonFactory.getCacheFactory().fromJson(`in`.readString(), CategoryList::class.java) else null
            }

            public override fun newArray(size: Int): Array<CategoryList?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * These overrides pass straight to ArrayList, so lookup and removal follow Category's own
     * equals.
     */
    public override fun contains(element: Category): Boolean {
        return super.contains(element)
    }

    public override fun indexOf(element: Category): Int {
        return super.indexOf(element)
    }

    public override fun lastIndexOf(element: Category): Int {
        return super.lastIndexOf(element)
    }

    public override fun removeAt(index: Int): Category {
        return super.removeAt(index)
    }

    public override fun remove(element: Category): Boolean {
        return super.remove(element)
    }

    public override fun describeContents(): Int {
        return 0
    }

    public override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flag 1 is written, then the elements as JSON text for createFromParcel to read back.
        parcel.writeInt(1)
        parcel.writeString(GsonFactory.getCacheFactory().toJson(this, CategoryList::class.java))
    }
}
