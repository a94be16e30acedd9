// Stand-in for the Pinview PIN entry view (com.goodiebag:pinview). That library is published
// only on JitPack, which this machine's registry does not serve. This is a plain EditText for
// the 4 digits of an OTP; getValue() returns the digits typed.
package com.goodiebag.pinview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class Pinview extends EditText {

    public Pinview(Context context) {
        this(context, null);
    }

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
    }

    public String getValue() {
        return getText().toString();
    }
}
