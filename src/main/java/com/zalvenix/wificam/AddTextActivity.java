/*
 * Lets the user edit one text string. It loads the string passed under the "addText" extra and, on
 * save, returns the trimmed text under the same key with result code ScrawlActivity.ADD_TEXT. The
 * back button closes the screen without setting a result.
 */
package com.zalvenix.wificam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class AddTextActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout btnBack;
    private LinearLayout btnSave;
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text);
        findViewById();
        setListener();
    }

    /**
     * Private no-argument helper declared beside Activity.findViewById(int); the calls inside it
     * resolve to the inherited int version.
     */
    private void findViewById() {
        btnBack = (LinearLayout) findViewById(R.id.btn_add_text_back);
        btnSave = (LinearLayout) findViewById(R.id.btn_add_text_save);
        etContent = (EditText) findViewById(R.id.et_content);
        etContent.setText(getIntent().getStringExtra("addText"));
        Editable editable = etContent.getText();
        // Puts the caret after the last character, so typing appends to the loaded text.
        Selection.setSelection(editable, editable.length());
    }

    private void setListener() {
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_text_back:
                finish();
                break;
            case R.id.btn_add_text_save:
                String str = etContent.getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra("addText", str);
                setResult(ScrawlActivity.ADD_TEXT, intent);
                finish();
                break;

            default:
                break;
        }
    }
}
