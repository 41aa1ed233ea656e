/*
 * Collects a taxi request (name, email, pickup coordinates and address, phone and payment method)
 * and, once it passes validation, stores it and moves on to UbicacionTaxitasActivity. onCreate
 * reads the LatLng and user data from the launching intent, fills the form, loads the user's last
 * phone from Parse through SettinInicial, and wires the spinner and the favourites, save,
 * voucher-check and send buttons. The spinner sets position0 or position1, and the send button
 * uses those flags to pick checkposition0 (cash: address and phone required) or checkposition1
 * (voucher: a validated company required). Both checks end in enviarsolicitud, which saves
 * preferences, updates the Parse user's phone, mails a thank-you note through SendMailTask and
 * finishes.
 */
package com.mivivik.uio;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SolicitarTaxiActivity extends Activity {

    final Context context = this;
    Random r = new Random();
    String user = "usuario";
    String TAG;
    Intent intent;
    Intent thisintent;
    Button favoritos;
    EditText direccionUser;
    AutoCompleteTextView emailEdit;
    EditText voucher;
    EditText coordenadas;
    EditText telefono;
    EditText nombres;
    TextView direccion;
    TextView destin;
    Toast toast;
    LatLng loc;
    ParseObject direcciones;
    ParseObject locDir;
    String dir,tel;
    String direccionTXT;
    Button sendButton,save,validar;
    Spinner mySpinner;
    TextView empresa;
    Intent theintent;

    /**
     * Payment labels shown by MyAdapter. Index 0 is cash and index 1 is voucher, which matches the
     * position checks in the spinner listener.
     */
    String[] mPago ={"Efectivo","Voucher"};
    /**
     * Icons picked by the same index as mPago. The adapter holds only the two mPago entries, so
     * only the first two images are ever reached.
     */
    int[] arr_images = {R.drawable.cash, R.drawable.creditcard,R.drawable.voucher};

    String estado_pago = "ninguno";
    View focusView = null;
    /**
     * The spinner listener sets these together, so exactly one is true after a choice. Both stay
     * false until then, and in that case the send button runs neither check.
     */
    boolean position0, position1;

    //EmailValidation
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$",Pattern.CASE_INSENSITIVE);

    Boolean isInternetPresent = false;
    ConnectionDetector cd;

    /**
     * Name of the private preferences file where enviarsolicitud keeps the last address, phone and
     * voucher.
     */
    public static final String PREFS_DIR_TEL = "MiDireccionTel";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitar__taxi);

        cd = new ConnectionDetector(getApplicationContext());

        nombres = (EditText)findViewById(R.id.eTnombres);
        emailEdit = (AutoCompleteTextView)findViewById(R.id.eTemail);
        coordenadas = (EditText)findViewById(R.id.eTcoordenadas);

        // The launching intent is expected to carry the pickup LatLng under "LatitudLongitud" plus
        // the Name, Email, Address and Address2 strings. loc is shown as text in coordenadas.
        intent = getIntent();
        if (intent!= null){
            loc =  intent.getParcelableExtra("LatitudLongitud");
        }
        else if (thisintent != null){
            loc =  thisintent.getParcelableExtra("LatitudLongitud");
        }
        else if (theintent != null){
            loc = theintent.getParcelableExtra("LatitudLongitud");
        }

        String nombreApellido = intent.getStringExtra("Name");
        String emailuser = intent.getStringExtra("Email");
        String city = intent.getStringExtra("Address");
        String state = intent.getStringExtra("Address2");
        destin = (TextView)findViewById(R.id.tVdestino);
        nombres.setText(nombreApellido);
        coordenadas.setText(loc.toString());
        emailEdit.setText(emailuser);
        telefono = (EditText)findViewById(R.id.eTtelefono);

        // Starts loading the current Parse user's saved phone into telefono without waiting. The
        // field keeps its layout value until the query returns.
        new SettinInicial().execute();

        empresa = (TextView)findViewById(R.id.textViewEmpresa);
        validar = (Button)findViewById(R.id.buttonvalidar);
        direccion = (TextView)findViewById(R.id.eTdireccion);
        // Joins the two address extras with a comma, e.g. "Quito" and "Pichincha" become "Quito,
        // Pichincha".
        direccion.setText(city + ", " + state);
        direccionUser = (EditText)findViewById(R.id.eTdireccionUser);
        voucher = (EditText)findViewById(R.id.eTvoucher);

        mySpinner = (Spinner) findViewById(R.id.spPago);
        mySpinner.setAdapter(new MyAdapter(this, R.layout.forma_pago, mPago));

        // Only this listener shows or hides the voucher row. Cash hides the voucher field, the
        // company name and the validate button; voucher shows them and marks the voucher field as
        // required. Both choices enable sendButton.
        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0){
                    voucher.setVisibility(View.GONE);
                    empresa.setVisibility(View.GONE);
                    validar.setVisibility(View.GONE);
                    sendButton.setBackgroundResource(R.drawable.boton_selec);
                    sendButton.setClickable(true);
                    sendButton.setEnabled(true);

                    position0 = true;
                    position1 = false;
                }
                if (position == 1){
                    position1 = true;
                    position0 = false;
                            voucher.setVisibility(View.VISIBLE);
                            empresa.setVisibility(View.VISIBLE);
                            validar.setVisibility(View.VISIBLE);
                    voucher.setError(getString(R.string.error_field_required));
                    sendButton.setBackgroundResource(R.drawable.boton_selec);
                    sendButton.setClickable(true);
                    sendButton.setEnabled(true);
                } else{
                    voucher.setVisibility(View.GONE);
                    empresa.setVisibility(View.GONE);
                    validar.setVisibility(View.GONE);}

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {  }
        });

        //autocompletar correo con las cuentas del celular (con validacion)
        Account[] accounts = AccountManager.get(this).getAccounts();
        Set<String> emailSet = new HashSet<String>();
        for (Account account : accounts) {
            if (EMAIL_PATTERN.matcher(account.name).matches()) {
                emailSet.add(account.name);
            }
        }
        emailEdit.setAdapter(new ArrayAdapter<String> (this, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(emailSet)));



        //Intent para abrir las direcciones favoritas
        favoritos = (Button)findViewById(R.id.btnFav);
        // Reassigns the intent field and opens the favourites screen with request code 1 and the
        // current LatLng. The chosen address comes back through onActivityResult.
        favoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v ){
        intent = new Intent("com.mivivik.uio.DIRECCIONESFAVORITAS");
        intent.putExtra("LatitudLongitud", loc);
        startActivityForResult(intent, 1);
    }
});

        //Guardar direccion local
        save = (Button)findViewById(R.id.btnsave1);
        // Pins the typed address as a LocDir object in Parse's local datastore. Nothing is pinned
        // when the field is empty; a toast reports the outcome either way.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                direccionTXT = direccionUser.getText().toString();
                if (TextUtils.isEmpty(direccionTXT)){
                    Toast toast = Toast.makeText(getApplicationContext(),"El campo esta vacio",Toast.LENGTH_SHORT);
                    toast.show();
                }
                else
                {
                    locDir  = new ParseObject("LocDir");
                    locDir.put("direccion", direccionUser.getText().toString());
                    locDir.pinInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                Toast toast = Toast.makeText(getApplicationContext(), "Guardado", Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                Toast toast = Toast.makeText(getApplicationContext(), "Error, no se ha guardado la dirección", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    });
                }
            }
        });



        validar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The voucher must parse as an int so it can be compared with each company's
                // numeric range. Empty or non-numeric input stops here with a field error.
                final int vou;
                try {
                    vou = Integer.parseInt(voucher.getText().toString());
                } catch (NumberFormatException e) {
                    // An empty voucher, or one that is no number, falls in no range
                    voucher.setError(getString(R.string.error_field_required_2));
                    return;
                }
                // Step one looks for a Carrera that already carries this voucher text, which means
                // the voucher was spent. getFirstInBackground reports an error when no such ride
                // exists, and that error path continues to the range lookup.
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Carrera");
                query.whereEqualTo("voucher", voucher.getText().toString());
                query.getFirstInBackground(new GetCallback<ParseObject>() {
                    public void done(ParseObject object, ParseException e) {
                        if (e == null){
                            // A found ride means the voucher was already used. Clearing the field
                            // makes checkposition1 fail until a new number is validated.
                            Toast toast = Toast.makeText(getApplicationContext(),"Error, este voucher ya ha sido utilizado",Toast.LENGTH_SHORT);
                            toast.show();
                            voucher.setText("");
                        }
                        else
                        {
                            // Step two fetches every voucher range and looks for one whose
                            // inicio..fin bounds, both inclusive, contain vou. For example, vou
                            // 150 matches inicio "100" and fin "199".
                            ParseQuery<ParseObject> query = ParseQuery.getQuery("voucher");
                            query.findInBackground(new FindCallback<ParseObject>() {
                                // Flag on this anonymous callback, set to 1 once any range
                                // matches. Each validation creates a new callback, so each one
                                // starts at 0.
                                int veri = 0;
                                public void done(List<ParseObject> objects, ParseException e) {
                                    if (e == null){
                                        int con = objects.size();
                                        for( int i =0; i<con;i++){
                                            int iniv = Integer.parseInt(objects.get(i).getString("inicio"));
                                            int finv = Integer.parseInt(objects.get(i).getString("fin"));
                                            if (vou >= iniv && vou <= finv){
                                                String ruc = objects.get(i).getString("ruc");
                                                veri = 1;
                                                        // Step three uses the matching range's ruc to find
                                                        // the company. On success its nombre_razon fills
                                                        // empresa, which checkposition1 later requires, and
                                                        // the button shows a check mark.
                                                        ParseQuery<ParseObject> query = ParseQuery.getQuery("Empresas");
                                                        query.whereEqualTo("ruc", ruc);
                                                        query.getFirstInBackground(new GetCallback<ParseObject>() {
                                                            public void done(ParseObject object, ParseException e) {
                                                                if (e == null){
                                                                    empresa.setText(object.getString("nombre_razon"));
                                                                    validar.setBackgroundResource(R.drawable.check);
                                                                }
                                                            }
                                                        });
                                                }
                                        }
                                    }
                                    // Also reached when the range query itself fails, so a lookup
                                    // error is reported the same way as an unassigned number and
                                    // the field is cleared.
                                    if (veri == 0){
                                        Toast toast = Toast.makeText(getApplicationContext(),"Error, este número de voucher no ha sido asignado a ninguna empresa",Toast.LENGTH_SHORT);
                                        toast.show();
                                        voucher.setText("");
                                    }
                                }
                            });
                        }
                    }
                });

            }
        });

        sendButton = (Button)findViewById(R.id.buttonSend);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Animation animAlpha = AnimationUtils.loadAnimation(SolicitarTaxiActivity.this, R.anim.button_anim);
                sendButton.setAnimation(animAlpha);

                //Validacion para saber si esta conectado a una conexion a internet
                isInternetPresent = cd.isConnectingToInternet();
                // The dialog appears only when mobile data is down and Wi-Fi is not both connected
                // and confirmed by ConnectionDetector. Either of those is enough to go on to the
                // payment checks.
                if (!(isInternetPresent && conectadoWifi()) && !conectadoRedMovil()) {
                    // Internet connection is not present
                    // Ask user to connect to Internet

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SolicitarTaxiActivity.this);

                    // Setting Dialog Title
                    alertDialog.setIcon(R.drawable.noconexion);
                    alertDialog.setTitle("No estas conectado a Internet!!!");

                    // Setting Dialog Message
                    alertDialog.setMessage("Asegúrate que estas conectado a Internet mediante una red de datos válida o WIFI");

                    // On pressing Settings button
                    alertDialog.setPositiveButton("Ir a Configuraciones", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    });

                    // on pressing cancel button
                    alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    // Showing Alert Message
                    alertDialog.show();
                } else {
                    // Only one check runs because the flags are exclusive. With no payment chosen,
                    // nothing happens after the connectivity test.
                    if (position0 && !position1) {
                        checkposition0();
                    }

                    if (position1 && !position0) {
                        checkposition1();
                    }
                }
            }

        });

    }


    /**
     * Completes the request. It stores the form values, updates the user's phone on Parse, starts
     * the thank-you mail, then opens UbicacionTaxitasActivity and closes this screen. It is
     * reached only after checkposition0 or checkposition1 passes.
     */
    protected void enviarsolicitud(){
        SharedPreferences data = getSharedPreferences(PREFS_DIR_TEL, MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putString("Direccion", direccionUser.getText().toString());
        editor.putString("Telefono", telefono.getText().toString());
        editor.putString("Voucher", voucher.getText().toString());
        // commit writes synchronously, so the saved address, phone and voucher are on disk before
        // the next screen opens.
        editor.commit();

        //Actualizando el campo Telefono
        ParseUser currentUser = ParseUser.getCurrentUser();
        // Re-fetches the current user by objectId and saves the typed phone on it. Failures are
        // ignored and do not stop the request.
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.getInBackground(currentUser.getObjectId(), new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser usuario, ParseException e) {
                if (e == null) {
                    usuario.put("telefono", telefono.getText().toString());
                    usuario.saveInBackground();
                }
            }
        });

        String email = emailEdit.getText().toString();
        String subject = "Muchas gracias por utilizar MIVIVIK";
        String message = "Le agradecemos por preferirnos, MIVIVIK garantiza su seguridad. No dude en comunicarse con nosotros a los teléfonos 5550100 - 5550101, o escríbanos contestado este correo y déjenos saber acerca de su experiencia.";
        // The mail goes to whatever the email field holds. Address errors are only logged inside
        // sendMail, so the flow still continues to the next screen.
        sendMail(email, subject, message);

        //Aqui se jala a la siguiente ventana
        Intent intetn = new Intent(this,UbicacionTaxitasActivity.class);
        startActivity(intetn);
        // finish removes this form from the back stack, so pressing back on the taxi screen does
        // not return here.
        finish();

    }

    //comprueba si esta vacio el espacio de direccion y telefono, si esta vacio retorna
    // un mensaje "campo obligatorio" y si no esta vacio pasa al siguiente Activity
    protected void checkposition0(){
        String direccionUserTXT = direccionUser.getText().toString();
        String telefonoTXT = telefono.getText().toString();

        if (TextUtils.isEmpty(direccionUserTXT) || TextUtils.isEmpty(telefonoTXT)) {

            direccionUser.setError(getString(R.string.error_field_required));
            focusView = direccionUser;

            telefono.setError(getString(R.string.error_field_required));
        } else {
            enviarsolicitud();
        }
    }

    /**
     * Needs both a typed voucher and a non-empty empresa. empresa is filled only by a successful
     * validar lookup, so a voucher that was never validated blocks the request.
     */
    protected void checkposition1(){
        String voucherTXT= voucher.getText().toString();

        if (TextUtils.isEmpty(voucherTXT) || empresa.getText().equals("")) {
            voucher.setError(getString(R.string.error_field_required_2));
            focusView = voucher;
        }
        else {
            enviarsolicitud();
        }
    }

    /**
     * Builds the message on the caller's thread and hands it to SendMailTask for the network send.
     * If building fails, the error is logged and no mail is sent.
     */
    private void sendMail(String email, String subject, String messageBody) {
        Session session = createSessionObject();
        try {
            Message message = createMessage(email, subject, messageBody, session);
            new SendMailTask().execute(message);
        } catch (AddressException e) {
            e.printStackTrace();
        } catch (MessagingException e) {
            e.printStackTrace();
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The recipient address is used as both the To address and its display name. The sender
     * address is also copied in CC.
     */
    private Message createMessage(String email, String subject, String messageBody, Session session)
            throws MessagingException, UnsupportedEncodingException {
        Message message = new MimeMessage(session);
        message.setFrom(new InternetAddress("notificaciones@correo.example", ""));
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(email, email));
        message.addRecipient(Message.RecipientType.CC, new InternetAddress("notificaciones@correo.example"));
        message.setSubject(subject);
        message.setText(messageBody);
        return message;
    }

    /**
     * Sets up SMTP submission on port 587 with authentication and STARTTLS. The Authenticator
     * supplies the account credentials when the transport connects.
     */
    private Session createSessionObject() {
        Properties properties = new Properties();
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.smtp.starttls.enable", "true");
        properties.put("mail.smtp.ssl.trust", "smtp.gmail.com");
        properties.put("mail.smtp.host", "smtp.gmail.com");
        properties.put("mail.smtp.port", "587");
        return Session.getInstance(properties, new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication("notificaciones@correo.example", "YOUR_SMTP_PASSWORD");
            }
        });
    }

    /**
     * Runs Transport.send off the main thread, because Android rejects network I/O on the main
     * thread. Only the first message passed is sent, and failures are just logged.
     */
    private class SendMailTask extends AsyncTask<Message, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Message... messages) {
            try {
                Transport.send(messages[0]);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private static final String username = "notificaciones@correo.example";
    private static final String password = "YOUR_SMTP_PASSWORD";







    /**
     * Matches on resultCode 1, not on the request code, and copies the "result" extra into the
     * address field.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1){
            String dir = data.getStringExtra("result");
            direccionUser.setText(dir);
        }

    }





    /**
     * Looks up the current user's saved phone. On success the phone fills telefono and a toast
     * appears; on failure the field is cleared.
     */
    private class SettinInicial extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params){
            ParseUser currentUser = ParseUser.getCurrentUser();
            ParseQuery<ParseUser> query = ParseUser.getQuery();
            // getInBackground is itself asynchronous, so doInBackground returns at once and the
            // work finishes in this callback.
            query.getInBackground(currentUser.getObjectId(), new GetCallback<ParseUser>() {
                @Override
                public void done(ParseUser usuario, ParseException e) {
                    if (e == null) {
                        tel = usuario.getString("telefono");
                        telefono.setText(tel);
                        toast = Toast.makeText(getApplicationContext(), "Tu último número celular se ha actualizado", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    } else {
                        telefono.setText("");
                    }
                }
            });
            return null;
        }
    }

    /**
     * Draws both the closed spinner and its drop-down rows with the same icon-plus-label layout.
     */
    public class MyAdapter extends ArrayAdapter<String>{

        public MyAdapter(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) { return getCustomView(pos, cnvtView, prnt); }
        /**
         * Inflates a new forma_pago row on each call and does not reuse convertView. The label and
         * icon come from mPago and arr_images at the same position.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.forma_pago, parent, false);
            TextView main_text = (TextView) mySpinner .findViewById(R.id.tvPago);
            main_text.setText(mPago[position]);

            ImageView left_icon = (ImageView) mySpinner .findViewById(R.id.imPago);
            left_icon.setImageResource(arr_images[position]);

            return mySpinner;
        }
    }

    //Evalua la red Wifi
    protected Boolean conectadoWifi(){
        ConnectivityManager connManager =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or missing Wi-Fi info both give false.
        if (connManager != null) {
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi != null && mWifi.isConnected()) {
                return true;
            }
        }
        return false;
    }

    //Evalua la red Movil
    protected Boolean conectadoRedMovil(){
        ConnectivityManager connManager =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // Same test for mobile data; a null service or a null NetworkInfo counts as not connected.
        if (connManager != null) {
            NetworkInfo mMovil =
                    connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMovil != null && mMovil.isConnected()) {
                return true;
            }
        }

        return false;

    }

}
