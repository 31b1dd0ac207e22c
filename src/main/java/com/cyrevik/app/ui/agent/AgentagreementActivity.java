package com.cyrevik.app.ui.agent;

import android.os.Bundle;

import com.cyrevik.app.ui.AgreeOnActivity;

/**
 * The area-agent agreement, linked from the agent application form and the agent's earnings page:
 * AgreeOnActivity showing platform rule 903, next to the other growth rules (901 new-user gift,
 * 902 promotion).
 */
public class AgentagreementActivity extends AgreeOnActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getStringExtra("id") == null) {
            getIntent().putExtra("id", "903");
        }
        super.onCreate(savedInstanceState);
    }
}
