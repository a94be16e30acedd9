package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.beltafen.updatedcodedudemoney.Constants.UtilContant;
import com.beltafen.updatedcodedudemoney.LoginPages.ForgotPassword;
import com.beltafen.updatedcodedudemoney.ProjectFragments.AboutAppFragment;
import com.beltafen.updatedcodedudemoney.ProjectFragments.ContactUsFragment;
import com.beltafen.updatedcodedudemoney.ProjectFragments.LoanAmountFragment;
import com.beltafen.updatedcodedudemoney.R;

/**
 * Home of a user whose loan has started. It hosts LoanAmountFragment, AboutAppFragment and
 * ContactUsFragment in one container and gives them the action bar whose title they set; the
 * options menu switches between them and offers change password and logout.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // LoanAmountFragment sets no title of its own, so its title is set here.
        getSupportActionBar().setTitle("My Loan");
        if (savedInstanceState == null) {
            showFragment(new LoanAmountFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.my_loan:
                getSupportActionBar().setTitle("My Loan");
                showFragment(new LoanAmountFragment());
                return true;
            case R.id.about_us:
                showFragment(new AboutAppFragment());
                return true;
            case R.id.contact_us:
                showFragment(new ContactUsFragment());
                return true;
            case R.id.chnage_pwd:
                startActivity(new Intent(this, ForgotPassword.class));
                return true;
            case R.id.logout:
                UtilContant.logoutDialog(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
