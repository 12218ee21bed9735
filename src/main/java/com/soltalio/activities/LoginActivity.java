/*
 * Signs a player in with Firebase email and password, loads that player's record and opens
 * MapsActivity with it. onCreate sets remote-config defaults, starts a fetch and then asks
 * ForceUpdateChecker whether an update is needed. Only when none is needed does it wire the login
 * button and try an automatic login with the credentials DBHelper kept from the last success.
 * After sign-in, a missing player record, or one with an empty uid, deletes the Firebase user and
 * sends the user to CreateAccountActivity. When PlayersEquip has no entry for the uid, default
 * equipment and inventory are written.
 */
package com.soltalio.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.soltalio.Constant;
import com.soltalio.DBHelper;
import com.soltalio.ForceUpdateChecker;
import com.soltalio.R;
import com.soltalio.UserDetails;
import com.soltalio.models.Inventory;
import com.soltalio.models.Player;
import com.testfairy.TestFairy;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends BaseActivity {

    /**
     * Log tag used by deleteAccount.
     */
    static final String className = LoginActivity.class.getSimpleName();

    /**
     * Set in doLogin once sign-in succeeds. The equipment and inventory helpers read it from their
     * own callbacks, so they must only run after it has been assigned.
     */
    private String uid;
    private EditText emailEditText, passwordEditText;
    /**
     * Static, so the last typed values are kept across instances of this activity. They are
     * overwritten on each button press, and the automatic login does not use them.
     */
    private static String  m_sEmail = "", m_sPassword = "";
    public static final String MyPREFERENCES = "MyPrefs";
    private Button loginBut;
    private DBHelper mydb;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        TestFairy.begin(this, "YOUR_TESTFAIRY_APP_TOKEN");

        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        Map<String, Object> remoteConfigDefault = new HashMap<>();
        // These defaults apply until fetched values are activated. By default no forced update is
        // required.
        remoteConfigDefault.put("force_update_required", false);
        remoteConfigDefault.put("force_update_current_version", "1.3.2.5");
        remoteConfigDefault.put("force_update_store_url",
                "https://play.google.com/store/apps/details?id=com.soltalio");

        remoteConfig.setDefaults(remoteConfigDefault);
        // The fetch is asynchronous with a 5-second cache expiry. Fetched values take effect only
        // when activateFetched runs in the callback, which comes after onCreate has already gone
        // on to the update check below.
        remoteConfig.fetch(5)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("TAG","remote config is fetched.");
                            remoteConfig.activateFetched();
                        }
                    }
                });

        ForceUpdateChecker forceUpdateChecker = ForceUpdateChecker.with(this);
        // When an update is needed, nothing else is set up: no drawer, no button listener and no
        // automatic login.
        boolean updateNeeded = forceUpdateChecker.onUpdateNeeded(this).check();

        if (!updateNeeded) {
            setupDrawer();

            //email
            emailEditText = findViewById(R.id.name);
            //password
            passwordEditText = findViewById(R.id.password);
            loginBut = findViewById(R.id.loginBut);

            loginBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_sEmail = emailEditText.getText().toString();
                    m_sPassword = passwordEditText.getText().toString();

                    // Both fields must be non-empty. Whitespace-only input still passes this check
                    // and is left for Firebase to reject.
                    if (!m_sEmail.isEmpty() && !m_sPassword.isEmpty()) {
                        doLogin(m_sEmail,m_sPassword);
                    } else {
                        ShowAlertDialog("Please enter information.");
                    }
                }
            });

            sharedPreferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
            // getLogin gives null when nothing is stored. Otherwise index 0 is passed as the email
            // and index 1 as the password, the same order insertLogin receives them in doLogin.
            String[] login = new DBHelper(getBaseContext()).getLogin();
            if (login != null) {
                doLogin(login[0], login[1]);
            }
        }
    }

    /**
     * Both buttons have empty handlers, so either one just closes the dialog.
     */
    private void ShowAlertDialog(String message){
        new AlertDialog.Builder(LoginActivity.this)
                .setTitle("Notice")
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Shows an indeterminate, cancelable progress dialog, signs in, then reads the player's child
     * under Constant.PlayerReference once. Every outcome, including sign-in failure and a
     * cancelled read, dismisses the dialog.
     */
    private void doLogin (final String email, final String password) {
        final ProgressDialog barProgressDialog = ProgressDialog.show(LoginActivity.this,
                "Please Wait", null, true, true);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                            // The signed-in user is also shared through Constant.user, and uid
                            // feeds the later seeding helpers.
                            Constant.user = FirebaseAuth.getInstance().getCurrentUser();

                            DatabaseReference playerRef = Constant.PlayerReference.child(uid);
                            playerRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        final Player player = dataSnapshot.getValue(Player.class);
                                        // A record whose uid field is empty is handled exactly
                                        // like a missing record: the auth user is deleted so the
                                        // player can register again.
                                        if (StringUtils.isEmpty(player.getUid())){
                                            Toast.makeText(LoginActivity.this, "Player account does not exist, please re-register your account.", Toast.LENGTH_LONG).show();
                                            barProgressDialog.dismiss();
                                            deleteAccount();
                                        } else {
                                            Map<String, Object> updateLoginMap = new HashMap<>();
                                            updateLoginMap.put("loggedIn", false);
                                            // Registers a server-side write that sets loggedIn to
                                            // false when this client disconnects. It does not
                                            // change the stored value now.
                                            Constant.PlayerReference.child(uid).onDisconnect().updateChildren(updateLoginMap);
                                            // Starts an asynchronous check and does not wait for
                                            // it, so MapsActivity may open before the defaults are
                                            // written.
                                            checkForEmptyInventory();
                                            Intent intent = new Intent(LoginActivity.this, MapsActivity.class);
                                            intent.putExtra("PlayerData",player);
                                            UserDetails.username = player.getUserName();
                                            mydb = new DBHelper(getBaseContext());
                                            // Replaces any stored credentials, so only the latest
                                            // successful login is kept for the automatic login in
                                            // onCreate.
                                            mydb.deleteLogin();
                                            mydb.insertLogin(email,password);
                                            startActivity(intent);
                                            barProgressDialog.dismiss();
                                        }
                                    } else {
                                        Toast.makeText(LoginActivity.this, "Player account does not exist, please re-register your account.", Toast.LENGTH_LONG).show();
                                        barProgressDialog.dismiss();
                                        deleteAccount();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    barProgressDialog.dismiss();
                                    Toast.makeText(LoginActivity.this, "You do not have permission to log in, try again later.", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            barProgressDialog.dismiss();
                            // Shows the message carried by Firebase's own exception for the failed
                            // sign-in.
                            Toast.makeText(LoginActivity.this, task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Reads the whole PlayersEquip node once and writes defaults only when it has no child for
     * this uid. If the read is cancelled nothing happens, and the player stays without defaults
     * until a later login.
     */
    private void checkForEmptyInventory(){
        DatabaseReference equipmentReference = FirebaseDatabase.getInstance().getReference("PlayersEquip");
        equipmentReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.hasChild(uid)) {
                    addDefaultInventory();
                    addDefaultEquip();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Overwrites the player's whole PlayerInventory entry with the given map. The outcome is only
     * logged.
     */
    private void setDefaultInventory(HashMap<String, Inventory> defaultInventory) {
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("PlayerInventory");
        myRef.child(uid)
                .setValue(defaultInventory)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("Inventory", "Default inventory added.");
                        } else {
                            Log.d("Inventory addException:", task.getException().getLocalizedMessage() + "");
                        }
                    }
                });
    }

    /**
     * Copies every child under ItemsNew into a new map under its own key, then writes that map as
     * the player's inventory. For example, items keyed a and b give an inventory with keys a and
     * b. A failed read writes nothing.
     */
    private void addDefaultInventory(){
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("ItemsNew");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String, Inventory> defaultInventory = new HashMap<>();
                for (DataSnapshot itemSnapshot : dataSnapshot.getChildren()) {
                    Inventory inventoryItem = itemSnapshot.getValue(Inventory.class);
                    defaultInventory.put(itemSnapshot.getKey(), inventoryItem);
                }
                setDefaultInventory(defaultInventory);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                System.out.println("The read failed: " + error.getCode());
            }
        });
    }

    /**
     * Writes one empty slot for each of WEAPON, ARMOR, SHIELD and HELMET, keyed by the enum
     * constant names. This replaces anything already stored for the uid.
     */
    private void addDefaultEquip(){
        HashMap<String, Object> defaultIdentifiers = new HashMap<>();
        defaultIdentifiers.put(Inventory.InventoryType.WEAPON.name(), "");
        defaultIdentifiers.put(Inventory.InventoryType.ARMOR.name(), "");
        defaultIdentifiers.put(Inventory.InventoryType.SHIELD.name(), "");
        defaultIdentifiers.put(Inventory.InventoryType.HELMET.name(), "");
        DatabaseReference equipRef = FirebaseDatabase.getInstance().getReference("PlayersEquip");
        equipRef.child(uid)
                .setValue(defaultIdentifiers)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("Equip", "Default equip added.");
                        } else {
                            Log.d("Equip addException:", task.getException().getLocalizedMessage() + "");
                        }
                    }
                });
    }

    /**
     * Deletes the currently signed-in Firebase user. Only when that succeeds does it open
     * CreateAccountActivity and close this screen. Otherwise the user stays here and only a
     * warning is logged.
     */
    private void deleteAccount() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.delete()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(className, "User account deleted");
                            startActivity(new Intent(LoginActivity.this, CreateAccountActivity.class));
                            finish();
                        } else {
                            Log.w(className, "Something is wrong!");
                        }
                    }
                });
    }
}
