/*
 * Keeps a list of addresses and lets the user pick one for HomeScreen to load. A new address must
 * be non-empty, contain no whitespace and match an http/https pattern. It is appended to a single
 * space-separated string under "urllist" in ShareData, and updateList shows the entries newest
 * first. Tapping an entry saves it under "durl" and closes the screen, so HomeScreen.onResume
 * loads it; "clear all" empties both keys.
 */
package com.elrario;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Setting extends AppCompatActivity implements View.OnClickListener{

    ListView mLst;
    EditText editText;
    String listdata;
    ArrayAdapter<String> adapter;
    Button add,clear;
    CheckBox checkBox;
    ShareData shareData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        shareData = new ShareData(this);
        editText = findViewById(R.id.txtview);
        mLst    = findViewById(R.id.lst);
        add = findViewById(R.id.add);
        clear = findViewById(R.id.clearall);
        add.setOnClickListener(this);
        clear.setOnClickListener(this);
        mLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // finish() returns to HomeScreen, whose onResume reads the saved "durl" value.
              String data = parent.getAdapter().getItem(position).toString();
              shareData.SaveVal("durl",  data);
             finish();
            }
        });
        updateList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add:{
                String txt = editText.getText().toString();
                if(txt.equalsIgnoreCase("")){
                    Toast.makeText(this,"Please Enter Url.", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Spaces separate the entries of the stored list, so an address with a space would
                // split into two entries.
                if(containsWhiteSpace(txt)) {
                    Toast.makeText(this, "Remove space between text.", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(!checkUrl(txt)) {
                    Toast.makeText(this, "Url is not Valid.", Toast.LENGTH_SHORT).show();
                    break;
                }
                listdata = shareData.getSharedVal("urllist");
                if (listdata.equalsIgnoreCase("")){
                    shareData.SaveVal("urllist",txt+" ");
                    updateList();
                }
                else{
                    listdata = listdata + txt + " ";
                    shareData.SaveVal("urllist",listdata);
                    updateList();
                }
                break;
            }
            case R.id.clearall:{
                // Clearing "durl" makes HomeScreen.onResume return to its start address.
                shareData.SaveVal("urllist","");
                shareData.SaveVal("durl","");
                updateList();
                finish();
                break;
            }
            default:break;

        }
    }

    /**
     * \s matches any whitespace, including spaces, tabs and newlines.
     */
    public boolean containsWhiteSpace(final String testCode){
        Pattern pattern = Pattern.compile("\\s");
        Matcher matcher = pattern.matcher(testCode);
        return matcher.find();
    }

    public  boolean checkUrl(final String testCode){
        Pattern pattern =Pattern.compile("https?:\\/\\/(www\\.)?[-a-zA-Z0-9@:%._\\+~#=]{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9@:%_\\+.~#?&//=]*)");
        Matcher matcher = pattern.matcher(testCode);
        return matcher.matches();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    /**
     * Split drops trailing empty strings, so "a b " gives ["a","b"]. An empty list is handled
     * apart, because "".split(" ") gives [""], which would show one blank row. Arrays.asList is
     * backed by the array, so the reverse turns ["a","b"] into ["b","a"] and the newest entry
     * comes first.
     */
    void updateList(){
        listdata = shareData.getSharedVal("urllist");
        String[] data = listdata.isEmpty() ? new String[0] : listdata.split(" ");
        List<String> list = Arrays.asList(data);
        Collections.reverse(list);
        data = list.toArray(new String[list.size()]);
        // Create Adapter
        if(mLst.getAdapter()==null) {
            adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1,
                    android.R.id.text1, data);
        }else
            adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1,
                    android.R.id.text1, data);
        mLst.setAdapter(adapter);
    }
}
