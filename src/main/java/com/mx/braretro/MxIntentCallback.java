package com.mx.braretro;

import android.content.Intent;

/**
 * Callback told which Intent was chosen, together with its title and label.
 */
public abstract interface MxIntentCallback extends HasView {
    void onIntentSelected(CharSequence title, CharSequence label, Intent intent);
}
