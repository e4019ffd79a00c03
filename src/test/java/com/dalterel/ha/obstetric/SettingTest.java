package com.dalterel.ha.obstetric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.controllers.main.MainActivity;
import com.dalterel.ha.obstetric.controllers.sidemenu.setting.SettingActivity;
import com.dalterel.ha.obstetric.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * J2 and J3: side menu → Setting, then its language and notifications rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private ActivityController<MainActivity> mMain;

    private SettingActivity openSetting() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        NavigationView navigationView = mMain.get().findViewById(R.id.navigation_view);
        navigationView.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        Intent intent = shadowOf(mMain.get()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private void clickRow(SettingActivity setting, int position) {
        ListView listView = setting.findViewById(R.id.list_view);
        shadowOf(listView).populateItems();
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, 0);
    }

    private boolean isNotifications() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("is_notifications", true);
    }

    @Test
    public void languageSwitchesToChineseAndStays() {
        SettingActivity setting = openSetting();
        clickRow(setting, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("設定", setting.getSupportActionBar().getTitle());
        assertEquals("zh", PreferenceManager.getDefaultSharedPreferences(setting).getString("language", null));

        // Back on the main screen, which was built again in the new language.
        setting.finish();
        assertEquals("醫管局產科", mMain.get().getSupportActionBar().getTitle());

        // A restart reads the choice back.
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals("zh", MyApplication.getInstance().getLanguage());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("醫管局產科", restarted.getSupportActionBar().getTitle());
    }

    @Test
    public void notificationsTurnOffAfterConfirmAndOnAtOnce() {
        SettingActivity setting = openSetting();

        clickRow(setting, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.negative_button).performClick();
        assertTrue(isNotifications());

        clickRow(setting, 1);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(setting.getString(R.string.turn_off_all_notifications), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.positive_button).performClick();
        assertFalse(isNotifications());
        assertFalse(dialog.isShowing());

        clickRow(setting, 1);
        assertTrue(isNotifications());
    }
}
