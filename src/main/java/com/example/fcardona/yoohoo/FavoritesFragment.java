/*
 * Shows the current Parse user's favorite businesses and offers login and registration dialogs
 * when nobody with a username is signed in. loadFavorites queries the Favorites class, turns each
 * included business into a Business model, mirrors the raw objects into SpotApp's shared lists,
 * rebuilds the list adapter and picks one of three layouts. It runs from onCreateView, from each
 * onResume and after a successful login or registration. The dialogs are built in onPostExecute of
 * AsyncTasks whose background step does nothing, so they are created on the UI thread. The dialogs
 * are kept in fields so later callbacks can dismiss them. onActivityResult forwards results to
 * ParseFacebookUtils and to the shared Facebook callback manager, which completes the Facebook
 * login.
 */
package com.example.fcardona.yoohoo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesFragment extends Fragment{

    /**
     * Null until the registration dialog is first shown; its cancel button and the registration
     * success path dismiss it.
     */
    private AlertDialog showRegister;
    private Fragment mFragment;
    private Activity mContext;
    /**
     * Null until the login dialog is first shown; loadFavorites checks it for null before
     * dismissing it.
     */
    private AlertDialog showLogin;
    private AdapterListBusinessFavorite adapter;
    /**
     * Replaced by a new list on each successful query; the item click handler reads it by
     * position, so positions match the adapter built from the same list.
     */
    private ArrayList<Business> listBusiness;
    private ListView listView;
    /**
     * Created and shown after a successful login and dismissed by the next loadFavorites callback,
     * on success or failure.
     */
    private TransparentProgressDialog progress;
    private RelativeLayout layoutFavorites,
            layoutNoFavorites,
            layoutNoHasFavorites;
    /**
     * Shared instance from SpotApp, used only to pass activity results on.
     */
    private CallbackManager callbackManager;


    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Kept so the Facebook login can be started from this fragment and its result delivered
        // back to onActivityResult here.
        mFragment = this;
        // The hosting activity, captured once; dialogs, toasts and transition animations all use
        // it.
        mContext = getActivity();
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.fragment_favorites, container, false);

        // Starts empty, so the list shows nothing until the first query completes.
        listBusiness = new ArrayList<>();
        callbackManager = SpotApp.getContext().getCallbackManager();

        TextView textView_login = (TextView) view.findViewById(R.id.textView_Login);
        listView = (ListView) view.findViewById(R.id.listBusiness);

        //Creación del adaptador de la lista
        adapter = new AdapterListBusinessFavorite(getActivity(), listBusiness);
        listView.setAdapter(adapter);

        layoutFavorites = (RelativeLayout) view.findViewById(R.id.layoutFavorites);
        layoutNoFavorites = (RelativeLayout) view.findViewById(R.id.layoutNoFavorites);
        layoutNoHasFavorites = (RelativeLayout) view.findViewById(R.id.layoutNoHasFavorites);

        textView_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModalLogin();
            }
        });

        // onResume also calls loadFavorites, so on first display the query is issued twice. Each
        // completion rebuilds the list and the shared business list from scratch, so results do
        // not pile up.
        loadFavorites();

        return view;
    }

    // Load a list of favorites
    private void loadFavorites(){
        // With no current user nothing changes, and the three layouts keep the visibility given by
        // the layout file.
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            // A current user without a username is handled like a signed-out user: only the
            // layoutNoFavorites panel is shown.
            if (currentUser.getUsername() != null) {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Favorites");
                // whereContains is a substring match of the user field against the current user's
                // object id string.
                query.whereContains("user", currentUser.getObjectId());
                // Including business brings the linked object's fields in the same response, so
                // the getString and getBoolean calls below read data without another fetch.
                query.include("business");
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> parseObjects, ParseException e) {
                        if (e == null) {
                            // A new list is built instead of clearing the old one, so the adapter
                            // still on screen keeps its data until it is replaced below.
                            listBusiness = new ArrayList<>();
                            // Refilled in step with listBusiness. A ParseException from loading a
                            // logo skips that row before either add runs, so both lists stay
                            // aligned by index.
                            SpotApp.getContext().getBusiness().clear();

                            // The layout is chosen from the raw row count before any conversion,
                            // so rows that later fail to convert still count toward showing the
                            // list.
                            if (parseObjects.size() > 0){
                                layoutFavorites.setVisibility(View.VISIBLE);
                                layoutNoFavorites.setVisibility(View.GONE);
                                layoutNoHasFavorites.setVisibility(View.GONE);
                            } else{
                                layoutFavorites.setVisibility(View.GONE);
                                layoutNoFavorites.setVisibility(View.GONE);
                                layoutNoHasFavorites.setVisibility(View.VISIBLE);
                            }

                            for (ParseObject object : parseObjects) {
                                try {
                                    ParseObject objectBusiness = object.getParseObject("business");
                                    // getData() loads the logo bytes synchronously on the callback
                                    // thread; a business without a logo gets null bytes, which the
                                    // adapter skips. A missing location throws and ends the loop
                                    // with an exception not caught here.
                                    Business business = new Business(objectBusiness.getObjectId(), objectBusiness.getString("name"), (objectBusiness.getParseFile("businessLogo") != null ? objectBusiness.getParseFile("businessLogo").getData() : null));
                                    business.setBusinessDescription(objectBusiness.getString("businessDescription"));
                                    business.setPhone(objectBusiness.getString("phone"));
                                    business.setEmail(objectBusiness.getString("email"));
                                    business.setWebSite(objectBusiness.getString("webSite"));
                                    business.setLatitude(objectBusiness.getParseGeoPoint("location").getLatitude());
                                    business.setLongitude(objectBusiness.getParseGeoPoint("location").getLongitude());
                                    business.setFacebookName(objectBusiness.getString("facebookName"));
                                    business.setBoolMonday(objectBusiness.getBoolean("boolMonday"));
                                    business.setOpenMonday(objectBusiness.getString("openMonday"));
                                    business.setCloseMonday(objectBusiness.getString("closeMonday"));
                                    business.setBoolThursday(objectBusiness.getBoolean("boolThursday"));
                                    business.setOpenThursday(objectBusiness.getString("openThursday"));
                                    business.setCloseThursday(objectBusiness.getString("closeThursday"));
                                    business.setBoolWednesday(objectBusiness.getBoolean("boolWednesday"));
                                    business.setOpenWednesday(objectBusiness.getString("openWednesday"));
                                    business.setCloseWednesday(objectBusiness.getString("closeWednesday"));
                                    business.setBoolTuesday(objectBusiness.getBoolean("boolTuesday"));
                                    business.setOpenTuesday(objectBusiness.getString("openTuesday"));
                                    business.setCloseTuesday(objectBusiness.getString("closeTuesday"));
                                    business.setBoolFriday(objectBusiness.getBoolean("boolFriday"));
                                    business.setOpenFriday(objectBusiness.getString("openFriday"));
                                    business.setCloseFriday(objectBusiness.getString("closeFriday"));
                                    business.setBoolSaturday(objectBusiness.getBoolean("boolSaturday"));
                                    business.setOpenSaturday(objectBusiness.getString("openSaturday"));
                                    business.setCloseSaturday(objectBusiness.getString("closeSaturday"));
                                    business.setBoolSunday(objectBusiness.getBoolean("boolSunday"));
                                    business.setOpenSunday(objectBusiness.getString("openSunday"));
                                    business.setCloseSunday(objectBusiness.getString("closeSunday"));
                                    listBusiness.add(business);
                                    //Agregar el arreglo de negocio
                                    SpotApp.getContext().getBusiness().add(objectBusiness);

                                } catch (ParseException e1) {
                                }
                            }

                            // Stores all returned Favorites rows, including any whose conversion
                            // was skipped.
                            SpotApp.getContext().setFavorites(parseObjects);

                            //Creación del adaptador de la lista
                            adapter = new AdapterListBusinessFavorite(getActivity(), listBusiness);
                            listView.setAdapter(adapter);

                            //Agregando listener al adaptador
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Business business = listBusiness.get(position);
                                    Intent intent = new Intent(getActivity(), BusinessProfileActivity.class);
                                    // The selected Business is handed over through SpotApp before
                                    // the activity starts.
                                    SpotApp.getContext().setBusinessProfile(business);
                                    startActivity(intent);
                                    // Called right after startActivity so the custom enter and
                                    // exit animations replace the default transition.
                                    mContext.overridePendingTransition(R.anim.enter,R.anim.exit);
                                }
                            });

                            if(progress != null) {
                                progress.dismiss();
                            }

                            if (showLogin != null)
                                showLogin.dismiss();

                        } else {

                            // On a query error the list and layouts stay as they were; only the
                            // progress and login dialogs are closed.
                            if(progress != null) {
                                progress.dismiss();
                            }

                            if (showLogin != null)
                                showLogin.dismiss();
                        }

                    }
                });
            } else{
                layoutFavorites.setVisibility(View.GONE);
                layoutNoHasFavorites.setVisibility(View.GONE);
                layoutNoFavorites.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showModalLogin(){
        ModalLogin modalLogin = new ModalLogin();
        modalLogin.execute("");
    }

    private void showModalRegister(){
        ModalRegister modalRegister = new ModalRegister();
        modalRegister.execute("");
    }

    private void getUserDetailsFromFB(){
        Bundle parameters = new Bundle();
        // Requests these Graph fields for the signed-in user; saveNewUser reads only first_name,
        // last_name, gender, email and birthday.
        parameters.putString("fields", "id,email,name,cover,picture.type(large),birthday,gender,first_name,last_name");

        /* make the API call */
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    // Runs on the main thread, as the Graph SDK delivers callbacks there. Any
                    // exception thrown while saving or dismissing ends in the generic error toast.
                    public void onCompleted(GraphResponse response) {
                        try {
                            if (response != null) {
                                JSONObject jsonObject = response.getJSONObject();
                                saveNewUser(jsonObject);
                                showLogin.dismiss();
                            }else{
                                Toast.makeText(mContext, "Error!", Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                            Toast.makeText(mContext, "Error!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Copies Facebook profile fields onto the current Parse user and saves them with a blocking
     * call. Each getString throws JSONException if its key is absent, which skips the remaining
     * puts and the save. For example, with birthday missing, the first four values are set in
     * memory but never saved.
     */
    private void saveNewUser(JSONObject object) {
        ParseUser user = ParseUser.getCurrentUser();
        try {
            // A failed fetch is only logged; the puts and the save are still attempted.
            user.fetchIfNeeded();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            user.put("firstName", object.getString("first_name"));
            user.put("lastName", object.getString("last_name"));
            user.put("gender", object.getString("gender"));
            user.put("email", object.getString("email"));
            user.put("birthday", object.getString("birthday"));
            try {
                user.save();
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the fragment, so favorites changed in other screens show up
        // here.
        loadFavorites();
    }

    // Sign up
    private class ModalRegister extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The full-screen theme makes the registration form cover the whole screen, above the
            // login dialog.
            AlertDialog.Builder alertDialogRegister = new AlertDialog.Builder(
                    mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            LayoutInflater inflater = mContext.getLayoutInflater();

            View viewModal = inflater.inflate(R.layout.modal_register, null);

            ImageButton btnCancel = (ImageButton) viewModal.findViewById(R.id.btnCancel);
            Button btnRegister = (Button) viewModal.findViewById(R.id.btnRegister);
            final EditText editTextEmail = (EditText) viewModal.findViewById(R.id.editTextEmail);
            final EditText editTextUser = (EditText) viewModal.findViewById(R.id.editTextUser);
            final EditText editTextName = (EditText) viewModal.findViewById(R.id.editTextName);
            final EditText editTextLastName = (EditText) viewModal.findViewById(R.id.editTextLastName);
            final EditText editTextPassword = (EditText) viewModal.findViewById(R.id.editTextPassword);
            final EditText editTextConfirmPassword = (EditText) viewModal.findViewById(R.id.editTextConfirmPassword);

            //Create dismiss listener
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRegister.dismiss();
                }
            });

            //create click listener
            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //check for empty fields
                    //username e-mail name last name
                    if (editTextEmail.getText().toString().isEmpty()
                            || editTextUser.getText().toString().isEmpty()
                            || editTextName.getText().toString().isEmpty()
                            || editTextLastName.getText().toString().isEmpty()
                            || editTextPassword.getText().toString().isEmpty()
                            || editTextConfirmPassword.getText().toString().isEmpty()){

                        Toast.makeText(mContext,"Se requiere completar el formulario!",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // Password and confirmation must match exactly, including case and spaces.
                        if (editTextPassword.getText().toString().equals(editTextConfirmPassword.getText().toString())) {
                            //define username and password
                            String username = editTextUser.getText().toString();
                            String password = editTextPassword.getText().toString();

                            // Sign-up is done on the current user object itself, giving it the
                            // entered username and password.
                            final ParseUser user = ParseUser.getCurrentUser();
                            user.setUsername(username);
                            user.setPassword(password);
                            user.signUpInBackground(new SignUpCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e!=null) {

                                        Toast.makeText(mContext, "Fallo en el Registro!", Toast.LENGTH_SHORT).show();
                                    } else{
                                        // The profile fields are saved in a second request, made
                                        // only after sign-up succeeds. Gender is set to the fixed
                                        // value "male" rather than read from the form.
                                        ParseUser user = ParseUser.getCurrentUser();
                                        user.put("lastName", editTextLastName.getText().toString());
                                        user.put("gender", "male");
                                        user.put("firstName",editTextName.getText().toString());
                                        user.put("email", editTextEmail.getText().toString());
                                        user.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e!=null){
                                                    Toast.makeText(mContext,"Fallo en guardar Registro!",Toast.LENGTH_SHORT).show();
                                                } else{
                                                    try {
                                                        // Blocking fetch; if it throws, the dismissals, the
                                                        // toast and the reload below are all skipped
                                                        // silently.
                                                        user.fetchIfNeeded();
                                                        showRegister.dismiss();
                                                        // The login dialog is closed too, because
                                                        // registration is opened from it.
                                                        showLogin.dismiss();
                                                        Toast.makeText(mContext,"Login success!",Toast.LENGTH_SHORT).show();

                                                        //Update the list of favorites
                                                        loadFavorites();

                                                    } catch (ParseException e1) {
                                                    }

                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        } else{
                            //Confirmación inválida
                            Toast.makeText(mContext,"Confirmación de contraseña inválida!",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            alertDialogRegister.setView(viewModal);

            // Setting Dialog Title
            alertDialogRegister.setTitle("");

            // show returns the dialog, which is stored so the button listeners can dismiss it
            // later.
            showRegister = alertDialogRegister.show();
            // Keeps the soft keyboard hidden when the dialog opens, until a field is tapped.
            showRegister.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        }
    }

    // Sign in
    private class ModalLogin extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            AlertDialog.Builder alertDialogLogin = new AlertDialog.Builder(
                    mContext, android.R.style.Theme_Translucent_NoTitleBar);
            LayoutInflater inflater = mContext.getLayoutInflater();

            View viewModal = inflater.inflate(R.layout.modal_login, null);

            ImageButton btnCancel = (ImageButton) viewModal.findViewById(R.id.btnCancel);
            Button btnLogin = (Button) viewModal.findViewById(R.id.btnLogin);
            Button btnFacebookParse = (Button) viewModal.findViewById(R.id.btnFacebookParse);
            TextView textView_register = (TextView) viewModal.findViewById(R.id.textView_register);
            final EditText editTextUser = (EditText) viewModal.findViewById(R.id.editTextUser);
            final EditText editTextPassword = (EditText) viewModal.findViewById(R.id.editTextPassword);

            textView_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showModalRegister();
                }
            });

            //Create dismiss listener
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLogin.dismiss();
                }
            });

            btnFacebookParse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The email and user_birthday permissions cover the email and birthday fields
                    // that getUserDetailsFromFB later reads.
                    List<String> permissions = Arrays.asList("public_profile", "email", "user_birthday", "user_friends");
                    // Passing the fragment makes the Facebook activity result arrive at this
                    // fragment's onActivityResult, which forwards it to ParseFacebookUtils.
                    ParseFacebookUtils.logInWithReadPermissionsInBackground(mFragment, permissions, new LogInCallback() {
                        @Override
                        public void done(ParseUser user, ParseException err) {
                            // A null user means the login was cancelled or failed; logOut clears
                            // any partial Parse session.
                            if (user == null) {
                                Toast.makeText(mContext, "Fallo en el Registro!", Toast.LENGTH_SHORT).show();
                                ParseUser.logOut();
                            } else if (user.isNew()) {
                                progress = new TransparentProgressDialog(mContext, R.drawable.progress);
                                progress.show();
                                getUserDetailsFromFB();
                                loadFavorites();
                            } else {
                                progress = new TransparentProgressDialog(mContext, R.drawable.progress);
                                progress.show();
                                loadFavorites();
                            }
                        }
                    });
                }
            });


            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both fields must be non-empty before a login request is sent.
                    if (editTextUser.getText().toString().isEmpty() || editTextPassword.getText().toString().isEmpty()){
                        Toast.makeText(mContext,"Usuario y contraseña son requeridos!",Toast.LENGTH_SHORT).show();

                    }else{

                        //Login to proceed
                        ParseUser.logInInBackground(editTextUser.getText().toString(),
                                editTextPassword.getText().toString(), new LogInCallback() {
                                    // On success the progress dialog is shown and loadFavorites
                                    // runs. Its callback dismisses both the progress dialog and
                                    // this login dialog.
                                    public void done(ParseUser user, ParseException e) {
                                        if (user != null) {
                                            progress = new TransparentProgressDialog(mContext, R.drawable.progress);
                                            progress.show();
                                            loadFavorites();
                                        } else {
                                            Toast.makeText(mContext,"Verifique usuario y contraseña",Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                    }
                }
            });

            alertDialogLogin.setView(viewModal);
            alertDialogLogin.setTitle("");

            showLogin = alertDialogLogin.show();
            showLogin.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Parse's Facebook helper handles the result first, then the shared callback manager gets
        // the same request and result codes.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


}
