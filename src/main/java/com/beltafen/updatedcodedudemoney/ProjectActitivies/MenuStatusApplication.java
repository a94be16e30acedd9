/*
 * Shows the application-status menu layout full screen and wires the back image to finish the
 * activity, returning to the screen that opened it.
 */
package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.beltafen.updatedcodedudemoney.R;

public class MenuStatusApplication extends AppCompatActivity {
    ImageView img_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_application_status_menu);
        img_back = findViewById(R.id.iv_back);

        setListener();
    }


    private void setListener() {
        // Finishing pops this activity, the same result as the system back button.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
