package com.lantazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import app.ledger.AppInfo;
import app.ledger.Company;
import app.ledger.CompanyManager;

import com.lantazo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(Path.of(AppInfo.baseDir, name)), "UTF-8");
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void switchCompanyFromTheHomeCompanyLine() throws Exception {
        ActivityMain main = AppRun.start();
        main.findViewById(R.id.mn_lcid).performClick();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, next.requestCode);
        ActivitySearchCompany search = Robolectric.buildActivity(ActivitySearchCompany.class, next.intent).setup().get();
        ListView list = search.listView;
        assertEquals(3, list.getCount());
        TextView last = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.lvc_name);
        assertTrue(last.getText().toString().startsWith("\u2713 "));
        Company first = (Company) list.getItemAtPosition(0);
        shadowOf(list).performItemClick(0);
        assertTrue(search.isFinishing());
        shadowOf(main).receiveResult(next.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppRun.until(() -> CompanyManager.activeCompany == first && first.ledger != null
                && text(main, R.id.mn_cyear).equals("" + first.year));
        AppRun.until(() -> {
            try {
                return read("companyset.dat").contains("y" + first.year + "|") && read("companyset.dat").split("\n")[0].contains("|c1");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
