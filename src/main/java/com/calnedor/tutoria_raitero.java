/*
 * Shows the activity_tutoria_raitero layout and nothing else. It has no state, listeners or
 * further calls.
 */
package com.calnedor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class tutoria_raitero extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutoria_raitero);
    }
}
