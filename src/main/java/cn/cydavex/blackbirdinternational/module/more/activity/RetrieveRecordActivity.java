/*
 * Shows the record_activity_retrieve layout; it binds no views and has no further logic.
 */
package cn.cydavex.blackbirdinternational.module.more.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.cydavex.blackbirdinternational.R;

public class RetrieveRecordActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.record_activity_retrieve);

  }
}
