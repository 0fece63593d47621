/*
 * Shows the activity_tutorial_peaton layout and nothing else. It has no state, listeners or
 * further calls.
 */
package com.calnedor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class tutorial_peaton extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_peaton);
    }
}
