/*
 * Sets up the single activity layout and places a Home fragment in its container.
 */
package com.alridex.veda;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alridex.pawan_prakriti_english_secondary_school.R;
import com.alridex.veda.fragment.Home;

/**
 * The launcher: shows the Home timeline.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the existing Home, so adding one only on a
        // fresh start avoids stacking two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new Home()).commit();
        }
    }
}
