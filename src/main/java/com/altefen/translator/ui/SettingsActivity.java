package com.altefen.translator.ui;

import app.R;

import util.Prefs;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The settings that MainActivity reads at start: the keyboard at start and the font size of both
 * fields. Each is stored as soon as it changes.
 */
public class SettingsActivity extends AppCompatActivity {

    // the font size slider starts at this size in sp
    private static final int MIN_FONT_SIZE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        final CheckBox keyboardBox = (CheckBox) findViewById(R.id.keyboard_on_start);
        keyboardBox.setChecked(Prefs.isKeyboardOnStart(this));
        // Stored at each change; there is no separate save step.
        keyboardBox.setOnCheckedChangeListener((button, checked) -> Prefs.setKeyboardOnStart(this, checked));

        final SeekBar fontSizeBar = (SeekBar) findViewById(R.id.font_size);
        // Progress is the size less MIN_FONT_SIZE: a stored 18 shows as progress 8.
        fontSizeBar.setProgress(Prefs.getFontSize(this) - MIN_FONT_SIZE);
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stores on every change, not only on the user's, since fromUser is not checked.
                // Progress 14 stores 24 sp.
                Prefs.setFontSize(SettingsActivity.this, MIN_FONT_SIZE + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
