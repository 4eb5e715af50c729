/*
 * Displays the blacklist screen by inflating black_list_activity, with no data loading or other
 * behaviour.
 */
package cn.cydavex.blackbirdinternational.module.more.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.cydavex.blackbirdinternational.R;

/**
 * describe： 黑名单页面
 */
public class BlackListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.black_list_activity);
    }

}
