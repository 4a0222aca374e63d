/*
 * Displays the agreement layout, and a click on its back view simply finishes the activity,
 * returning to the screen beneath it in the task.
 */
package com.jalvario.schoolinhand.modules.users;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jalvario.schoolinhand.R;

/**
 * 用户协议
 */
public class AgreeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree);
        findViewById(R.id.agree_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
