/*
 * onCreate fixes the gender and fills the two spinners, then the button checks that the text
 * fields are filled before handing them to createAccount. createAccount chains two asynchronous
 * steps: the sign-in account is created first, and the Player record is written only from that
 * step's success callback. The login is stored and LoginActivity started only when both steps
 * succeed. One progress dialog covers both steps and is closed by whichever step ends the chain.
 */
package com.soltalio.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.soltalio.Constant;
import com.soltalio.DBHelper;
import com.soltalio.R;
import com.soltalio.models.GameModel;
import com.soltalio.models.Player;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Creates the sign-in account and the player's record under Player/<uid> from the e-mail,
 * password, player name, flag colour and appearance entered here. The gender comes from the
 * "characterGender" extra ("Male" or "FeMale"); without it every appearance is offered and the
 * chosen one gives the gender. The new login is then stored and LoginActivity signs the player in,
 * so the first login (default inventory and equipment, the map) runs as for any login.
 */
public class CreateAccountActivity extends BaseActivity {

    /**
     * Each entry is stored as the player's flag colour, and BuildingAdapter appends it to "flag_"
     * and "tower_" to find the building drawables.
     */
    private static final String[] FLAG_COLORS = {GameModel.RED, GameModel.GRAY, GameModel.BLUE,
            GameModel.PURPLE, GameModel.YELLOW, GameModel.LIGHT_GREEN, GameModel.DARK_GREEN,
            GameModel.CYAN, GameModel.PINK, GameModel.ORANGE};
    private static final String[] MALE_APPEARANCES = {GameModel.MALE_CAUCASIAN, GameModel.MALE_ASIAN,
            GameModel.MALE_AFRICAN};
    private static final String[] FEMALE_APPEARANCES = {GameModel.FEMALE_CAUCASIAN,
            GameModel.FEMALE_ASIAN, GameModel.FEMALE_AFRICAN};

    private EditText emailEditText, passwordEditText, userNameEditText;
    private Spinner flagColorSpinner, appearanceSpinner;
    private String gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_account);
        setupDrawer();

        gender = getIntent().getStringExtra("characterGender");
        ArrayList<String> appearances = new ArrayList<>();
        // "FeMale" gives only the female appearances and "Male" only the male ones; null or any
        // other value, such as "female", leaves both checks true, so all six are offered, male
        // first.
        if (!"FeMale".equals(gender)) {
            appearances.addAll(Arrays.asList(MALE_APPEARANCES));
        }
        if (!"Male".equals(gender)) {
            appearances.addAll(Arrays.asList(FEMALE_APPEARANCES));
        }

        emailEditText = findViewById(R.id.createEmail);
        passwordEditText = findViewById(R.id.createPassword);
        userNameEditText = findViewById(R.id.createUserName);
        flagColorSpinner = findViewById(R.id.createFlagColor);
        flagColorSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, FLAG_COLORS));
        appearanceSpinner = findViewById(R.id.createAppearance);
        appearanceSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, appearances));

        Button createAccountBut = findViewById(R.id.createAccountBut);
        createAccountBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                String userName = userNameEditText.getText().toString();

                // Only emptiness is checked, not trimmed text, so a field holding just spaces
                // passes on to the sign-in service.
                if (!email.isEmpty() && !password.isEmpty() && !userName.isEmpty()) {
                    createAccount(email, password, userName);
                } else {
                    new AlertDialog.Builder(CreateAccountActivity.this)
                            .setTitle("Notice")
                            .setMessage("Please enter information.")
                            .setPositiveButton(android.R.string.ok, null)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });
    }

    private void createAccount(final String email, final String password, final String userName) {
        final String flagColor = (String) flagColorSpinner.getSelectedItem();
        final String appearance = (String) appearanceSpinner.getSelectedItem();
        // An extra, when present, is used unchanged; otherwise the gender is "FeMale" only when
        // the chosen appearance string begins with GameModel.FEMALE_CAUCASIAN, and "Male"
        // otherwise.
        final String playerGender = gender != null ? gender
                : appearance.startsWith(GameModel.FEMALE_CAUCASIAN) ? "FeMale" : "Male";
        // The last argument makes the dialog cancelable, so the player can close it with back
        // while both tasks keep running and still call their listeners.
        final ProgressDialog barProgressDialog = ProgressDialog.show(CreateAccountActivity.this,
                "Please Wait", null, true, true);
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // On failure the dialog is closed and the service's message shown; no
                        // Player record is written and the fields keep their text for another try.
                        if (!task.isSuccessful()) {
                            barProgressDialog.dismiss();
                            Toast.makeText(CreateAccountActivity.this, task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Constant.user is set again here so that later code reads the new account
                        // rather than whoever was signed in when Constant was first loaded; its
                        // uid keys the Player node.
                        Constant.user = FirebaseAuth.getInstance().getCurrentUser();
                        String uid = Constant.user.getUid();
                        // The join date is today's date in the device's default time zone, written
                        // as year, month and day.
                        String joinDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                        Player player = new Player(uid, playerGender, flagColor, userName, email, 0, 0,
                                appearance, joinDate, 0, 0, 0, null, "", new ArrayList<String>());
                        // setValue replaces anything already stored at Player/<uid> with the new
                        // record.
                        Constant.PlayerReference.child(uid).setValue(player)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        barProgressDialog.dismiss();
                                        if (task.isSuccessful()) {
                                            DBHelper mydb = new DBHelper(getBaseContext());
                                            // Deleting first leaves a single row in the login
                                            // table, so getLogin, which reads the first row,
                                            // returns this account; insertLogin also puts the
                                            // e-mail into the AuthToken preference.
                                            mydb.deleteLogin();
                                            mydb.insertLogin(email, password);
                                            startActivity(new Intent(CreateAccountActivity.this, LoginActivity.class));
                                            // finish removes this screen, so back from the login
                                            // flow does not return to the filled-in form.
                                            finish();
                                        } else {
                                            Toast.makeText(CreateAccountActivity.this, task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                });
    }
}
