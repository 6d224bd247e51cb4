/*
 * Checks that logging out from the account tab clears the saved login, token and stores. It also
 * checks that LoginActivity starts with FLAG_ACTIVITY_CLEAR_TASK, so no earlier screen stays
 * behind it in the task.
 */
package com.alvedor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alvedor.AppTest;
import com.alvedor.activities.LoginActivity;
import com.alvedor.activities.MainActivity;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

public class LogoutTest extends AppTest {

    @Test
    public void logoutClearsPreferencesAndOpensLoginWithoutAWayBack() throws Exception {
        signIn(1);
        MainActivity main = start(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_account);
        settle();
        main.findViewById(R.id.logout).performClick();
        assertFalse(AppHelper.isLoggedIn(context));
        assertNull(AppHelper.getApiToken(context));
        assertNull(AppHelper.getStores(context));

        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Starting the login screen with that intent must start nothing further, so a signed-out
        // user is not sent straight back to the home screen.
        start(LoginActivity.class, login);
        assertNull(nextStarted());
    }
}
