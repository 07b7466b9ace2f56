package com.free.jzds.ui.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.free.jzds.R;

/**
 * Shows the registration agreement text. Its only exit returns to Register.
 */
public class AgreementDetail extends Activity {

    private Button back_bt;
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_register_agreement);

        back_bt = findViewById(R.id.back_bt);
        content = findViewById(R.id.content);

        ButtonListener listener = new ButtonListener();
        back_bt.setOnClickListener(listener);
        // Lets the agreement text scroll inside its fixed-size TextView.
        content.setMovementMethod(new ScrollingMovementMethod());

    }

    class ButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Returns to the Register beneath, closing this screen and keeping the filled-in form;
            // a new Register starts only if none is in the task.
            if (v.getId() == R.id.back_bt) {
                Intent intent = new Intent(AgreementDetail.this, Register.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

        }
    }

}
