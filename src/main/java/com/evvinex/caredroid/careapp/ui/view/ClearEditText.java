/*
 * Validating text field. init reads the CZEditText attributes once, turns the czValidationType bit
 * flags into validators grouped under a single OrValidator, and picks the error messages. isValid
 * first checks empty text against mEmptyAllowed, then runs each validator in order and shows the
 * first failure through setError. With czAutoTest on, the text watcher reruns isValid one second
 * after the last edit, and losing focus reruns it too. Any edit that leaves text in the field
 * clears a shown error. getTrimmedText strips trailing spaces for callers that read the value.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.ui.view.validators.AlphaNumericValidator;
import com.evvinex.caredroid.careapp.ui.view.validators.AlphaValidator;
import com.evvinex.caredroid.careapp.ui.view.validators.CreditCardValidator;
import com.evvinex.caredroid.careapp.ui.view.validators.DomainValidator;
import com.evvinex.caredroid.careapp.ui.view.validators.EmailValidator;
import com.evvinex.caredroid.careapp.ui.view.validators.IpValidator;
import com.evvinex.caredroid.careapp.ui.view.validators.OrValidator;
import com.evvinex.caredroid.careapp.ui.view.validators.PhoneValidator;
import com.evvinex.caredroid.careapp.ui.view.validators.RegExpValidator;
import com.evvinex.caredroid.careapp.ui.view.validators.TextValidator;
import com.evvinex.caredroid.careapp.ui.view.validators.WebUrlValidator;
import com.walmart.caredroid.R;

import java.util.ArrayList;

public class ClearEditText extends FloatingHintEditText {
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * the view; it is used to debounce sTaskChecker.
     */
    public final Handler                        sHandlerTimer        = new Handler();
    /**
     * isValid runs these in list order. init adds at most one entry, and the list is public, so
     * callers may add more.
     */
    public ArrayList<TextValidator>             validators           = new ArrayList<>();
    /**
     * When true, empty text passes isValid without running any validator; init sets this from the
     * NONE flag.
     */
    public boolean                              mEmptyAllowed        = true;
    public boolean                              mAutoTest            = false;
    /**
     * Message read from czError. When non-empty, init gives it to every validator it builds, and
     * isValid falls back to it when a validator returns no message.
     */
    public String                               mErrorString         = null;
    /**
     * Shown when empty text is rejected. init falls back to the error_field_must_not_be_empty
     * string when czEmptyError is missing or empty.
     */
    public String                               mEmptyErrorString    = null;
    /**
     * Validation flags, one bit each, combined with OR in czValidationType. For example,
     * EMAIL_ADDRESS | NONE is 16 + 1024 = 1040: an email check that also rejects empty text.
     */
    public static final int                     REGEX                = 1 << 0;
    public static final int                     ALPHANUMERIC         = 1 << 1;
    public static final int                     ALPHA                = 1 << 2;
    public static final int                     ALPHANUMERIC_EXTENDS = 1 << 3;
    public static final int                     EMAIL_ADDRESS        = 1 << 4;
    public static final int                     CREDIT_CARD          = 1 << 5;
    public static final int                     PHONE                = 1 << 6;
    public static final int                     DOMAIN               = 1 << 7;
    public static final int                     IP                   = 1 << 8;
    public static final int                     URL                  = 1 << 9;
    public static final int                     NONE                 = 1 << 10;

    /**
     * Posted through sHandlerTimer by the text watcher; it runs isValid, which may set an error on
     * the field.
     */
    public final Runnable                       sTaskChecker         = new Runnable() {

                                                                         @Override
                                                                         public void run() {
                                                                             isValid();
                                                                         }
                                                                     };
    public final TextWatcher                    errorValidateTextWatcher = new TextWatcher() {

                                                                     @Override
                                                                     public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                                     }

                                                                     @Override
                                                                     public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                                         // Any change that leaves text clears a shown error,
                                                                         // so the message does not linger while the user
                                                                         // corrects it; clearing the field keeps the error.
                                                                         if(s != null && s.length() > 0 && getError() != null) {
                                                                             setError(null);
                                                                         }
                                                                         // Debounce: removing the pending check before
                                                                         // reposting means isValid runs once, 1000 ms after
                                                                         // the last change. Typing three characters within a
                                                                         // second gives a single check.
                                                                         if(mAutoTest) {
                                                                             sHandlerTimer.removeCallbacks(sTaskChecker);
                                                                             sHandlerTimer.postDelayed(sTaskChecker, 1000);
                                                                         }
                                                                     }

                                                                     @Override
                                                                     public void afterTextChanged(Editable s) {
                                                                     }
                                                                 };

    @Override
    public boolean isFloatingEnabled() {
        return false;
    }

    public ClearEditText(Context context) {
        super(context);
        init(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        event.getKeyCode();
        return super.dispatchKeyEventPreIme(event);
    }

    public final void init(Context context, AttributeSet attrs) {
        // Layout previews in the editor stop here, so no attributes are read and no watcher is
        // added.
        if(isInEditMode()) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CZEditText);
        if(a != null) {
            mAutoTest = a.getBoolean(R.styleable.CZEditText_czAutoTest, false);

            mErrorString = a.getString(R.styleable.CZEditText_czError);

            mEmptyErrorString = a.getString(R.styleable.CZEditText_czEmptyError);
            if(TextUtils.isEmpty(mEmptyErrorString)) {
                mEmptyErrorString = getResources().getString(R.string.error_field_must_not_be_empty);
            }

            // Without czValidationType the type is REGEX, so a czRegex alone is enough to get a
            // regex check.
            int type = a.getInt(R.styleable.CZEditText_czValidationType, REGEX);
            // errorMsg is shared by the blocks below: once one block fills in its default, later
            // validators get that same text. For example, EMAIL_ADDRESS | PHONE with no czError
            // gives both validators the email message.
            String errorMsg = mErrorString;
            String regex = a.getString(R.styleable.CZEditText_czRegex);
            if ((type | 0x7ff) != 0) {
                OrValidator validator = new OrValidator();
                // A type of 0 also takes the regex path; without a czRegex, no validator is added
                // here.
                if (type == 0 || (type & REGEX) != 0) {
                    if (regex != null) {
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = getResources().getString(R.string.error_regexp_not_valid);
                        }
                        validator.addValidator(new RegExpValidator(regex, errorMsg));
                    }
                }
                if ((type & ALPHANUMERIC) != 0) {
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = getResources().getString(R.string.error_this_field_cannot_contain_special_character);
                    }
                    validator.addValidator(new AlphaNumericValidator(errorMsg));
                }
                if ((type & ALPHA) != 0) {
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = getResources().getString(R.string.error_only_standard_letters_are_allowed);
                    }
                    validator.addValidator(new AlphaValidator(errorMsg));
                }
                if ((type & ALPHANUMERIC_EXTENDS) != 0) {
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = getResources().getString(R.string.error_this_field_cannot_contain_special_character);
                    }
                    validator.addValidator(new AlphaNumericValidator(errorMsg));
                }
                if ((type & EMAIL_ADDRESS) != 0) {
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = getResources().getString(R.string.error_email_address_not_valid);
                    }
                    validator.addValidator(new EmailValidator(errorMsg));
                }
                if ((type & CREDIT_CARD) != 0) {
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = getResources().getString(R.string.error_creditcard_number_not_valid);
                    }
                    validator.addValidator(new CreditCardValidator(errorMsg));
                }
                if ((type & PHONE) != 0) {
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = getResources().getString(R.string.error_phone_not_valid);
                    }
                    validator.addValidator(new PhoneValidator(errorMsg));
                }
                if ((type & DOMAIN) != 0) {
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = getResources().getString(R.string.error_domain_not_valid);
                    }
                    validator.addValidator(new DomainValidator(errorMsg));
                }
                if ((type & IP) != 0) {
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = getResources().getString(R.string.error_ip_not_valid);
                    }
                    validator.addValidator(new IpValidator(errorMsg));
                }
                if ((type & URL) != 0) {
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = getResources().getString(R.string.error_url_not_valid);
                    }
                    validator.addValidator(new WebUrlValidator(errorMsg));
                }
                // NONE is the only flag that affects empty text; any type without it leaves empty
                // text allowed.
                if ((type & NONE) != 0) {
                    mEmptyAllowed = false;
                } else {
                    mEmptyAllowed = true;
                }
                // The group is kept only if some flag added a validator, so this code never adds
                // an empty OrValidator.
                if (validator.validators.size() > 0) {
                    validators.add(validator);
                }
            }
            // The TypedArray must be recycled after all reads. The watcher is attached only when
            // attributes were obtained.
            a.recycle();
            addTextChangedListener(errorValidateTextWatcher);
        }
    }

    /**
     * Returns true when the text passes. On failure it also sets the error on the field, unless no
     * non-empty message is available.
     */
    public boolean isValid() {
        Editable text = getText();
        // Empty text is decided here by mEmptyAllowed, before any validator runs.
        if (text.toString().length() < 1) {
            if (mEmptyAllowed) {
                return true;
            } else {
                setError(mEmptyErrorString);
                return false;
            }
        }

        if (validators != null) {
            for (TextValidator validator : validators) {
                boolean isValid = false;
                // An exception from a validator counts as a failure instead of propagating.
                try {
                    isValid = validator.check(this);
                } catch (Exception e) {
                }
                if (!isValid) {
                    // The validator's own message wins and mErrorString is the fallback; if both
                    // are empty, the check still fails but no error is shown.
                    String msg = validator.getErrorMessage(this);
                    if (msg != null && !TextUtils.isEmpty(msg)) {
                    } else {
                        msg = mErrorString;
                    }
                    if (msg != null && !TextUtils.isEmpty(msg)) {
                        setError(msg);
                    }
                    // Stops at the first failing validator, so only one message is shown.
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // With auto testing on, leaving the field validates it, except when an error is already
        // shown, so that message stays as it is.
        if(mAutoTest) {
            if(!focused && getError() == null) {
                isValid();
            }
        }
    }

    /**
     * Removes only trailing ' ' characters, not tabs or leading spaces, and returns null when the
     * view or its text is null. For "ab  " the loop stops at index 1 after counting 2 spaces and
     * returns "ab"; text of only spaces becomes the empty string.
     */
    public static String getTrimmedText(TextView textView) {
        if(textView != null) {
            CharSequence text = textView.getText();
            if(text != null) {
                String textString = text.toString();
                if(textString != null) {
                    int nbTrailingWhitespace = 0;
                    int i = textString.length() - 1;
                    while (i >= 0 && textString.charAt(i) == ' ') {
                        i--;
                        nbTrailingWhitespace++;
                    }

                    if (nbTrailingWhitespace > 0) {
                        textString = textString.substring(0, textString.length() - nbTrailingWhitespace);
                    }
                }
                return textString;
            }
        }
        return null;
    }

    /**
     * Instance shortcut that applies the static method to this field.
     */
    public String getTrimmedText() {
        return getTrimmedText(this);
    }
}
