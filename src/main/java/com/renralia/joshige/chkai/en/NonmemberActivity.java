package com.renralia.joshige.chkai.en;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Screen for a user without a saved start URL: its button opens the platform's sign-in / data
 * transfer pages in WebviewActivity.
 */
public class NonmemberActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nonmember);

        Button transferStartButton = (Button) findViewById(R.id.transferStartButton);
        transferStartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ユーザーデータ引き継ぎのフローで起動
                WebviewActivity.transfer = true;
                Intent intent = new Intent(NonmemberActivity.this, WebviewActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
