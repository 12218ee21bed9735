/*
 * Entry screen where the user picks a male or female character, which opens CreateAccountActivity
 * with that choice, or goes to LoginActivity through the already-have-account button. Before
 * wiring the buttons it reads the AuthToken saved in the MyPrefs preferences. When a token is
 * present it starts LoginActivity at once. It does not call finish, so this screen stays on the
 * back stack beneath whatever it starts. The shared intent field is overwritten by whichever path
 * fires last.
 */
package com.soltalio.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.soltalio.R;

public class FirstScreenActivity extends BaseActivity {
    private Button btnHaveAlreadyAccount;
    private ImageView imgFeMale,imgMale;
    /**
     * Reused by every click handler and by the token check. Each one builds a fresh Intent into it
     * just before starting it, so it carries no state from one click to the next.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Sets a system property named after the TWO_TOWERS log tag. The calls below write at
        // several levels and log the isLoggable result for each level, the last one for an empty
        // tag.
        System.setProperty("log.tag.TWO_TOWERS", "VERBOSE");
        Log.v("TWO_TOWERS", "FirstScreenActivity onCreate");
        Log.d("TWO_TOWERS", "FirstScreenActivity onCreate");
        Log.e("TWO_TOWERS", "FirstScreenActivity onCreate");
               Log.e("TWO_TOWERS", "logging INFO is " + Log.isLoggable("TWO_TOWERS", Log.INFO));
                Log.e("TWO_TOWERS", "logging DEBUG is " + Log.isLoggable("TWO_TOWERS", Log.DEBUG));
                Log.e("TWO_TOWERS", "logging ERROR is " + Log.isLoggable("TWO_TOWERS", Log.ERROR));
                Log.e("TWO_TOWERS", "logging WARN is " + Log.isLoggable("TWO_TOWERS", Log.WARN));
                Log.e("TWO_TOWERS", "logging VERBOSE is " + Log.isLoggable("TWO_TOWERS", Log.VERBOSE));
                Log.wtf("TWO_TOWERS", "logging ASSERT is " + Log.isLoggable("TWO_TOWERS", Log.ASSERT));
                Log.e("TWO_TOWERS", "logging VERBOSE is " + Log.isLoggable("", Log.VERBOSE));
  
        setContentView(R.layout.activity_first_screen);
        setupDrawer();

		// signed-in users go straight to the map
        SharedPreferences sharedPref = getSharedPreferences("MyPrefs",MODE_PRIVATE);
       String m_sUserID = sharedPref.getString("AuthToken","");
        // An empty string is the default, so only a stored, non-empty AuthToken starts
        // LoginActivity. The rest of onCreate still runs, and the buttons are wired either way.
        if(!"".equals(m_sUserID)){
            intent = new Intent(FirstScreenActivity.this, LoginActivity.class);
            startActivity(intent);
        }

        imgMale = (ImageView)findViewById(R.id.imgMale);
        imgFeMale = (ImageView)findViewById(R.id.imgFemale);
        btnHaveAlreadyAccount = (Button)findViewById(R.id.alreadyHaveBut);

        imgMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("APP", "FirstScreenActivity imgMale.setOnClickListener");
                intent = new Intent(FirstScreenActivity.this, CreateAccountActivity.class);
                // The choice travels in the characterGender extra. The two handlers pass "Male"
                // and "FeMale" with exactly that casing, so whatever reads the extra must match
                // it.
                intent.putExtra("characterGender", "Male");
                startActivity(intent);
            }
        });

        imgFeMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.v("APP", "FirstScreenActivity imgFeMale.setOnClickListener");
                intent = new Intent(FirstScreenActivity.this, CreateAccountActivity.class);
                intent.putExtra("characterGender", "FeMale");
                startActivity(intent);
            }
        });

        btnHaveAlreadyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(FirstScreenActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
    }


}
