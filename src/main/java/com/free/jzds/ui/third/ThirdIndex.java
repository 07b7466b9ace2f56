/*
 * A fragment that shows whether someone is signed in and offers buttons to open two note lists,
 * sign in, register, sign out, or delete the account. onCreateView inflates the layout, shows one
 * of two button sets according to the application's login flag, and attaches one shared
 * ButtonListener to all six buttons. Signing out and deleting the account each wait for
 * confirmation in a dialog. On success, both clear the LeanCloud session, set the flag to
 * NOT_LOGIN, start MainActivity afresh and finish the host activity, so every screen is rebuilt in
 * the signed-out state.
 */
package com.free.jzds.ui.third;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.types.AVNull;

import com.free.jzds.Constant;
import com.free.jzds.MainActivity;
import com.free.jzds.MyLeanCloudApp;
import com.free.jzds.R;
import com.free.jzds.ui.app.Login;
import com.free.jzds.ui.app.Register;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ThirdIndex extends Fragment {
    private TextView name;
    private Button interest_bt,remain_bt,login_bt, register_bt, logout_bt, unregister_bt;
    /**
     * Assigned in onCreateView and later read by the dialog callbacks and by UnRegisterThread, so
     * those paths rely on the view having been created first.
     */
    private MyLeanCloudApp application;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.third_index, container, false);

        interest_bt = view.findViewById(R.id.interest_bt);
        remain_bt = view.findViewById(R.id.remain_bt);
        login_bt = view.findViewById(R.id.login_bt);
        register_bt = view.findViewById(R.id.register_bt);
        logout_bt = view.findViewById(R.id.logout_bt);
        unregister_bt = view.findViewById(R.id.unregister_bt);
        name = view.findViewById(R.id.name);

        // The cast requires the app's Application class to be MyLeanCloudApp, and getActivity() is
        // non-null here because the fragment is attached while it builds its view.
        application=(MyLeanCloudApp) getActivity().getApplication();

        // The state comes from the application's own flag, not from the SDK, but this branch
        // dereferences AVUser.getCurrentUser(). The flag and the SDK session must therefore change
        // together, as they do in the sign-out and deletion handlers.
        if(application.getLoginState() == Constant.LOGIN) {
            // Both branches set all four account buttons explicitly, so the view always matches
            // the flag at the time it is created. It does not update later while it stays on
            // screen.
            login_bt.setVisibility(View.GONE);
            register_bt.setVisibility(View.GONE);
            logout_bt.setVisibility(View.VISIBLE);
            unregister_bt.setVisibility(View.VISIBLE);

            // The label is built as the resource text, a colon, a line break, then the username;
            // for example "User:\nalice".
            name.setText(getResources().getString(R.string.login_username) + ":\n" + AVUser.getCurrentUser().getUsername());
        } else {
            login_bt.setVisibility(View.VISIBLE);
            register_bt.setVisibility(View.VISIBLE);
            logout_bt.setVisibility(View.GONE);
            unregister_bt.setVisibility(View.GONE);

            name.setText(getResources().getString(R.string.login_status_no));
        }

        // A single listener instance serves all six buttons; onClick tells them apart by view id.
        ButtonListener buttonListener = new ButtonListener();
        interest_bt.setOnClickListener(buttonListener);
        remain_bt.setOnClickListener(buttonListener);
        login_bt.setOnClickListener(buttonListener);
        register_bt.setOnClickListener(buttonListener);
        logout_bt.setOnClickListener(buttonListener);
        unregister_bt.setOnClickListener(buttonListener);

        return view;
    }

    class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The checks form one if/else chain, so a click from any view whose id matches no
            // branch does nothing.
            if(view.getId()==R.id.interest_bt){
                Intent intent = new Intent();
                // Each navigation button starts a new activity with an explicit intent; the
                // fragment's startActivity goes through its host activity.
                intent.setClass(ThirdIndex.this.getActivity(), ThirdList1.class);
                startActivity(intent);
            } else if(view.getId()==R.id.remain_bt){
                Intent intent = new Intent();
                intent.setClass(ThirdIndex.this.getActivity(), ThirdList2.class);
                startActivity(intent);
            } else if (view.getId() == R.id.login_bt) {
                Intent intent = new Intent();
                intent.setClass(ThirdIndex.this.getActivity(), Login.class);
                startActivity(intent);
            } else if (view.getId() == R.id.register_bt) {
                Intent intent = new Intent();
                intent.setClass(ThirdIndex.this.getActivity(), Register.class);
                startActivity(intent);
            } else if (view.getId() == R.id.logout_bt) {
                // Building the dialog changes nothing; sign-out happens only in the
                // positive-button callback.
                AlertDialog.Builder dialog = new AlertDialog.Builder(ThirdIndex.this.getActivity());
                dialog.setTitle(getResources().getString(R.string.logout_mini));
                dialog.setMessage(getResources().getString(R.string.logout_tip));
                dialog.setIcon(R.mipmap.ic_launcher);
                dialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The SDK session is cleared before the flag is reset, so nothing that
                        // reads the flag as NOT_LOGIN can still find a current user.
                        AVUser.logOut();
                        application.setLoginState(Constant.NOT_LOGIN);

                        Toast.makeText(ThirdIndex.this.getActivity(), getResources().getString(R.string.logout_success), Toast.LENGTH_SHORT).show();

                        // Starting MainActivity and then finishing the current host replaces the
                        // screen, which rebuilds this fragment with the sign-out buttons hidden.
                        Intent intent = new Intent();
                        intent.setClass(ThirdIndex.this.getActivity(), MainActivity.class);
                        startActivity(intent);

                        ThirdIndex.this.getActivity().finish();
                    }
                });
                dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only shows a message; the session and the flag stay as they
                        // were.
                        Toast.makeText(ThirdIndex.this.getActivity(), getResources().getString(R.string.logout_cancel), Toast.LENGTH_SHORT).show();
                    }
                });
                dialog.create().show();
            } else if (view.getId() == R.id.unregister_bt) {
                // This follows the same confirmation pattern as sign-out, but the positive button
                // hands the work to UnRegisterThread.
                AlertDialog.Builder dialog = new AlertDialog.Builder(ThirdIndex.this.getActivity());
                dialog.setTitle(getResources().getString(R.string.unregister_mini));
                dialog.setMessage(getResources().getString(R.string.unregister_tip));
                dialog.setIcon(R.mipmap.ic_launcher);
                dialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The deletion runs on its own thread, off the UI thread, which shows its
                        // outcome.
                        new UnRegisterThread().start();
                    }
                });
                dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(ThirdIndex.this.getActivity(), getResources().getString(R.string.unregister_cancel), Toast.LENGTH_SHORT).show();
                    }
                });
                dialog.create().show();
            }
        }
    }

    /**
     * Reads the current user when the thread runs, so AVUser.logOut() must not happen before that
     * point. Only after the server has deleted the user are the SDK session and the app flag
     * reset, as logout does, and the screens rebuilt; a failure shows the service error. The host
     * is kept, as this tab may be replaced by another before the server answers.
     */
    class UnRegisterThread extends Thread {
        public void run() {
            // The host is captured once when the thread starts, and the callbacks below use this
            // reference rather than calling getActivity() again.
            final Activity activity = ThirdIndex.this.getActivity();
            // createWithoutData makes a reference to the _User record by object id without
            // fetching it; the id is all the delete call needs.
            AVObject user = AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId());
            // With the RxJava Observer contract, onNext receives the delete result on success, and
            // onError is called instead if the request fails.
            user.deleteInBackground().subscribe(new Observer<AVNull>() {
                public void onSubscribe(Disposable disposable) {
                }
                public void onNext(AVNull avNull) {
                    AVUser.logOut();
                    application.setLoginState(Constant.NOT_LOGIN);

                    Toast.makeText(activity, activity.getString(R.string.unregister_success), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent();
                    intent.setClass(activity, MainActivity.class);
                    activity.startActivity(intent);

                    activity.finish();
                }
                // On failure, the user stays signed in and no screen changes.
                public void onError(Throwable throwable) {
                    Toast.makeText(activity, activity.getString(R.string.service_exception), Toast.LENGTH_SHORT).show();
                }
                public void onComplete() {
                }
            });
        }
    }
}
