/*
 * Stores an object of klass as JSON text in one LONG_STRING database column. Writes go through
 * toJson. Each read path (default value, result row or raw string) goes back through deserialize
 * with klass. A subclass only picks the class.
 */
package com.evvinex.caredroid.careapp.model.base

import androidx.transition.deserialize
import androidx.transition.toJson
import com.j256.ormlite.field.FieldType
import com.j256.ormlite.field.SqlType
import com.j256.ormlite.field.types.BaseDataType
import com.j256.ormlite.support.DatabaseResults

/**
 * arrayOf(klass) declares klass as the Java type that ORMLite ties to this persister.
 */
abstract class BasePersister(val klass: Class<*>) : BaseDataType(SqlType.LONG_STRING, arrayOf(klass)) {

    override fun parseDefaultString(type: FieldType?, s: String?): Any? {
        return deserialize(s, klass)
    }

    override fun resultToSqlArg(type: FieldType?, results: DatabaseResults, columnPos: Int): Any? {
        // The column is read as text at columnPos, so the stored JSON string is passed straight to
        // deserialize.
        return deserialize(results.getString(columnPos), klass)
    }

    override fun javaToSqlArg(type: FieldType?, o: Any?): String? {
        return o.toJson()
    }

    /**
     * Parses the raw column string into an object of klass, as a read of the column does.
     */
    override fun resultStringToJava(type: FieldType?, string: String?, columnPos: Int): Any? {
        return deserialize(string, klass)
    }

}
