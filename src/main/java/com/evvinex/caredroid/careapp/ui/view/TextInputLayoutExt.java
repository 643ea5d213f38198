/*
 * Wraps the material text input layout with text access, validation helpers and an error message
 * that clears itself. applyError shows or hides the error and records the result in mErrorShown. A
 * text watcher, added on attach and removed on detach, clears a shown error on the next edit. Each
 * ensure method checks the text, calls applyError with a string resource when a rule fails, and
 * returns whether the text passed. init records whether the password toggle was enabled, so that
 * onRestoreInstanceState can rebuild the toggle before the base class restores state.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;
import com.google.android.material.textfield.TextInputLayout;
import com.walmart.caredroid.R;

import java.lang.reflect.Method;

@Deprecated
public class TextInputLayoutExt extends TextInputLayout
{
    public static final String TAG = TextInputLayoutExt.class.getCanonicalName();

    public SimpleTextWatcher mErrorWatcher;

    public boolean mErrorShown;

    public boolean mPasswordToggleEnabled;

    public TextInputLayoutExt(Context context)
    {
        super(context);
        init(null, 0);
    }

    public TextInputLayoutExt(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs, 0);
    }

    public TextInputLayoutExt(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void applyError(CharSequence errorMessage)
    {
        // Null or empty input clears the message and disables the error area. Otherwise the area
        // is enabled before the message is set, so the message has a place to appear.
        if (TextUtils.isEmpty(errorMessage))
        {
            super.setError(null);
            setErrorEnabled(false);
            mErrorShown = false;
        }
        else
        {
            setErrorEnabled(true);
            super.setError(errorMessage);
            mErrorShown = true;
        }
    }

    public int getLength()
    {
        return getText().length();
    }

    public String getText()
    {
        // Returns an empty string when no EditText is attached, so the length getters, the trimmed
        // getters and isEmpty never see null.
        return getEditText() != null ? getEditText().getText().toString() : "";
    }

    public int getTrimmedLength()
    {
        return getTrimmedText().length();
    }

    public String getTrimmedText()
    {
        return getText().trim();
    }

    /**
     * Runs from every constructor after the superclass constructor. It builds the error watcher
     * and reads mPasswordToggleEnabled from the material TextInputLayout attributes, with false as
     * the default.
     */
    public final void init(@Nullable AttributeSet attrs, int defStyle)
    {
        mErrorWatcher = new SimpleTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // Because of the flag, only the first edit after an error is shown does any work.
                if (mErrorShown)
                {
                    mErrorShown = false;
                    applyError(null);
                }
            }
        };

        TypedArray a = getContext().obtainStyledAttributes(attrs, com.evvinex.caredroid.careapp.R.styleable.TextInputLayoutExt);
        if (a != null)
        {
            a.getString(com.evvinex.caredroid.careapp.R.styleable.TextInputLayoutExt_android_hint);
            a.recycle();
        }

        a = getContext().obtainStyledAttributes(attrs, com.google.android.material.R.styleable.TextInputLayout, defStyle, R.style.Widget_Design_TextInputLayout);
        if (a != null)
        {
            mPasswordToggleEnabled = a.getBoolean(43, false);
            a.recycle();
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        // Pairs with the removal in onDetachedFromWindow, so repeated attach and detach cycles
        // don't stack watchers.
        getEditText().addTextChangedListener(mErrorWatcher);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow()
    {
        getEditText().removeTextChangedListener(mErrorWatcher);
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();
        if (getHint() != null)
        { //noinspection ResultOfMethodCallIgnored
            getHint().toString();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // Runs only when the toggle was enabled at inflation. Reflection finds the private
        // updatePasswordToggleView on the material class, the toggle is enabled again, and then
        // the method runs on this view. Any exception is reported, and the restore still
        // continues.
        if (mPasswordToggleEnabled)
        {
            // restore the password toggle view through the private superclass method
            try
            {
                Class<?> superClass = Class.forName(TextInputLayout.class.getCanonicalName());

                Method updatePasswordToggleViewMethod = superClass.getDeclaredMethod("updatePasswordToggleView");

                updatePasswordToggleViewMethod.setAccessible(true);
                setPasswordVisibilityToggleEnabled(true);
                updatePasswordToggleViewMethod.invoke(this);
            }
            catch (Exception e)
            {
                String message = "Can't access updatePasswordToggleView by reflection";
                CareDroidBugReport.report(message, e);
            }
        }

        // The base class restore runs in every case, after any toggle rebuild.
        super.onRestoreInstanceState(state);
    }

    @Override
    public void setErrorEnabled(boolean enabled)
    {
        super.setErrorEnabled(enabled);

        if (enabled)
        {
            // Each time errors are enabled, the font returned by ViewGroupUtilsApi14.getFont is
            // applied to this layout.
            ViewGroupUtilsApi14.applyFont(getContext(), this, ViewGroupUtilsApi14.getFont(getContext(), 0));
        }
    }

    public void setText(CharSequence text)
    {
        EditText editText = getEditText();
        // Does nothing when no EditText is attached.
        if (editText != null)
        {
            editText.setText(text);
        }
    }

    public void setText(int resId)
    {
        EditText editText = getEditText();
        if (editText != null)
        {
            editText.setText(resId);
        }
    }

    /**
     * Kotlin callers assign a String to `text`; this keeps the property's setter and getter of one
     * type. Goes through setText(CharSequence), so subclasses that override it apply.
     */
    public void setText(String text)
    {
        setText((CharSequence) text);
    }

    public void clear()
    {
        // The cast selects the CharSequence overload, and a null text empties the field.
        setText((CharSequence) null);
    }

    public boolean isEmpty()
    {
        // The text is trimmed first, so a field holding only spaces counts as empty.
        return TextUtils.isEmpty(getTrimmedText());
    }

    public boolean isNotEmpty()
    {
        return !isEmpty();
    }

    public boolean ensureNotEmpty()
    {
        return ensureNotEmpty(R.string.error_field_must_not_be_empty);
    }

    /**
     * Whitespace-only text counts as empty and gets the error messageRes.
     *
     * @return true if the field is not empty
     */
    public boolean ensureNotEmpty(int messageRes)
    {
        boolean isEmpty = isEmpty();
        if (isEmpty)
        {
            applyError(getContext().getString(messageRes));
        }
        return !isEmpty;
    }

    /**
     * @return true if the text is an e-mail address; else shows the invalid e-mail error
     */
    public boolean ensureValidEmail()
    {
        // The trimmed text is matched against the platform e-mail pattern, so spaces around the
        // address are accepted.
        boolean isEmailValid = android.util.Patterns.EMAIL_ADDRESS.matcher(getTrimmedText()).matches();
        if (!isEmailValid)
        {
            applyError(getContext().getString(R.string.error_field_email_invalid));
        }
        return isEmailValid;
    }

    /**
     * A password must be given, be at least 6 characters long and neither start nor end with a
     * space; the first broken rule is shown as the error.
     */
    public boolean ensureValidPassword()
    {
        // The checks run in order and the first failure wins. Whitespace-only text fails as
        // required, with the hint inserted into the message. The length check uses the untrimmed
        // text, so "  abcd" is 6 long and passes it, but then fails the space rule.
        if (isEmpty())
        {
            applyError(getContext().getString(R.string.error_field_required, getHint()));
            return false;
        }
        String text = getText();
        if (text.length() < 6)
        {
            applyError(getContext().getString(R.string.error_field_password_too_short));
            return false;
        }
        if (text.startsWith(" ") || text.endsWith(" "))
        {
            applyError(getContext().getString(R.string.error_field_password_contains_spaces));
            return false;
        }
        return true;
    }

    public void setTextIfEmpty(CharSequence text)
    {
        // Fills the field only when its trimmed text is empty and the new text is non-empty. Typed
        // input is therefore kept, while a field holding only spaces is replaced.
        if (TextUtils.isEmpty(getTrimmedText()) && !TextUtils.isEmpty(text))
        {
            setText(text);
        }
    }
}
