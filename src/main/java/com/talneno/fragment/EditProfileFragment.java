/*
 * Shows the user's stored profile for editing and writes it back through PrefManager. onCreateView
 * binds the widgets, wires the click handlers and sets the country flag from the stored code.
 * onStart fills every field from the stored values, and the date picker and country picker dialogs
 * change only the birthday text and mCountryCode. saveData persists all fields at once and leaves
 * the screen. While this fragment is resumed, the edit button of the fragment tagged "gallery" is
 * made unclickable, and onPause makes it clickable again.
 */
package com.talneno.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talneno.activity.EditProfileColumnActivity;
import com.talneno.manager.PrefManager;
import com.talneno.me.R;
import com.talneno.view.FragmentTopView;
import com.talneno.view.RoundedTransformation;
import com.countrypicker.CountryPicker;
import com.heetch.countrypicker.Country;
import com.heetch.countrypicker.CountryPickerCallbacks;
import com.heetch.countrypicker.CountryPickerDialog;
import com.heetch.countrypicker.Utils;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

public class EditProfileFragment extends BasicFragment {
	public static final String TAG = "EditProfileFragment";
	private View mView;
	private FragmentTopView mTopView;
	private ImageButton profile_photo;
	private EditText edit_nickname, edit_first_name, edit_last_name, edit_email, edit_gender, edit_phone;
	private TextView edit_birthday;
	private Button button_change_password, button_save;
	private ImageButton imageCountry;

