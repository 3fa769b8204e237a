package com.dorvolor.lettrix.view.button;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.dorvolor.lettrix.common.ApplicationHelper;

/**
 * A button in the app's regular font (ApplicationHelper.getAppTypeFace), for layouts.
 */
public class CustomRegularButtonView extends AppCompatButton {

    public CustomRegularButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ApplicationHelper.getAppTypeFace(context));
    }
}
