/*
 * Shows the customize layout and nothing else; the activity keeps no state and sets no listeners.
 */
package com.dorvolor.lettrix.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorvolor.lettrix.R;

public class CustomizeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize);
    }
}
/* Customize activity screen layout end here */
