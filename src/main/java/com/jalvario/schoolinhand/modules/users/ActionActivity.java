/*
 * Shows a screen with only a back control that finishes it, and registers the activity with App on
 * create and removes it on destroy, so the two calls stay paired.
 */
package com.jalvario.schoolinhand.modules.users;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jalvario.schoolinhand.App;
import com.jalvario.schoolinhand.R;

public class ActionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        // Registered here and removed in onDestroy, so App sees this screen only while it is
        // alive.
        App.addActivity(this);
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.removeActivity(this);
    }

}
