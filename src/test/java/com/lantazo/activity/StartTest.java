package com.lantazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.ledger.AppInfo;
import app.ledger.Company;
import app.ledger.CompanyManager;

import com.lantazo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartCreatesTheDataAndShowsTheActiveCompany() {
        ActivityMain main = AppRun.start();
        Company active = CompanyManager.activeCompany;
        assertTrue(new File(AppInfo.baseDir, "companyset.dat").exists());
        assertTrue(new File(AppInfo.baseDir, "settings.dat").exists());
        assertTrue(new File(AppInfo.baseDir, "themeset.dat").exists());
        assertEquals(active.name, ((TextView) main.findViewById(R.id.mn_cname)).getText().toString());
        assertEquals("" + active.year, ((TextView) main.findViewById(R.id.mn_cyear)).getText().toString());
    }
}
