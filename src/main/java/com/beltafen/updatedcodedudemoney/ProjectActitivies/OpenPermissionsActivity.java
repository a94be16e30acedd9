/*
 * Asks for storage, camera, location and phone permissions in one request when the screen opens,
 * but only if at least one of them is not yet granted. The Continue button opens LoginPage and
 * finishes this activity. The activity does not react to the answers, so Continue works whether
 * the user grants or denies.
 */
package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.beltafen.updatedcodedudemoney.LoginPages.LoginPage;
import com.beltafen.updatedcodedudemoney.R;

/****************************************************************************************************************************/
//                                                       Class Description
//
//Asks the user for storage, camera, location and phone permissions on this screen
//and shows a button that moves to the login activity
/****************************************************************************************************************************/
public class OpenPermissionsActivity extends AppCompatActivity {
    Button buttonContinue;
    /**
     * Request code passed with the permission request to tag its result.
     */
    private static final int ALL_PERMISSION = 101;
    /**
     * The same array is both checked and requested, so any permission added here is covered by
     * both steps.
     */
    private final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_permissions);
        buttonContinue=findViewById(R.id.btnContinue);
        // The permission dialog is asynchronous, so the listener is attached right away and the
        // button can be used before the user answers.
        checkPermission();
        setListener();
    }
    private void  setListener() {
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             startActivity(new Intent(OpenPermissionsActivity.this, LoginPage.class));
                overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
             // Finishing removes this screen, so back from the login page does not return here.
             finish();
            }
        });
    }
 /*   ------------------------------------Check/Request permission  -----------------------------------*/
    private void checkPermission() {

        if (!hasPermissions(this, PERMISSIONS)) {
            // Requests the whole array even if only some entries are missing; the system does not
            // ask again for ones already granted.
            ActivityCompat.requestPermissions(this, PERMISSIONS, ALL_PERMISSION);
        }
    }
    /**
     * Returns false at the first permission not granted. It returns true below Android M, where
     * permissions are granted at install, when context or the array is null, and when the array is
     * empty.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
