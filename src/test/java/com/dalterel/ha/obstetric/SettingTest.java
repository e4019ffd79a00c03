/*
 * Robolectric tests that open Setting from the main screen's side menu and check its two rows.
 * Choosing a language changes the titles on Setting, on the kept main screen and on a screen
 * opened later, and the stored language is read again when the app starts. The notifications row
 * turns notifications off only after a confirmation dialog, and turns them back on at once. One
 * main screen is kept per test and reused by every openSetting call, so its state after a language
 * change can be checked.
 */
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
import com.dalterel.ha.obstetric.controllers.sidemenu.about.TermsOfUseActivity;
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

    /**
     * Built on the first openSetting call and kept, so that later checks look at the same main
     * screen.
     */
    private ActivityController<MainActivity> mMain;

    private SettingActivity openSetting() {
        if (mMain == null) {
            mMain = Robolectric.buildActivity(MainActivity.class).setup();
        }
        NavigationView navigationView = mMain.get().findViewById(R.id.navigation_view);
        // performIdentifierAction runs the Setting menu item's handler, as a tap on it would.
        navigationView.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        Intent intent = shadowOf(mMain.get()).getNextStartedActivity();
        // Fails early if the menu item started any screen other than Setting.
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private void clickRow(SettingActivity setting, int position) {
        ListView listView = setting.findViewById(R.id.list_view);
        // Each row passed to performItemClick is a new view from the adapter, not a child of the
        // list.
        shadowOf(listView).populateItems();
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, 0);
    }

    private boolean isNotifications() {
        // With nothing stored, notifications count as on, since the default is true.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("is_notifications", true);
    }

    private void chooseLanguage(SettingActivity setting, int which) {
        // Row 0 is the language row. Choice 0 is English and choice 1 is Chinese.
        clickRow(setting, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String languageRow(SettingActivity setting) {
        ListView listView = setting.findViewById(R.id.list_view);
        // A freshly built row reflects the adapter's current data, here the chosen language's
        // name.
        return ((TextView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.detail)).getText().toString();
    }

    /**
     * The side menu's Terms of use, a screen opened after the switch.
     */
    private CharSequence newScreenTitle() {
        NavigationView navigationView = mMain.get().findViewById(R.id.navigation_view);
        // Terms of use is a screen started only now, so its title shows the language new screens
        // take.
        navigationView.getMenu().performIdentifierAction(R.id.nav_terms_of_use, 0);
        Intent intent = shadowOf(mMain.get()).getNextStartedActivity();
        return Robolectric.buildActivity(TermsOfUseActivity.class, intent).setup().get().getSupportActionBar().getTitle();
    }

    private String headerName(MainActivity main) {
        NavigationView navigationView = main.findViewById(R.id.navigation_view);
        // The name is read from the navigation view's first header.
        return ((TextView) navigationView.getHeaderView(0).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void languageSwitchesToChineseAndBackToEnglish() {
        SettingActivity setting = openSetting();
        chooseLanguage(setting, 1);

        assertEquals("設定", setting.getSupportActionBar().getTitle());
        assertEquals("中文", languageRow(setting));
        // The choice is stored under "language" as "zh".
        assertEquals("zh", PreferenceManager.getDefaultSharedPreferences(setting).getString("language", null));
        // Back on the main screen, which was built again in the new language.
        setting.finish();
        assertEquals("醫管局產科", mMain.get().getSupportActionBar().getTitle());
        assertEquals("媽媽", headerName(mMain.get()));
        assertEquals("使用條款", newScreenTitle());

        // Back to English from a Setting screen opened in Chinese.
        setting = openSetting();
        // Setting is opened again here, from the main screen that was rebuilt in Chinese.
        chooseLanguage(setting, 0);

        assertEquals("Setting", setting.getSupportActionBar().getTitle());
        assertEquals("English", languageRow(setting));
        setting.finish();
        assertEquals("HA Obstetric", mMain.get().getSupportActionBar().getTitle());
        assertEquals("Mummy", headerName(mMain.get()));
        assertEquals("Terms of use", newScreenTitle());
    }

    @Test
    public void restartReadsTheStoredLanguage() {
        // Storing "zh" and then running the application's onCreate again stands for a restart that
        // reads the stored language.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("language", "zh").commit();
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();

        assertEquals("zh", MyApplication.getInstance().getLanguage());
        // A main screen built after that shows the Chinese titles without going through Setting.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("醫管局產科", restarted.getSupportActionBar().getTitle());
        assertEquals("媽媽", headerName(restarted));
    }

    @Test
    public void notificationsTurnOffAfterConfirmAndOnAtOnce() {
        SettingActivity setting = openSetting();

        // Row 1 is notifications. Its negative button closes the dialog and leaves notifications
        // on.
        clickRow(setting, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.negative_button).performClick();
        assertTrue(isNotifications());

        clickRow(setting, 1);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(setting.getString(R.string.turn_off_all_notifications), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The positive button turns notifications off and dismisses the dialog.
        dialog.findViewById(R.id.positive_button).performClick();
        assertFalse(isNotifications());
        assertFalse(dialog.isShowing());

        // While notifications are off, one click turns them back on, with no dialog.
        clickRow(setting, 1);
        assertTrue(isNotifications());
    }
}
