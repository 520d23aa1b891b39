/*
 * Launcher screen: inflates activity_main, puts a StatusFragment into the container on first
 * creation, and wires two buttons that start BWAActivity and GWAActivity.
 */
package com.veldenix.status.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.statussaver.StatusFragment;

import com.veldenix.status.R;

/** Launcher: the saved WhatsApp statuses, and buttons to the Business and Dual Space screens. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after recreation the fragment manager restores the earlier
        // StatusFragment, and adding another would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new StatusFragment()).commit();
        }
        findViewById(R.id.business_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button starts a new activity on top, and MainActivity stays in the back
                // stack beneath it.
                startActivity(new Intent(MainActivity.this, BWAActivity.class));
            }
        });
        findViewById(R.id.dual_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, GWAActivity.class));
            }
        });
    }
}
