/*
 * Entry gate for the manager: when the expiration check is switched on by a boolean resource and
 * the configured date has passed, it shows a toast and finishes. Otherwise it initialises the
 * manager environment, checks the platform build, and then either opens the EULA screen for a
 * result or, when the EULA was already accepted, starts the manager and finishes. An agreement
 * returned from the EULA screen is stored in ManagerPreferences before the manager starts, and
 * this activity finishes after any result.
 */
package com.tf.thinkdroid.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.tf.thinkdroid.common.app.ManagerPreferences;
import com.tf.thinkdroid.manager.LicenseValidator;
import com.tf.thinkdroid.manager.Manager;
import com.tf.thinkdroid.manager.ManagerEnvironment;

import java.lang.reflect.Field;
import java.security.InvalidParameterException;

import kr.co.lordedor.hancomviewer.filemanager.R;

public class StartActivity extends Activity {

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expiration checking is a build-time switch held in resources.
        boolean checkExp = getResources().getBoolean(R.bool.build_config_enable_expiration_check);

        if (checkExp) {
            // check expiration date
            final String expirationDate = getString(R.string.expiration_date);

            if (LicenseValidator.checkExpired(expirationDate)) {
                final String expiredMessageFormat = 
                    getString(R.string.license_validation_expiration_data_message_format);
                final String expiredMessageFormatArgs = 
                    getString(R.string.license_validation_license_check_date_expired);
                final String expiredMessage = LicenseValidator.expiredMessage(
                    expirationDate, expiredMessageFormat, expiredMessageFormatArgs);

                Toast.makeText(this, expiredMessage, Toast.LENGTH_LONG).show();

                // The return is needed after finish(), since finish() does not stop the rest of
                // onCreate from running.
                finish();
                return;
            }
        }

        // Initialised before the build check and the preference lookups below.
        ManagerEnvironment.init(this);
        
        try {
            ensureValidPlatformBuild();
        } catch (InvalidParameterException e) {
            finish();
        }
        
        boolean acceptedEula = ManagerPreferences.getInstance(this).isEULAAccepted();
        
        // The accepted flag from a saved bundle is OR'ed in, so either the stored preference or
        // saved state counts as acceptance.
        if (savedInstanceState != null) {
            boolean state = savedInstanceState.getBoolean("eula_accepted");
            acceptedEula = acceptedEula || state;
        }
        
        if (!acceptedEula) {
            // let's show the EULA agreement view.
            Intent i = new Intent(this, EULAActivity.class);
            // Request code 9 is what onActivityResult matches for the EULA answer.
            startActivityForResult(i, 9);
        } else {
            // you already accepted EULA
            startManager();
            finish();
        }
    }

    /* 
     * (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        boolean acceptedEula = ManagerPreferences.getInstance(this).isEULAAccepted();
        
        // Writes the stored acceptance into the bundle passed to this callback.
        savedInstanceState.putBoolean("eula_accepted", acceptedEula);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
            case 9: {
                // The agreement travels as the "eula_accepted" extra, defaulting to false when
                // absent.
                boolean agreed = data.getBooleanExtra("eula_accepted", false);
                // Only an explicit agreement is saved and starts the manager; in every other case
                // the activity just finishes below.
                if (agreed) {
                    // save EULA AGREEMENT
                    // let's start the main view
                    ManagerPreferences.getInstance(this).setEULAAccepted(agreed);
                    startManager();
                }
            }
            default:
            }
        }
        // Runs for every result code, so declining or cancelling the EULA closes this activity
        // without starting the manager.
        finish();
    }
    
    /**
     * Actual start manager with information.
     */
    private void startManager() {
        // Forwards the launching intent so the manager receives whatever data started this
        // activity.
        Manager.actionShowManager(this, getIntent());
    }

    /**
     * Parses a lock string of colon-separated key=value pairs, such as "MODEL=X:BRAND=Y", and
     * requires each key's Build field to equal its value; any mismatch or parse error ends in an
     * InvalidParameterException.
     */
    private void ensureValidPlatformBuild() throws InvalidParameterException {
        String buildLockStr = null;
        try {
            buildLockStr = "";
        } catch (Resources.NotFoundException nfe) {
        }

        boolean fullbuild = false;

        if (buildLockStr != null && buildLockStr.length() > 0) {
            fullbuild = true;
        }

        if (fullbuild) {
            String[] vals = buildLockStr.split(":");
            try {
                for (String stmt : vals) {
                    boolean success = false;
                    // A pair without '=' gives -1 here, so substring throws and the catch below
                    // reports it as a failed verification.
                    int sepPos = stmt.indexOf('=');
                    String key = stmt.substring(0, sepPos);
                    String value = stmt.substring(sepPos + 1);
                    success = checkBuildRequirements(key, value);
                    if(!success) {
                        throw new InvalidParameterException("Invalid OS build");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Failures of any kind, including the mismatch thrown just above, are rethrown as
                // one InvalidParameterException.
                throw new InvalidParameterException("Falid to verify hardware");
            }
        }
    }

    private boolean checkBuildRequirements(String key, String expect) throws Exception {
        // Reads the static field of android.os.Build named by key through reflection; an unknown
        // name throws NoSuchFieldException.
        Field field = Build.class.getDeclaredField(key);
        Object obj = field.get(null);
        String buildValue = obj.toString();
        // Compares the field's string form exactly, with case significant.
        boolean result = buildValue.equals(expect);
        return result;
    }
}
