package com.lanbedex.voicechangeip;

import static org.junit.Assert.*;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.btnDial1).performClick();
        assertEquals("1", ((EditText) a.findViewById(R.id.edtNumber)).getText().toString());
    }
}
