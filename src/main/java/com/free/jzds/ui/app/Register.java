/*
 * Collects an account and a password typed twice, checks them locally, and creates a LeanCloud
 * user through register(). The save button's checks run in a fixed order: account length, password
 * length, then match. Each failure shows one dialog and stops, so only the first problem is
 * reported. On sign-up success a toast shows, Login opens and this screen finishes; any failure
 * shows the generic service message. The agreement link opens AgreementDetail on top without
 * finishing, which lets that screen bring this form back with its fields intact.
 */
package com.free.jzds.ui.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.AVUser;

import com.free.jzds.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class Register extends Activity {

    private Button register_save_bt;
    private EditText register_account;
    private EditText register_password;
    private EditText register_password_repeat;
    private TextView has_account_link;
    private TextView agreement_detail_bt;
    private Button back_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_register);

        register_save_bt = findViewById(R.id.register_save_bt);
        register_account = findViewById(R.id.register_account);
        register_password = findViewById(R.id.register_password);
        register_password_repeat = findViewById(R.id.register_password_repeat);
        has_account_link = findViewById(R.id.has_account_link);
        agreement_detail_bt = findViewById(R.id.agreement_detail_bt);
        back_bt = findViewById(R.id.back_bt);

        ButtonListener listener = new ButtonListener();
        register_save_bt.setOnClickListener(listener);
        has_account_link.setOnClickListener(listener);
        agreement_detail_bt.setOnClickListener(listener);
        back_bt.setOnClickListener(listener);

    }

    class ButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.register_save_bt) {

                String account = Register.this.register_account.getText().toString();
                String password = Register.this.register_password.getText().toString();
                String password_repeat = Register.this.register_password_repeat.getText().toString();

                // The account must be 1 to 30 characters and the password 8 to 15, both ends
                // inclusive, counted by String.length(). For example, account "abc" with password
                // "1234567" (7 characters) fails the password check, and the repeat field is never
                // compared.
                if (account.length() >= 1 && account.length() <= 30) {

                    if (password.length() >= 8 && password.length() <= 15) {

                        // Only exact equality with the repeat field passes; case and spaces count.
                        if (!password.equals(password_repeat)) {

                            new AlertDialog.Builder(Register.this)
                                    .setTitle(Register.this.getResources().getString(R.string.tip))
                                    .setMessage(Register.this.getResources().getString(R.string.register_repassword_invalid))
                                    .setIcon(R.mipmap.ic_launcher).create().show();

                        } else {
                            // register() is reached only after all three checks pass.
                            register(account, password);
                        }

                    } else {
                        new AlertDialog.Builder(Register.this)
                                .setTitle(Register.this.getResources().getString(R.string.tip))
                                .setMessage(Register.this.getResources().getString(R.string.register_password_invalid))
                                .setIcon(R.mipmap.ic_launcher).create().show();
                    }

                } else {

                    new AlertDialog.Builder(Register.this)
                            .setTitle(Register.this.getResources().getString(R.string.tip))
                            .setMessage(Register.this.getResources().getString(R.string.register_account_invalid))
                            .setIcon(R.mipmap.ic_launcher).create().show();

                }

            } else if (v.getId() == R.id.has_account_link) {

                Intent intent = new Intent();
                intent.setClass(Register.this, Login.class);
                startActivity(intent);
                // Finishing after opening Login drops the typed form.
                finish();

            } else if (v.getId() == R.id.agreement_detail_bt) {

                Intent intent = new Intent();
                intent.setClass(Register.this, AgreementDetail.class);
                // Unlike the other exits, this one does not finish. AgreementDetail returns with
                // CLEAR_TOP and SINGLE_TOP, so it reuses this instance with its entered text.
                startActivity(intent);

            } else if (v.getId() == R.id.back_bt) {

                Intent intent = new Intent();
                intent.setClass(Register.this, Login.class);
                // CLEAR_TOP closes any screens above an existing Login in this task. When Register
                // was reached from Login's register button, that Login has already finished, so a
                // new Login starts on top, and this screen stays below it in the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        }
    }

    /**
     * Only the username and password are set on the new user; the account text is used directly as
     * the username.
     */
    private void register(String account, String password) {

        AVUser user = new AVUser();

        user.setUsername(account);
        user.setPassword(password);

        user.signUpInBackground().subscribe(new Observer<AVUser>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(AVUser user) {
                Toast.makeText(Register.this,
                        Register.this.getResources().getString(R.string.register_success),
                        Toast.LENGTH_SHORT).show();

                Register.this.startActivity(new Intent(Register.this, Login.class));
                // Finishing after opening Login means Back from Login does not return to the
                // completed form.
                finish();
            }

            @Override
            public void onError(Throwable e) {
                // Every failure shows this same message, whatever the server's reason. The form
                // keeps its input, so the user can edit and press save again.
                Toast.makeText(Register.this,
                        Register.this.getResources().getString(R.string.service_exception),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
            }
        });

    }

}
