/*
 * Lists the two languages as a single-choice list, checks the stored one, and on a click either
 * closes (same language) or saves the new code, switches the app's locale and starts again from
 * WelcomeActivity. VALUES and the list's labels share positions, so row 0 is "cn" and row 1 is
 * "en".
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welmerex.mobileark.MobileArkApplication;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.mplus.R;

import java.util.Locale;

/**
 * Chooses the app's language (Chinese "cn" or English "en", the "language" preference that the
 * start-up reads). A new choice is applied at once and the app starts again in it.
 */
public class LanguageSettingActivity extends BaseActivity {

	private static final String[] VALUES = {"cn", "en"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mobark_language_title);
		ListView list = (ListView) findViewById(R.id.mobark_language_list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				new String[]{getString(R.string.mobark_language_cn), getString(R.string.mobark_language_en)}));
		// Any stored value other than "en", the "cn" default included, checks the first row.
		String current = ActivityUtil.getPreference(getApplicationContext(), "language", "cn", false);
		list.setItemChecked("en".equals(current) ? 1 : 0, true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(VALUES[position]);
			}
		});
	}

	private void choose(String language) {
		// The stored value is read again rather than trusting the checked row, so picking the
		// current language just closes the screen.
		String current = ActivityUtil.getPreference(getApplicationContext(), "language", "cn", false);
		if (language.equals(current)) {
			finish();
			return;
		}
		ActivityUtil.setPreference(getApplicationContext(), "language", language, false);
		Resources resources = getApplicationContext().getResources();
		Configuration config = resources.getConfiguration();
		// Only "en" maps to English; any other code gets simplified Chinese.
		config.locale = "en".equals(language) ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
		// Updating the application's resources makes screens created from now on load their
		// strings in the chosen locale.
		resources.updateConfiguration(config, resources.getDisplayMetrics());
		// Every open screen was drawn in the old language: close them and start again.
		MobileArkApplication.finishAllActivity();
		Intent it = new Intent(getApplicationContext(), WelcomeActivity.class);
		it.putExtra("languageSet", true);
		// NEW_TASK is required when starting from the application context, and CLEAR_TASK starts
		// WelcomeActivity in a fresh task; "languageSet" is passed along for it.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(it);
	}

	@Override
	public void initHandler(Message msg) {
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_language_setting);
	}
}
