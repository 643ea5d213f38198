package com.evvinex.caredroid.ktx

/**
 * Empty counts as absent; whitespace-only text counts as present.
 */
fun CharSequence?.isPresent(): Boolean = this != null && this.isNotEmpty()
