/*
 * Shows the current Parse user's profile (names, photo and a favorites count) or a signed-out
 * panel, and runs sign-in, sign-up, Facebook sign-in, sign-out and profile editing through
 * full-screen dialogs. A current user with no username is treated as signed out: that check picks
 * the panel, the menu items and which menu action runs. Each dialog is built in the onPostExecute
 * of an AsyncTask whose background step does nothing, and the shown dialog is kept in a field so
 * the Parse and Graph API callbacks can dismiss it and update the shared views later. A new photo
 * takes the path selectImage, then startActivityForResult with code 1 (camera) or 2 (gallery),
 * then onActivityResult and resultImage. resultImage writes the photo into the edit dialog's
 * image, which the save button then uploads.
 */
package com.example.fcardona.yoohoo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    /**
     * Hosting activity, set in onCreate. It is used for dialogs, toasts, resources and the layout
     * inflater, so nothing here may run before onCreate.
     */
    private Activity mContext;

    /**
     * Each holds the dialog of its kind that was shown last, so callbacks can dismiss it. Each is
     * null until its modal has been shown once. getUserDetailsFromParse and getUserDetailsFromFB
     * dismiss showLogin, which holds because they are only reached from the login dialog's
     * buttons.
     */
    private AlertDialog showLogin;
    private AlertDialog showRegister;
    private AlertDialog showEditProfile;

    /**
     * The fragment itself, kept so the anonymous Facebook listener can pass it to
     * ParseFacebookUtils, where "this" would be the listener.
     */
    private Fragment mFragment;

    /**
     * imgProfile is the photo on the profile panel. imgProfileEdit is rebound each time the edit
     * dialog is built, and resultImage writes the picked photo into it.
     */
    private ImageView imgProfile;
    private ImageView imgProfileEdit;
    // Set when the stored photo could not be loaded into the edit dialog and no new one is picked,
    // so that saving keeps the stored photo instead of the placeholder.
    private boolean storedImageFailed;

    /**
     * Once a current user exists, exactly one of these two panels is visible. With no current
     * user, both stay hidden.
     */
    private LinearLayout layoutProfile;
    private RelativeLayout layoutNoProfile;

    private TextView textView_FirstName;
    private TextView textView_LastName;

    /**
     * Shows the number of favorites. It is only written when that number is above zero, so zero
     * leaves the text it already had.
     */
    private Button btnCount;

    /**
     * Day/month/year with leading zeros, so 5 March 1990 formats as "05/03/1990". It is used only
     * for the birthday label in the edit dialog.
     */
    private DateFormat df;

    /**
     * Titles the login menu item switches between, depending on whether a user with a username is
     * signed in.
     */
    private static String LOGIN = "Iniciar Sesión";
    private static String LOGOUT = "Cerrar Sesión";

    /**
     * Both stay null until onCreateOptionsMenu runs, which needs setHasOptionsMenu(true) from
     * onCreate. That is why every later use checks them for null.
     */
    private MenuItem loginItem;
    private MenuItem editItem;

    /**
     * Shared Facebook callback manager from the application object; onActivityResult forwards
     * every result to it.
     */
    private CallbackManager callbackManager;
    /******************************************* Override ******************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The options menu is only turned on when the activity has a support action bar. Without
        // one, loginItem and editItem stay null.
        if(((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().show();

            setHasOptionsMenu(true);
        }

        mContext = getActivity();
        // Keeps the soft keyboard from opening on its own while the fragment is shown.
        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mFragment = this;

        df = new SimpleDateFormat("dd/MM/yyyy");

        // The application object must be a SpotApp, or this cast throws.
        SpotApp mApp = (SpotApp)mContext.getApplicationContext();
        callbackManager = mApp.getCallbackManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        ParseUser user = ParseUser.getCurrentUser();

        layoutProfile = (LinearLayout)view.findViewById(R.id.layoutProfile);
        layoutNoProfile = (RelativeLayout)view.findViewById(R.id.layoutNoProfile);

        imgProfile = (ImageView)view.findViewById(R.id.imgProfile);
        textView_FirstName = (TextView)view.findViewById(R.id.textView_FirstName);
        textView_LastName = (TextView)view.findViewById(R.id.textView_LastName);

        btnCount = (Button)view.findViewById(R.id.btnCount);

        // Both panels are hidden first, so a null current user leaves neither one shown.
        layoutProfile.setVisibility(View.GONE);
        layoutNoProfile.setVisibility(View.GONE);

        try
        {
            if(user != null){
                if(user.getUsername() != null){
                    layoutProfile.setVisibility(View.VISIBLE);
                    layoutNoProfile.setVisibility(View.GONE);

                    // Loads the user's fields from the server when they are not yet present
                    // locally. A ParseException from this call, or from getData below, skips the
                    // rest of the block and is swallowed by the empty catch.
                    user.fetchIfNeeded();

                    if(user.getString("firstName") != null){
                        textView_FirstName.setText(user.getString("firstName"));
                    }

                    if(user.getString("lastName") != null){
                        textView_LastName.setText(user.getString("lastName"));
                    }

                    if(user.getParseFile("profileImage") != null){
                        // The left padding dimension is only applied when a stored photo exists;
                        // otherwise the layout's default image keeps its own padding.
                        int left = (int)mContext.getResources().getDimension(R.dimen.paddingLeftImage);

                        Bitmap bmp = BitmapFactory.decodeByteArray(user.getParseFile("profileImage").getData(), 0, user.getParseFile("profileImage").getData().length);

                        imgProfile.setImageBitmap(bmp);
                        imgProfile.setScaleType(ImageView.ScaleType.FIT_XY);
                        imgProfile.setPadding(left, 0, 0, 0);
                    }

                    // Shows the count cached on SpotApp, which loadFavorites fills in after a
                    // sign-in.
                    if(SpotApp.getContext().getFavorites().size() > 0)
                        btnCount.setText(String.valueOf(SpotApp.getContext().getFavorites().size()));

                }else{
                    layoutProfile.setVisibility(View.GONE);
                    layoutNoProfile.setVisibility(View.VISIBLE);}
            }}catch (ParseException e){
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Sets the menu's starting state from the same username test that onCreateView uses.
        inflater.inflate(R.menu.menu_profile, menu);

        loginItem = menu.findItem(R.id.action_login);
        editItem = menu.findItem(R.id.action_edit);

        ParseUser user = ParseUser.getCurrentUser();
        // With no current user at all, both items keep the visibility given in the menu resource.
        if(user != null){
            if(user.getUsername() == null){
                editItem.setVisible(false);
                loginItem.setVisible(true);

                loginItem.setTitle(LOGIN);
            }else{
                editItem.setVisible(true);
                loginItem.setVisible(true);

                loginItem.setTitle(LOGOUT);}}

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ParseUser user = ParseUser.getCurrentUser();

        switch (item.getItemId()) {
            case R.id.action_edit:
                // Editing is only offered to a signed-in user; for any other user the tap does
                // nothing.
                if(user != null && user.getUsername() != null)
                    showModalEditProfile();

                break;
            case R.id.action_login:
                if(user != null){
                    // A user with no username gets the login dialog. Any other user is signed out
                    // and the screen is reset to the signed-out panel.
                    if(user.getUsername() == null) {
                        showModalLogin();
                    }else{
                        ParseUser.logOut();

                        // The cached favorites are cleared so the next user does not see this
                        // user's count. btnCount's text is not reset here.
                        SpotApp.getContext().getFavorites().clear();

                        layoutProfile.setVisibility(View.GONE);
                        layoutNoProfile.setVisibility(View.VISIBLE);

                        textView_FirstName.setText(R.string.strFirstName);
                        textView_LastName.setText(R.string.strLastName);

                        // Puts back the placeholder image, because a sign-in replaced it with the
                        // user's photo.
                        imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.profile));

                        if(loginItem != null ){
                            loginItem.setVisible(true);
                            loginItem.setTitle(LOGIN);
                        }

                        if(editItem != null )
                            editItem.setVisible(false);
                    }
                }
                break;
            default:
                break;
        }

        // The result of the superclass call is always returned, whether or not this method handled
        // the item.
        return super.onOptionsItemSelected(item);
    }

    /*********************************************** Show Modal ************************************/
    private void showModalLogin() {
        // Building each dialog inside an AsyncTask's onPostExecute keeps the work on the UI
        // thread; the empty string argument is not read.
        new ModalLogin().execute("");
    }

    private void showModalRegister() {
        new ModalRegister().execute("");
    }

    private void showModalEditProfile() {
        new ModalEditProfile().execute("");
    }

    /*********************************************** Load Data and Backend *************************/
    private void getUserDetailsFromParse(ParseUser user) {
        // Runs after a username/password login and after a Facebook login of an existing user. It
        // fills the panel from the Parse user, switches to the profile panel, closes the login
        // dialog, sets the menu to signed-in and reloads favorites.
        try {
            user.fetchIfNeeded();

            if (user.getString("firstName") != null) {
                textView_FirstName.setText(user.getString("firstName"));
            }

            if (user.getString("lastName") != null) {
                textView_LastName.setText(user.getString("lastName"));
            }

            // Only a stored photo replaces the image. With no photo, whatever imgProfile already
            // showed stays.
            if (user.getParseFile("profileImage") != null) {
                Bitmap bmp = BitmapFactory.decodeByteArray(user.getParseFile("profileImage").getData(), 0, user.getParseFile("profileImage").getData().length);

                imgProfile.setImageBitmap(bmp);
            }

            layoutNoProfile.setVisibility(View.GONE);
            layoutProfile.setVisibility(View.VISIBLE);
            showLogin.dismiss();

            if (loginItem != null) {
                loginItem.setVisible(true);
                loginItem.setTitle(LOGOUT);
            }

            if (editItem != null)
                editItem.setVisible(true);

            // Favorites load last, so the count updates only after the panel is already showing.
            loadFavorites();

        } catch (ParseException e) { e.printStackTrace();}
    }

    /**
     * Runs only for a user newly created through Facebook. It reads the Graph "me" node, fills the
     * panel, loads the photo and copies the profile into Parse. Unlike getUserDetailsFromParse, it
     * leaves the menu items and favorites as they are.
     */
    private void getUserDetailsFromFB() {
        Bundle params = new Bundle();
        // Names the fields the Graph API returns. Later code reads id, first_name, last_name,
        // gender, email and birthday from them.
        params.putString("fields", "id,email,name,cover,picture.type(large),birthday,gender,first_name,last_name");

        new GraphRequest(AccessToken.getCurrentAccessToken(), "me",params, HttpMethod.GET,new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response != null) {
                    try {
                        // Any missing key or bad value below throws. The catch then shows "Error!"
                        // and leaves the login dialog open, with the panel possibly half filled.
                        JSONObject object = response.getJSONObject();

                        textView_FirstName.setText(object.getString("first_name"));
                        textView_LastName.setText(object.getString("last_name"));

                        if (object.has("picture")) {
                            // The photo URL is built from the user id rather than read from the
                            // returned picture object. The picture key only gates whether this
                            // branch and saveNewUser run.
                            String profilePicUrl = "https://graph.facebook.com/" + object.getString("id") + "/picture?type=large";
                            Picasso.with(mContext.getApplicationContext()).load(profilePicUrl).into(imgProfile);

                            saveNewUser(object);
                        }

                        layoutNoProfile.setVisibility(View.GONE);
                        layoutProfile.setVisibility(View.VISIBLE);
                        showLogin.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();

                        Toast.makeText(mContext, "Error!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "Error!", Toast.LENGTH_SHORT).show();
                }}
        }).executeAsync();
    }

    /**
     * Copies the Facebook profile into the current Parse user and saves it in the background. The
     * fields are put one by one, so a missing key stops the copy before the save. The keys put
     * before that stay only on the local object.
     */
    private void saveNewUser(JSONObject object) {
        final ParseUser parseUser = ParseUser.getCurrentUser();

        try { parseUser.fetchIfNeeded();
        } catch (ParseException e) { e.printStackTrace();}

        try {
            parseUser.put("firstName", object.getString("first_name"));
            parseUser.put("lastName", object.getString("last_name"));
            parseUser.put("gender", object.getString("gender"));
            parseUser.put("email", object.getString("email"));
            // The birthday string goes to the Date(String) constructor. A value it cannot parse
            // throws IllegalArgumentException, which is not caught here; the catch in
            // getUserDetailsFromFB handles it and shows "Error!".
            parseUser.put("birthday", new Date(object.getString("birthday")));

            parseUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException ex) {
                    if (ex == null) {
                        // After a successful save, the user is fetched again only if its data is
                        // not already available. A failed save is ignored.
                        try { parseUser.fetchIfNeeded();
                        } catch (ParseException e1) { e1.printStackTrace();}
                    }}
            });
        }catch(JSONException ex){ ex.printStackTrace();}
    }

    private void selectImage() {
        // Labels are matched by text in onClick, so a label changed here must also change in the
        // comparisons below.
        final CharSequence[] options = { "Camara", "Fototeca","Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle("Editar Foto de Perfil");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {

                if (options[item].equals("Camara"))
                {
                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its photo to temp.jpg at the root of external storage.
                    // resultImage looks up that same file name for request code 1.
                    File f = new File(android.os.Environment.getExternalStorageDirectory(), "temp.jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                    startActivityForResult(intent, 1);
                }
                else if (options[item].equals("Fototeca"))
                {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Opens the gallery. Request code 2 tells resultImage to resolve the returned
                    // content URI to a file path.
                    startActivityForResult(intent, 2);
                }
                else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }

    /**
     * Refreshes the favorites cached on SpotApp from Parse and shows their count. It does nothing
     * unless a user with a username is signed in.
     */
    private void loadFavorites() {
        ParseUser user = ParseUser.getCurrentUser();

        if(user != null && user.getUsername() != null){
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Favorites");
            // Matches Favorites rows whose "user" value contains the current user's objectId.
            // include("business") loads the linked business objects along with each row.
            query.whereContains("user", user.getObjectId());
            query.include("business");
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> results, ParseException e) {
                    // On a query error, the cache and the count are left as they were.
                    if (e == null) {
                        // The result is stored first, so the count shown is this result's.
                        SpotApp.getContext().setFavorites(results);

                        if(SpotApp.getContext().getFavorites().size() > 0)
                            btnCount.setText(String.valueOf(SpotApp.getContext().getFavorites().size()));
                    }}
            });
        }
    }

    /************************************* Asynctask ***********************************************/
    private class ModalEditProfile extends AsyncTask<String, String, String>{
        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String... strings) {
            // No background work is done. The dialog is built in onPostExecute on the UI thread.
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            // A light full-screen theme with no title bar, so the dialog covers the whole screen.
            AlertDialog.Builder alertDialogEdit = new AlertDialog.Builder(mContext, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

            LayoutInflater inflater = mContext.getLayoutInflater();
            View viewModal = inflater.inflate(R.layout.modal_editprofile, null);

            Button btnCancel = (Button) viewModal.findViewById(R.id.btnCancel);
            Button btnGuardar = (Button) viewModal.findViewById(R.id.btnGuardar);

            final EditText editText_FirstName = (EditText)viewModal.findViewById(R.id.editText_FirstName);
            final EditText editText_LastName = (EditText)viewModal.findViewById(R.id.editText_LastName);

            final TextView textView_Birthday = (TextView)viewModal.findViewById(R.id.textView_Birthday);
            final TextView textView_Gender = (TextView)viewModal.findViewById(R.id.textView_Gender);

            // Rebinding the field points resultImage at this dialog's image and not at one from an
            // earlier dialog.
            imgProfileEdit = (ImageView)viewModal.findViewById(R.id.imgProfileEdit);
            imgProfileEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectImage();
                }
            });

            // The current user is used without a null check. The only caller, the edit menu
            // action, checks first that a user with a username exists.
            final ParseUser user = ParseUser.getCurrentUser();
            if(user.getString("firstName") != null)
                editText_FirstName.setText(user.getString("firstName"));

            if(user.getString("lastName") != null)
                editText_LastName.setText(user.getString("lastName"));

            if(user.getString("gender") != null)
                textView_Gender.setText(user.getString("gender"));
            else
                textView_Gender.setText("");

            if(user.getDate("birthday") != null)
                textView_Birthday.setText(df.format(user.getDate("birthday")));
            else
                textView_Birthday.setText("");

            // Reset on every opening so a failure from an earlier dialog is not carried over.
            storedImageFailed = false;
            // With no stored photo, the edit image keeps the drawable from the layout, and that
            // drawable is what a save uploads.
            if(user.getParseFile("profileImage") != null){
                try{
                    Bitmap bmp = BitmapFactory.decodeByteArray(user.getParseFile("profileImage").getData(), 0, user.getParseFile("profileImage").getData().length);

                    imgProfileEdit.setImageBitmap(bmp);

                }catch(ParseException e){storedImageFailed = true;}
            }

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showEditProfile.dismiss();}
            });

            btnGuardar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both names are required. Gender is taken back from its label, and the
                    // birthday label is only shown, never saved.
                    if(!editText_FirstName.getText().toString().isEmpty() && !editText_LastName.getText().toString().isEmpty()){
                        final ParseUser user = ParseUser.getCurrentUser();

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The upload takes whatever bitmap the edit image holds, whether or not a
                        // new photo was picked; it replaces the stored photo unless that photo
                        // failed to load and none was picked. The cast requires that drawable to
                        // be a BitmapDrawable. It is stored as JPEG at quality 70.
                        Bitmap bitmap = ((BitmapDrawable)imgProfileEdit.getDrawable()).getBitmap();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                        byte[] data = stream.toByteArray();
                        // The file name is the username with whitespace removed, so "ana maria" is
                        // stored as "anamaria_thumb.jpg".
                        final String thumbName = user.getUsername().replaceAll("\\s+", "");
                        final ParseFile parseFile = new ParseFile(thumbName + "_thumb.jpg", data);
                        // The user is only updated once the file upload has finished. The upload's
                        // exception is not examined, so the user save runs in either case.
                        parseFile.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                user.put("firstName", editText_FirstName.getText().toString());
                                user.put("lastName", editText_LastName.getText().toString());
                                user.put("gender", textView_Gender.getText().toString());
                                if (!storedImageFailed)
                                    user.put("profileImage", parseFile);
                                user.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        // On a failed save, the dialog stays open and no message
                                        // is shown.
                                        if (e == null) {
                                            try {
                                                user.fetchIfNeeded();

                                                if (user.getString("firstName") != null) {
                                                    textView_FirstName.setText(user.getString("firstName"));
                                                }

                                                if (user.getString("lastName") != null) {
                                                    textView_LastName.setText(user.getString("lastName"));
                                                }

                                                if (user.getParseFile("profileImage") != null) {
                                                    Bitmap bmp = BitmapFactory.decodeByteArray(user.getParseFile("profileImage").getData(), 0, user.getParseFile("profileImage").getData().length);

                                                    imgProfile.setImageBitmap(bmp);
                                                }

                                                // The dialog closes only after the panel has been
                                                // refreshed from the saved user.
                                                showEditProfile.dismiss();

                                            } catch (ParseException e1) {e1.printStackTrace();
                                            }

                                        }
                                    }
                                });
                            }
                        });

                    }else{
                        Toast.makeText(mContext, "Se requiere completar el formulario!", Toast.LENGTH_SHORT).show();
                    }}
            });

            alertDialogEdit.setView(viewModal);
            alertDialogEdit.setTitle("");

            // show() returns the dialog, which is kept so the buttons and callbacks can dismiss
            // it.
            showEditProfile = alertDialogEdit.show();
            showEditProfile.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    private class ModalRegister extends AsyncTask<String, String, String>{
        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String... strings) {
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            // The same full-screen dialog setup as the edit and login modals.
            AlertDialog.Builder alertDialogRegister = new AlertDialog.Builder(mContext, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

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

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRegister.dismiss();
                }});

            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All six fields must be non-empty before the passwords are compared.
                    if(!(editTextEmail.getText().toString().isEmpty()) && !(editTextUser.getText().toString().isEmpty()) && !(editTextName.getText().toString().isEmpty()) && !(editTextLastName.getText().toString().isEmpty()) && !(editTextPassword.getText().toString().isEmpty()) && !(editTextConfirmPassword.getText().toString().isEmpty())){
                        if(editTextPassword.getText().toString().equals(editTextConfirmPassword.getText().toString())){
                            String accountUsername = editTextUser.getText().toString();
                            String accountPassword = editTextPassword.getText().toString();

                            // Sign-up gives the existing current user a username and password, so
                            // a current user must exist here.
                            final ParseUser user = ParseUser.getCurrentUser();

                            user.setUsername(accountUsername);
                            user.setPassword(accountPassword);

                            user.signUpInBackground(new SignUpCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e != null) {
                                        Toast.makeText(mContext, "Fallo en el Registro!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        final ParseUser user = ParseUser.getCurrentUser();
                                        user.put("lastName", editTextLastName.getText().toString());
                                        // Gender is always set to "male"; the form has no gender
                                        // field.
                                        user.put("gender", "male");
                                        user.put("firstName", editTextName.getText().toString());
                                        user.put("email",editTextEmail.getText().toString());

                                        // Names and email are saved in a second request, only
                                        // after sign-up has succeeded.
                                        user.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e != null) {
                                                    Toast.makeText(mContext, "Fallo en guardar Registro!", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    try {
                                                        user.fetchIfNeeded();

                                                        if (user.getString("firstName") != null)
                                                            textView_FirstName.setText(user.getString("firstName"));

                                                        if (user.getString("lastName") != null)
                                                            textView_LastName.setText(user.getString("lastName"));

                                                        if (user.getParseFile("profileImage") != null) {
                                                            Bitmap bmp = BitmapFactory.decodeByteArray(user.getParseFile("profileImage").getData(), 0, user.getParseFile("profileImage").getData().length);

                                                            imgProfile.setImageBitmap(bmp);
                                                        }

                                                        // Both dialogs close because registration is opened
                                                        // from the login dialog, so showLogin is set by the
                                                        // time this runs.
                                                        showRegister.dismiss();
                                                        showLogin.dismiss();

                                                        layoutNoProfile.setVisibility(View.GONE);
                                                        layoutProfile.setVisibility(View.VISIBLE);

                                                        // As on the other paths, loginItem is null
                                                        // without an action bar.
                                                        if (loginItem != null)
                                                            loginItem.setTitle(LOGOUT);

                                                    } catch (ParseException e1) {
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }else{
                            Toast.makeText(mContext, "Confirmación de contraseña inválida!", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mContext, "Se requiere completar el formulario!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            alertDialogRegister.setView(viewModal);
            alertDialogRegister.setTitle("");

            showRegister = alertDialogRegister.show();
            showRegister.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    private class ModalLogin extends AsyncTask<String, String, String>{
        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String... strings) {
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            // Builds the login dialog with username/password login, Facebook login and a link to
            // the register dialog.
            AlertDialog.Builder alertDialogLogin = new AlertDialog.Builder(mContext, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

            LayoutInflater inflater = mContext.getLayoutInflater();
            View viewModal = inflater.inflate(R.layout.modal_login, null);

            ImageButton btnCancel = (ImageButton) viewModal.findViewById(R.id.btnCancel);
            Button btnLogin = (Button) viewModal.findViewById(R.id.btnLogin);
            Button btnFacebookParse = (Button) viewModal.findViewById(R.id.btnFacebookParse);
            TextView textView_register = (TextView)viewModal.findViewById(R.id.textView_register);

            final EditText editTextUser = (EditText) viewModal.findViewById(R.id.editTextUser);
            final EditText editTextPassword = (EditText) viewModal.findViewById(R.id.editTextPassword);

            textView_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The register dialog opens on top of the login dialog, which stays open until
                    // a registration succeeds.
                    showModalRegister();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLogin.dismiss();
                }});

            btnFacebookParse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Read permissions requested from Facebook, which cover the email and birthday
                    // fields saveNewUser reads.
                    List<String> permissions = Arrays.asList("public_profile", "email", "user_birthday", "user_friends");

                    // Passing the fragment sends the Facebook result to this fragment's
                    // onActivityResult, which forwards it to ParseFacebookUtils to finish this
                    // call.
                    ParseFacebookUtils.logInWithReadPermissionsInBackground(mFragment, permissions, new LogInCallback() {
                        @Override
                        public void done(ParseUser user, ParseException err) {
                            // A null user covers both a cancelled login and a failed one; err is
                            // not read.
                            if (user == null) {
                                Toast.makeText(mContext, "Fallo en el Registro!", Toast.LENGTH_SHORT).show();
                            } else if (user.isNew()) {
                                Toast.makeText(mContext, "User signed up and logged in through Facebook!", Toast.LENGTH_SHORT).show();

                                getUserDetailsFromFB();

                            } else {
                                Toast.makeText(mContext, "User logged in through Facebook!", Toast.LENGTH_SHORT).show();

                                getUserDetailsFromParse(user);
                            }
                        }
                    });
                }
            });

            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both fields must be non-empty before a login request is sent.
                    if(!(editTextUser.getText().toString().isEmpty()) && !(editTextPassword.getText().toString().isEmpty())){
                        // On failure the dialog stays open and a long toast asks the user to check
                        // the username and password.
                        ParseUser.logInInBackground(editTextUser.getText().toString(), editTextPassword.getText().toString(), new LogInCallback() {
                            @Override
                            public void done(ParseUser user, ParseException e) {
                                if (user != null) {

                                    getUserDetailsFromParse(user);

                                } else {
                                    Toast.makeText(mContext, "Verifique usuario y contraseña", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }else{
                        Toast.makeText(mContext, "Usuario y contraseña son requeridos!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            alertDialogLogin.setView(viewModal);
            alertDialogLogin.setTitle("");

            showLogin = alertDialogLogin.show();
            showLogin.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /*********************************************** Result Image **********************************/
    private void resultImage(int requestCode, Intent data){
        // Request code 1 is the camera. It scans the external storage root for temp.jpg, and if
        // the file is not there, f stays the directory.
        if (requestCode == 1)
        {
            File f = new File(Environment.getExternalStorageDirectory().toString());
            for (File temp : f.listFiles()) {
                if (temp.getName().equals("temp.jpg")) {
                    f = temp;
                    break;
                }
            }try
            {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

                // A directory or an unreadable file decodes to null. createScaledBitmap then
                // throws, and the catch below logs the exception and leaves the image unchanged.
                Bitmap bitmap = BitmapFactory.decodeFile(
                        f.getAbsolutePath(), bitmapOptions);

                ViewGroup.LayoutParams layout = imgProfileEdit
                        .getLayoutParams();

                // The photo is scaled to the edit image's current size, so a 3000x4000 photo shown
                // in a 300x300 view is stored as 300x300.
                imgProfileEdit.setImageBitmap(Bitmap.createScaledBitmap(bitmap, imgProfileEdit.getWidth(), imgProfileEdit.getHeight(), true));
                // Clearing the flag makes the next save upload this new photo.
                storedImageFailed = false;
                imgProfileEdit.setVisibility(View.VISIBLE);
                imgProfileEdit.setLayoutParams(layout);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        else if (requestCode == 2)
        {
            // Request code 2 is the gallery. The returned content URI is turned into a file path
            // through the MediaStore DATA column.
            Uri selectedImage = data.getData();

            String[] filePath = { MediaStore.Images.Media.DATA };
            String picturePath = "";

            Cursor c = SpotApp.getContext().getContentResolver().query(selectedImage, filePath, null, null, null);
            // A null cursor leaves picturePath empty, and the check below then skips the image
            // update.
            if (c != null) {
                c.moveToFirst();

                int columnIndex = c.getColumnIndex(filePath[0]);
                picturePath = c.getString(columnIndex);
                c.close();
            }

            if(!picturePath.isEmpty()){
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                // A file that does not decode, or an edit image with no size yet, leaves the image
                // as it was: createScaledBitmap would throw.
                if (bitmap == null || imgProfileEdit.getWidth() == 0 || imgProfileEdit.getHeight() == 0) return;

                ViewGroup.LayoutParams layout = imgProfileEdit.getLayoutParams();

                imgProfileEdit.setImageBitmap(Bitmap.createScaledBitmap(bitmap, imgProfileEdit.getWidth(), imgProfileEdit.getHeight(), true));
                storedImageFailed = false;
                imgProfileEdit.setVisibility(View.VISIBLE);
                imgProfileEdit.setLayoutParams(layout);
            }}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to ParseFacebookUtils and to the Facebook callback manager, whichever
        // request it answers.
        super.onActivityResult(requestCode, resultCode, data);

        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Only successful results reach resultImage, so a cancelled camera or gallery leaves the
        // edit image as it was. resultImage acts only on request codes 1 and 2.
        if (resultCode == Activity.RESULT_OK)
            resultImage(requestCode, data);
    }
}
