/*
 * Attribute arrays passed to obtainAttributes while animator XML is parsed; readers index into the
 * resulting TypedArray by position.
 */
package androidx.transition

/**
 * The styleables of the animator XML elements that the facade's animator inflation reads, with
 * the same attributes and order as androidx.vectordrawable's package-private AndroidResources
 * (the facade reads them by index).
 */
internal object AndroidResources {

    @JvmField
    val STYLEABLE_ANIMATOR = intArrayOf(
        android.R.attr.interpolator, android.R.attr.duration, android.R.attr.startOffset,
        android.R.attr.repeatCount, android.R.attr.repeatMode, android.R.attr.valueFrom,
        android.R.attr.valueTo, android.R.attr.valueType
    )

    /**
     * A single entry, so the set parser reads ordering at index 0.
     */
    @JvmField
    val STYLEABLE_ANIMATOR_SET = intArrayOf(android.R.attr.ordering)

    /**
     * Read at 3 for propertyName and at 2 for valueType; indices 0 and 1, valueFrom and valueTo,
     * are handed to getPVH.
     */
    @JvmField
    val STYLEABLE_PROPERTY_VALUES_HOLDER = intArrayOf(
        android.R.attr.valueFrom, android.R.attr.valueTo, android.R.attr.valueType, android.R.attr.propertyName
    )

    /**
     * Keyframe parsing reads value at 0, interpolator at 1 and fraction at 3.
     */
    @JvmField
    val STYLEABLE_KEYFRAME = intArrayOf(
        android.R.attr.value, android.R.attr.interpolator, android.R.attr.valueType, android.R.attr.fraction
    )

    @JvmField
    val STYLEABLE_PROPERTY_ANIMATOR = intArrayOf(
        android.R.attr.propertyName, android.R.attr.pathData, android.R.attr.propertyXName, android.R.attr.propertyYName
    )
}
