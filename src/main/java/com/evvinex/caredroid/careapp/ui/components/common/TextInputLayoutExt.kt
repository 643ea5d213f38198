package com.evvinex.caredroid.careapp.ui.components.common

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Patterns
import androidx.annotation.StringRes
import com.evvinex.caredroid.careapp.ui.components.R
import com.google.android.material.textfield.TextInputLayout

/**
 * Extended version of TextInputLayout that automatically registers an internal {@link TextWatcher}
 * that listen for text changes in the associated EditText and automatically hides the error if
 * error is shown. User is only responsible for validating input and displaying the error when
 * necessary and the rest will be done automatically!
 */
open class TextInputLayoutExt : TextInputLayout {

    /**
     * Assigned in init, so every constructor gets the watcher before the layout is attached.
     */
    private var mErrorWatcher: SimpleTextWatcher

    @JvmField
    var isErrorShown: Boolean = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        mErrorWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // Clears only an error this class recorded as shown, so typing does not reset
                // error state on every keystroke.
                if (isErrorShown) {
                    setErrorShown(false)
                    applyError(null)
                }
            }
        }
    }

    /**
     * Ensures that field is not empty otherwise sets error and returns FALSE
     *
     * @param messageRes Error string resource to be used when this field is empty
     *
     * @return TRUE if field is not empty otherwise FALSE
     */
    @JvmOverloads
    fun ensureNotEmpty(@StringRes messageRes: Int = R.string.error_field_must_not_be_empty): Boolean {
        // The message is resolved even when the field passes.
        val message = getContext().getString(messageRes)
        // Whitespace-only input counts as empty, so "   " fails this check.
        val isEmpty = TextUtils.isEmpty(getTrimmedText())

        if (isEmpty) {
            applyError(message)
        }

        return !isEmpty
    }

    fun applyError(sequence: CharSequence?) {
        // Null and "" both clear the error and disable the error slot, so the layout no longer
        // reserves space for it.
        if (TextUtils.isEmpty(sequence)) {
            super.setError(null)
            isErrorEnabled = false
            isErrorShown = false
        } else {
            // The error is enabled before it is set so the text has a view to appear in.
            isErrorEnabled = true
            super.setError(sequence)
            isErrorShown = true
        }
    }

    fun clear() {
        editText?.setText(null)
    }

    /**
     * Check if entered EditText value is in valid email format.
     *
     * @return True if it is not empty and it matches the email pattern, otherwise False
     */
    fun ensureValidEmail(): Boolean {
        // Empty text does not match the pattern, so an empty field also gets the invalid-email
        // error.
        val isEmailValid = android.util.Patterns.EMAIL_ADDRESS.matcher(getText()).matches()

        if (!isEmailValid) {
            applyError(getContext().getString(R.string.error_field_email_invalid))
        }

        return isEmailValid
    }

    /**
     * Check if there are any problems with the password, e.g. too short, contains spaces, etc.
     *
     * @return True if password is valid to be used as account password, False otherwise.
     */
    fun ensureValidPassword(): Boolean {
        // The required-field message is formatted with the current hint as its argument.
        val stringHint = getContext().getString(R.string.error_field_required, hint)
        val isEmpty = TextUtils.isEmpty(getTrimmedText())
        var isPasswordValid = true

        if (isEmpty) {
            applyError(stringHint)
            isPasswordValid = false
        }

        if (isPasswordValid) {
            // The length counts untrimmed text, so "  abcd" passes the six-character minimum and
            // is then rejected by the space check.
            val passwordLength = if (editText?.text != null) editText!!.text!!.length else 0
            if (passwordLength < 6) {
                applyError(getContext().getString(R.string.error_field_password_too_short))
                isPasswordValid = false
            }
        }

        if (isPasswordValid) {
            // Only leading or trailing spaces are rejected; spaces inside the password are
            // allowed.
            val isIncludingSpaces = getText().startsWith(" ") || getText().endsWith(" ")
            if (isIncludingSpaces) {
                applyError(getContext().getString(R.string.error_field_password_contains_spaces))
                isPasswordValid = false
            }
        }

        return isPasswordValid
    }

    fun getLength() = getText().length

    /**
     * A layout with no EditText reads as "", so every validator treats it as empty.
     */
    fun getText(): String = editText?.text?.toString() ?: ""

    fun getTrimmedLength(): Int = getTrimmedText().length

    /**
     * Strips characters at or below ' ' from both ends like String.trim: off is 0 while scanning
     * from the start, then -1 while scanning back from the end. For "  ab " st becomes 2, len
     * becomes 3, giving "ab".
     */
    fun getTrimmedText(): String {
        val text = getText()
        var len = text.length - 1
        var st = 0
        var off = 0

        while (st <= len) {
            val check = if (off == 0) st else len
            if (text[check] <= ' ') {
                if (off == 0) {
                    st++
                } else {
                    len--
                }
            } else {
                if (off == 0) {
                    off = -1
                } else {
                    break
                }
            }
        }

        // All-whitespace text ends with st = len + 1, giving "".
        return text.substring(st, len + 1)
    }

    fun isEmpty(): Boolean = TextUtils.isEmpty(getTrimmedText())

    fun isNotEmpty(): Boolean = !isEmpty()

    override fun onAttachedToWindow() {
        // Registered on attach and removed on detach, so a detached layout never holds the
        // EditText listener.
        editText?.addTextChangedListener(mErrorWatcher)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        editText?.removeTextChangedListener(mErrorWatcher)
        super.onDetachedFromWindow()
    }

    fun setErrorShown(isErrorShown: Boolean) {
        this.isErrorShown = isErrorShown
    }

    /**
     * Returns null when there is no EditText.
     */
    open fun setText(sequence: CharSequence?): Unit? = editText?.setText(sequence)

    fun setTextIfEmpty(sequence: CharSequence?) {
        // Never overwrites user input, and null or empty sequences are ignored.
        if (isEmpty() && !TextUtils.isEmpty(sequence)) {
            setText(sequence)
        }
    }

    fun setText(@StringRes resId: Int) {
        editText?.setText(resId)
    }

}
