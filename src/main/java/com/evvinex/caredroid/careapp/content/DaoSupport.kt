package com.evvinex.caredroid.careapp.content

/**
 * Contract exposed to manipulate the [BaseDatabaseHelper] and [BaseDao] instances.
 */
interface DaoSupport
