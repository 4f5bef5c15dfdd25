/*
 * Activity that shows the home layout and an options menu whose preference and about items open
 * screens through helpers inherited from ManagerActivity.
 */
package com.tf.thinkdroid.manager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import kr.co.lordedor.hancomviewer.filemanager.R;

public class HomeActivity extends ManagerActivity {
    
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        contentView = inflater.inflate(R.layout.home, null);
        setContentView(contentView);
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_home, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        
        int itemId = item.getItemId();
        if (itemId == R.id.menu_preference) {
            showPreferenceActivity();
        } else if (itemId == R.id.menu_about) {
        	showAboutActivity();
        } else {
            handled = false;
        }

        // Returning false for any other item lets the framework continue its default menu
        // handling.
        return handled;
    }
        
}
