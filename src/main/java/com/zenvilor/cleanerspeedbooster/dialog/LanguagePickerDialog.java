/*
 * Shows a language list in a dialog and restarts into MainActivity under the chosen locale.
 * onCreate reads the stored index from shared preferences, marks that entry in the static
 * LANGUAGES array, and shows the array through a LanguageAdapter. A tap stores the tapped
 * position, applies that entry's language code to the activity's resources, starts MainActivity
 * and finishes the current activity, then moves the chosen mark and dismisses. The stored index
 * and the adapter position both index LANGUAGES, so the array's order must stay fixed.
 */
package com.zenvilor.cleanerspeedbooster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Activity.MainActivity;
import com.zenvilor.cleanerspeedbooster.Object.Language;
import com.zenvilor.cleanerspeedbooster.adapter.LanguageAdapter;
import com.zenvilor.cleanerspeedbooster.model.RecyclerItemTouchListener;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;

import java.util.Arrays;
import java.util.Locale;

public class LanguagePickerDialog extends Dialog {

    /**
     * Static, so the chosen flags persist across dialog instances; the "Automatic" code is read
     * from the default locale once, when the class is initialized.
     */
    public static final Language[] LANGUAGES = {
            new Language("Automatic", Locale.getDefault().getLanguage()),
            new Language("English", "en"),
            new Language("Deutsch", "de"),
            new Language("French", "fr"),
            new Language("Russian", "ru"),
            new Language("Turkish", "tr"),
            new Language("Viet Nam", "vi")
    };

    public Activity activity;
    public Context context;
    public RecyclerView recyclerView;
    private Locale locale;
    private SharedPreferences prefs;


    public LanguagePickerDialog(Activity activity) {
        super(activity);
        this.context = activity.getApplicationContext();
        this.activity = activity;
    }

    /**
     * Stores the index as a string, e.g. position 2 becomes "2", which onCreate turns back into an
     * int with Integer.parseInt; commit writes synchronously, before setLocale restarts the
     * activity.
     */
    private void saveChosenIndex(int index) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PrefKeys.CURRENT_LANGUAGE, "" + index);
        editor.commit();
    }


    /**
     * Clears every chosen flag and notifies each cleared row, then marks pos, so exactly one entry
     * is chosen afterwards and only the rows that changed are rebound.
     */
    public void notifyAdapterChangeAll(LanguageAdapter adapter, int pos) {
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].getChosen()) {
                LANGUAGES[i].setChosen(false);
                adapter.notifyItemChanged(i);
            }
        }
        LANGUAGES[pos].setChosen(true);
        adapter.notifyItemChanged(pos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_language_picker);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int height = metrics.heightPixels;
        final int width = metrics.widthPixels;
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        // Three quarters of the screen width, dividing first: a 1080-pixel width gives 270 * 3 =
        // 810.
        params.width = 3 * (width / 4);
        getWindow().setAttributes(params);

        prefs = getContext().getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        // Falls back to "0", the Automatic entry, when nothing has been saved.
        String strIndex = prefs.getString(PrefKeys.CURRENT_LANGUAGE, "0");
        LANGUAGES[Integer.parseInt(strIndex)].setChosen(true);

        recyclerView = findViewById(R.id.language_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Arrays.asList gives a list view over the same array, so adapter positions match
        // LANGUAGES indexes and flag changes show when rows rebind.
        final LanguageAdapter adapter = new LanguageAdapter(Arrays.asList(LANGUAGES));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getContext(), recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Language lang = LANGUAGES[position];
                saveChosenIndex(position);
                setLocale(lang.getLangCode());

                // By this point the activity has already been restarted, so this only updates the
                // shared static flags and the dying list, and the dialog closes with its activity.
                notifyAdapterChangeAll(adapter, position);
                LanguagePickerDialog.this.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        // Closing this way dismisses without saving an index or changing the locale.
        ImageButton imgBtnClose = findViewById(R.id.img_btn_close_dialog);

        imgBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguagePickerDialog.this.dismiss();
            }
        });

    }

    /**
     * Writes the new locale into the activity's Configuration and applies it with
     * updateConfiguration, then starts a fresh MainActivity and finishes this activity so the
     * screen is rebuilt with resources for that language.
     */
    public void setLocale(String lang) {
        locale = new Locale(lang);
        Resources res = activity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
