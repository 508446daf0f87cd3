/*
 * Stand-in for the game that hosts this SDK (the game itself is not part of this project): one
 * launcher activity that starts the SDK, as the game does.
 */
package com.jalvitro.SK10470.uc;

import android.app.Activity;
import android.os.Bundle;

import com.ixrorio.hsp.HSPCore;

public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HSPCore.initialize(this);
    }
}
