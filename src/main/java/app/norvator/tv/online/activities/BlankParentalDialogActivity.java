/*
 * Shows a parental PIN dialog over a transparent activity for a PIN request that arrives in intent
 * extras. The "externalPinError" extra, defaulting to PIN_REQUIRED, decides whether the dialog
 * opens in wrong-PIN state. Accepting pads the entered number to four digits and broadcasts it
 * with all original extras back to the app's own package. Cancel and back finish without a
 * broadcast. show() fills in the target class and adds the new-task flag so callers outside an
 * activity can start it.
 */
package app.norvator.tv.online.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.norvator.tv.online.ds.stbcommunication.StbInfoType;
import app.norvator.tv.online.listeners.PGConfirmationCallback;
import app.norvator.tv.online.parentalcontrol.PGConfirmationDialogFragment;

public class BlankParentalDialogActivity extends FragmentActivity implements PGConfirmationCallback {
    private PGConfirmationDialogFragment mDialog;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Nullable
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero color is fully transparent, so only the dialog is visible over whatever lies
        // beneath.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        String msg = getMsgFromStb();

        boolean mWrongPin = msg.equals(StbInfoType.PIN_INCORRECT.toString());

        FragmentManager fm = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 999);
        bundle.putBoolean("externalPinError", mWrongPin);

        mDialog = new PGConfirmationDialogFragment(this);
        mDialog.setArguments(bundle);
        mDialog.show(fm, "PGDialog");

        getIntent().getStringExtra("externalPinError");
    }

    private String getMsgFromStb() {
        Bundle bundle = getIntent().getExtras();
        return bundle.getString("externalPinError", StbInfoType.PIN_REQUIRED.toString());
    }

    @Override
    public void accepted(int level) {
        String pin = convertPinIntToString(level);
        Intent i = new Intent();
        // All original extras are copied so the receiver can match the PIN to the request that
        // asked for it.
        i.putExtras(getIntent());
        i.setAction("app.norvator.tv.online.networking.stbrequest");
        i.setPackage(getPackageName());
        i.putExtra("externalPin", pin);
        sendBroadcast(i);
        finish();
    }

    /**
     * Left-pads with zeros to four characters: 42 becomes "0042", 7 becomes "0007", and 12345 is
     * returned unchanged.
     */
    public static String convertPinIntToString(int pinNumber) {
        String pin = String.valueOf(pinNumber);
        if (pin.length() < 4) {
            while (pin.length() < 4) pin = '0' + pin;
        }
        return pin;
    }

    @Override
    public void cancel() {
        finish();
    }

    public static void show(Context ctx, Intent intent) {
        intent.setClass(ctx, BlankParentalDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
