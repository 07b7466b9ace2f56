/*
 * Signs a user in against LeanCloud with the entered account and password, or sends them to
 * registration or back to the main screen. A click on the login button checks that both fields are
 * non-empty before login() runs. login() subscribes to AVUser.logIn. On success it sets the
 * app-wide login state to Constant.LOGIN, which the note screens read, then opens MainActivity and
 * finishes. On failure it hides the progress bar and picks a message from the error text.
 */
package com.free.jzds.ui.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.leancloud.AVUser;

import com.free.jzds.Constant;
import com.free.jzds.MainActivity;
import com.free.jzds.MyLeanCloudApp;
import com.free.jzds.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class Login extends Activity {

    private EditText account;
    private EditText password;
    private Button login_bt;
    private Button register_bt;
    private Button back_bt;
    private ProgressBar m_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_login);

        account = findViewById(R.id.account);
        password = findViewById(R.id.password);
        login_bt = findViewById(R.id.login_bt);
        register_bt = findViewById(R.id.register_bt);
        back_bt = findViewById(R.id.back_bt);
        m_progress = findViewById(R.id.m_progress);

        ButtonListener listener = new ButtonListener();
        login_bt.setOnClickListener(listener);
        register_bt.setOnClickListener(listener);
        back_bt.setOnClickListener(listener);

        account.requestFocus();

    }

    /**
     * The raw field text is sent with no trimming, so leading or trailing spaces become part of
     * the account or password.
     */
    private void login(String account, String password) {

        // onSubscribe and onComplete are empty, and the Disposable is not kept. The whole outcome
        // is handled in onNext and onError, and nothing here disposes of the request.
        AVUser.logIn(account, password).subscribe(new Observer<AVUser>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(AVUser user) {

                //设置全局登录状态
                ((MyLeanCloudApp) getApplication()).setLoginState(Constant.LOGIN);

                //提示信息
                Toast.makeText(Login.this,
                        getResources().getString(R.string.login_success),
                        Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                intent.setClass(Login.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes Login from the back stack, so Back from MainActivity does not
                // return to the login form.
                finish();
            }

            @Override
            public void onError(Throwable e) {

                m_progress.setVisibility(View.GONE);

                // Server errors are mapped to localized messages by substring match on the message
                // text. Any other error shows the raw message, or the service error if it has none.
                String message = e.getMessage() != null ? e.getMessage()
                        : getResources().getString(R.string.service_exception);
                // The checks run in order. An error text containing "mismatch" shows the
                // invalid-password string instead of the raw server text. A text holding both
                // substrings shows the account-not-found string.
                if (message.contains("not find user")) {

                    Toast.makeText(Login.this,
                            getResources().getString(R.string.login_account_notexist),
                            Toast.LENGTH_SHORT).show();

                } else if (message.contains("mismatch")) {

                    Toast.makeText(Login.this,
                            getResources().getString(R.string.login_password_invalid),
                            Toast.LENGTH_SHORT).show();

                } else {

                    Toast.makeText(Login.this,
                            message,
                            Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onComplete() {
            }
        });


    }

    class ButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.login_bt) {

                String account = Login.this.account.getText().toString();
                String password = Login.this.password.getText().toString();

                // getText().toString() does not give null here, so the empty-string test decides.
                // A single space counts as non-empty and goes on to login().
                if (account != null && password != null &&
                        !account.equals("") && !password.equals("")) { // 用户名、密码非空校验

                    //启动登录
                    login(account, password);

                } else {

                    Toast.makeText(Login.this,
                            Login.this.getResources().getString(R.string.login_account_cannot_empty),
                            Toast.LENGTH_SHORT).show();

                }
            } else if (v.getId() == R.id.register_bt) {

                Intent intent = new Intent();
                intent.setClass(Login.this, Register.class);
                startActivity(intent);
                // Login finishes before Register opens, so Register comes back to login by
                // starting a new Login rather than by going back.
                finish();

            } else if(v.getId() == R.id.back_bt){

                Intent intent = new Intent();
                intent.setClass(Login.this, MainActivity.class);
                startActivity(intent);
                // Back also finishes, so every exit from this screen except a failed login leaves
                // it off the back stack.
                finish();

            }
        }
    }

}
