package com.alvedor.activities;

import static org.junit.Assert.assertEquals;

import com.alvedor.AppTest;

import org.junit.Test;

public class StartUpTest extends AppTest {

    @Test
    public void freshInstallOpensLogin() {
        start(SplashScreensActivity.class);
        later(1000);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
