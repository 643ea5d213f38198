package com.evvinex.caredroid.careapp.model

/**
 * The results of one search, in the order the server ranked them.
 */
class SearchResults : ArrayList<SearchResult>()