    private CountryPicker mCountryPicker;
    /**
     * Last date chosen in the picker; only the birthday TextView's text is saved, not this field.
     */
    String birthday_date;
    /**
     * ISO code behind the flag image: loaded from prefs in onCreateView, replaced by the country
     * picker, written back by saveData.
     */
    private String mCountryCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflating with a null parent means the layout root's own layout params are not applied.
		mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_edit_profile, null);
		mTopView = (FragmentTopView) mView.findViewById(R.id.topView);
		mTopView.setTitle(getActivity().getString(R.string.edit_profile_title));

        profile_photo   =   (ImageButton) mView.findViewById(R.id.profile_photo);
        edit_nickname   =   (EditText) mView.findViewById(R.id.edit_nickname);
        edit_first_name =   (EditText) mView.findViewById(R.id.edit_first_name);
        edit_last_name  =   (EditText) mView.findViewById(R.id.edit_last_name);
        edit_email      =   (EditText) mView.findViewById(R.id.edit_email);
        edit_gender     =   (EditText) mView.findViewById(R.id.edit_gender);
        edit_phone      =   (EditText) mView.findViewById(R.id.edit_phone);

        edit_birthday   =   (TextView) mView.findViewById(R.id.edit_birthday);
        edit_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Birthdaydialog();
            }
        });

        button_change_password  =   (Button) mView.findViewById(R.id.button_change_password);
        button_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });

        button_save = (Button) mView.findViewById(R.id.button_save);
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });

        imageCountry = (ImageButton) mView.findViewById(R.id.imageCountry);
        // Re-read on every view creation, so a country picked but not saved is replaced by the
        // stored code when the view is rebuilt.
        mCountryCode = PrefManager.getEditProfileCountryCode(getActivity());
        Log.d(TAG, " mCountryCode " + mCountryCode);

        // "NA" means no country stored yet; fall back to the CN flag
        if ( mCountryCode.equals("NA")) {
            // The flag resource name is the lowercased code plus "_flag", so "CN" looks up
            // "cn_flag".
            int drawableResourceId = Utils.getMipmapResId(getActivity(), ("CN").toLowerCase() + "_flag");
            Log.d(TAG, " mipmapResid " + drawableResourceId);
            imageCountry.setImageResource(drawableResourceId);
        } else {
            int drawableResourceId = Utils.getMipmapResId(getActivity(), (mCountryCode).toLowerCase() + "_flag");
            Log.d(TAG, " mipmapResid " + drawableResourceId);
            imageCountry.setImageResource(drawableResourceId);
        }

        imageCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click; a selection changes only the image and
                // mCountryCode, and nothing is stored until save.
                CountryPickerDialog mCountryPickerDialog = new CountryPickerDialog(getActivity(), new CountryPickerCallbacks() {
                    @Override
                    public void onCountrySelected(Country country, int flagResId) {
                        Log.d(TAG, " CountryPickerDialog " + country.getIsoCode().toString() + " resid is "   + flagResId);
                        mCountryCode = country.getIsoCode().toString();
                        imageCountry.setImageResource(flagResId);

                    }
                });
                mCountryPickerDialog.show();
            }
        });

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onStart() {
		super.onStart();

        //Picture
        if(PrefManager.getUserAvatar(getActivity()) != null) {
            String imgUrl = PrefManager.getUserAvatar(getActivity());
            Log.d(TAG, "userAvatar = " + imgUrl);
            if(imgUrl != null && !imgUrl.equals("")){
            Picasso.with(getActivity())
                    .load(imgUrl)
                    .resize(400, 400)
                    .transform(new RoundedTransformation(200,4))
                    .placeholder(R.drawable.img_main_new_account_default)
                    .error(R.drawable.img_main_new_account_default)
                    .into(profile_photo);
        }}

        //Basic data
        String nickname = PrefManager.getUserName(getActivity());
        edit_nickname.setText(nickname);

        String first_name = PrefManager.getUserFirstName(getActivity());
        edit_first_name.setText(first_name);

        String last_name = PrefManager.getUserLastName(getActivity());
        edit_last_name.setText(last_name);

        String email = PrefManager.getUserEmail(getActivity());
        edit_email.setText(email);

        String gender = PrefManager.getUserGender(getActivity());
        edit_gender.setText(gender);

        String mobile = PrefManager.getUserMobile(getActivity());
        // An empty stored mobile leaves the field blank with only the hint, so saving later stores
        // an empty string again.
        if ("".equals(mobile)) {
            edit_phone.setHint("Phone No.");
        } else {
            edit_phone.setText(mobile);
        }

        String birthday = PrefManager.getUserBirthday(getActivity());
        // The same hint-or-text choice as the phone field; the hint shows a format, but picked
        // dates are not zero-padded.
        if ("".equals(birthday)) {
            edit_birthday.setHint("yyyy/mm/dd");
        } else {
            edit_birthday.setText(birthday);
        }
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
        Log.d(TAG, "onResumeonResumeonResumeonResume");
        // Depends on a fragment tagged "gallery" in the same FragmentManager; its edit button is
        // disabled while this fragment is in front and re-enabled in onPause.
        GalleryFragment mFragemnt = (GalleryFragment) getFragmentManager().findFragmentByTag("gallery");
        mFragemnt.mIbEdit.setClickable(false);
	}

	@Override
	public void onPause() {
		super.onPause();
        GalleryFragment mFragemnt = (GalleryFragment) getFragmentManager().findFragmentByTag("gallery");
        mFragemnt.mIbEdit.setClickable(true);
        Log.d(TAG, "onPauseonPauseonPauseonPauseonPause");
	}

    protected void Birthdaydialog() {
        // Today's date is both the dialog's starting date and its max date, so future birthdays
        // cannot be picked.
        final Calendar myCalendar = Calendar.getInstance();
        DatePickerDialog mDatePickerDialog =new DatePickerDialog(getActivity(),dateSetListener,myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),myCalendar.get(Calendar.DAY_OF_MONTH));
        // Back and outside touches do not dismiss the dialog; the user must pick a date or close
        // it from the dialog's own controls.
        mDatePickerDialog.setCancelable(false);
        mDatePickerDialog.setCanceledOnTouchOutside(false);
        mDatePickerDialog.setTitle("Enter Your Birthday");
        mDatePickerDialog.getDatePicker().setMaxDate(myCalendar.getTimeInMillis());

        mDatePickerDialog.setOnDismissListener(mOnDismissListener);
        mDatePickerDialog.show();
    }

    /**
     * Empty handler; dismissing the dialog changes no state.
     */
    private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    };

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based, hence the +1; there is no padding, so 7 March 2001
            // (monthOfYear 2) gives "2001/3/7".
            birthday_date = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
            Log.e(TAG,birthday_date);
            edit_birthday.setText(birthday_date);
        }
    };

    private void changePassword() {
        Intent intent = new Intent();
        // Explicit intent with no extras; the password change happens entirely in that activity.
        intent.setClass(getActivity(), EditProfileColumnActivity.class);
        startActivity(intent);
    }

    private void saveData() {
        // Saves exactly what each view shows; a view showing only its hint returns an empty
        // string, so that field is stored as empty.
        PrefManager.setUserName(getActivity(), edit_nickname.getText().toString());
        PrefManager.setUserFirstName(getActivity(), edit_first_name.getText().toString());
        PrefManager.setUserLastName(getActivity(), edit_last_name.getText().toString());
        PrefManager.setUserEmail(getActivity(), edit_email.getText().toString());
        PrefManager.setUserGender(getActivity(), edit_gender.getText().toString());
        PrefManager.setUserMobile(getActivity(), edit_phone.getText().toString());
        PrefManager.setUserBirthday(getActivity(), edit_birthday.getText().toString());
        // Stored even if no country was ever picked, so "NA" can be written back unchanged.
        PrefManager.setEditProfileCountryCode(getActivity(), mCountryCode);

        // Leaves the screen after the writes; onPause then re-enables the gallery edit button.
        getActivity().onBackPressed();
    }
}
