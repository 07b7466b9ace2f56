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
 * Shows the registration agreement text. Its only exit starts Register again.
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

            // Starts a new Register without finishing this screen, so both stay on the back stack.
            if (v.getId() == R.id.back_bt) {
                Intent intent = new Intent(AgreementDetail.this, Register.class);
                startActivity(intent);
            }

        }
    }

}
