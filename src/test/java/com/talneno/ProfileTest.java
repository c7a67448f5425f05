/*
 * Checks the profile editor reached from the gallery screen: filling in and saving fields, the
 * birthday picker, the password screen and the guest case. signIn creates an account at the
 * backend through AccountSupport, starts the app logged out, logs in through the login activity
 * and then hands its result back to main. gallery opens the gallery from the side menu, and
 * profile taps its imageView2 to open the editor; saving returns to the gallery. Saved values are
 * checked through PrefManager and by opening the editor again.
 */
package com.talneno;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talneno.activity.EditProfileColumnActivity;
import com.talneno.activity.LoginActivity;
import com.talneno.activity.MainActivity;
import com.talneno.fragment.EditProfileFragment;
import com.talneno.fragment.GalleryFragment;
import com.talneno.manager.PrefManager;
import com.talneno.me.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.talneno.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Set by signIn, or by startLoggedOut for a guest.
     */
    private MainActivity main;

    /** The user signed in from the side menu with an account made at the backend. */
    private void signIn(String email) throws Exception {
        emailAccount(email, "secret12");
        main = startLoggedOut();
        LoginActivity login = openLogin(main);
        logIn(login, email, "secret12");
        // Hands the login activity's result back to main, so main sees the signed-in user.
        returnResult(main, login);
    }

    private GalleryFragment gallery() throws InterruptedException {
        // The menu item is found by its label.
        AppSupport.tap(main.findViewById(R.id.main_menu), main.getString(R.string.menu_item_gallery), false);
        AppSupport.idle();
        return AppSupport.shown(main, GalleryFragment.class);
    }

    private EditProfileFragment profile() throws InterruptedException {
        return profile(gallery());
    }

    private EditProfileFragment profile(GalleryFragment gallery) throws InterruptedException {
        // Signed-in users open the editor through imageView2; for guests it is hidden.
        gallery.getView().findViewById(R.id.imageView2).performClick();
        AppSupport.idle();
        return AppSupport.shown(main, EditProfileFragment.class);
    }

    private static EditText field(EditProfileFragment profile, int id) {
        return (EditText) profile.getView().findViewById(id);
    }

    @Test
    public void profileEditsAreKeptOnTheDevice() throws Exception {
        signIn("painter@example.com");
        EditProfileFragment profile = profile();
        // The email field is filled from the signed-in account.
        assertEquals("painter@example.com", field(profile, R.id.edit_email).getText().toString());
        field(profile, R.id.edit_nickname).setText("Painter");
        field(profile, R.id.edit_first_name).setText("Ada");
        field(profile, R.id.edit_last_name).setText("Lee");
        field(profile, R.id.edit_gender).setText("female");
        field(profile, R.id.edit_phone).setText("0912345678");
        profile.getView().findViewById(R.id.imageCountry).performClick();
        // The country list is the first ListView in the latest dialog's window, and "Japan" is
        // stored as the code "JP".
        Taps.row(AppSupport.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), "Japan");
        profile.getView().findViewById(R.id.button_save).performClick();
        AppSupport.idle();

        GalleryFragment gallery = AppSupport.shown(main, GalleryFragment.class);
        // Saving closes the editor and shows the new nickname on the gallery.
        assertFalse(profile.isAdded());
        assertEquals("Painter", ((TextView) gallery.getView().findViewById(R.id.textView1)).getText().toString());
        assertTrue(gallery.getView().findViewById(R.id.imageView2).isClickable());
        assertEquals("Painter", PrefManager.getUserName(main));
        assertEquals("Ada", PrefManager.getUserFirstName(main));
        assertEquals("Lee", PrefManager.getUserLastName(main));
        assertEquals("female", PrefManager.getUserGender(main));
        assertEquals("0912345678", PrefManager.getUserMobile(main));
        assertEquals("JP", PrefManager.getEditProfileCountryCode(main));

        // Opening the editor again must show the saved values read back from the device.
        profile = profile(gallery);
        assertEquals("Ada", field(profile, R.id.edit_first_name).getText().toString());
    }

    @Test
    public void birthdayIsPickedUpToTodayAndPasswordChangesOnItsOwnScreen() throws Exception {
        signIn("sketcher@example.com");
        EditProfileFragment profile = profile();
        TextView birthday = (TextView) profile.getView().findViewById(R.id.edit_birthday);
        assertEquals("yyyy/mm/dd", birthday.getHint().toString());
        birthday.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's latest date is no later than now, so a future birthday can't be picked.
        assertTrue(picker.getDatePicker().getMaxDate() <= System.currentTimeMillis());
        // DatePicker months start at 0, so month 0 is January and the field reads 2000/1/5.
        picker.updateDate(2000, 0, 5);
        // The positive answer confirms the picked date.
        AppSupport.answer(true);
        assertEquals("2000/1/5", birthday.getText().toString());
        profile.getView().findViewById(R.id.button_save).performClick();
        AppSupport.idle();
        assertEquals("2000/1/5", PrefManager.getUserBirthday(main));

        profile = profile(AppSupport.shown(main, GalleryFragment.class));
        profile.getView().findViewById(R.id.button_change_password).performClick();
        // Change password starts EditProfileColumnActivity and does not edit on this screen.
        assertEquals(EditProfileColumnActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestsHaveNoProfileToEdit() throws Exception {
        main = startLoggedOut();
        // For a guest, imageView2 is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, gallery().getView().findViewById(R.id.imageView2).getVisibility());
    }
}
