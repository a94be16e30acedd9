package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.beltafen.updatedcodedudemoney.R;

/**
 * First screen for a user with nothing stored: a short welcome and a Get started button that moves
 * on to OpenPermissionsActivity and finishes this screen.
 */
public class IntroScreen extends AppCompatActivity {
    Button buttonGetStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_intro);
        buttonGetStarted = findViewById(R.id.btnGetStarted);
        buttonGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(IntroScreen.this, OpenPermissionsActivity.class));
                overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                finish();
            }
        });
    }
}
