/*
 * A settings screen listing the selectable languages in a RecyclerView. The constructor creates a
 * LanguageSettings with an empty item list. onCreate reads the saved language from
 * SharedPreferences if none is set yet, then fills that list from a string array and marks the
 * item whose id equals the current language. The adapter shares the same list and sends item
 * clicks to a DownloadCallback created for this activity.
 */
package global.sud.hellopink;

import util.PathFormatter;

import settings.LanguageSettings;

import listener.ClickListenerFactory;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.EnumValues;

import media.picker.DownloadCallback;

import app.ui.LanguageAdapter;

import language.LanguageItem;

import java.util.ArrayList;

import com.blankj.utilcode.util.SPUtils;

public class LanguageActivity extends AppCompatActivity {

    /**
     * Created once per activity instance in the constructor. Its items list is the same object
     * later handed to the adapter.
     */
    public final LanguageSettings settings;

    public RecyclerView recyclerView;
    public LanguageAdapter adapter;

    /**
     * LanguageActivity.onCreate 初始化语言设置页面
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0x00000000);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_languages);
        ImageButton btnBack = findViewById(R.id.btn_back);
        if (null != btnBack){
            // The back button exists only if the layout provides it, hence the null check.
            btnBack.setOnClickListener(new ClickListenerFactory(6, this));
        }
        // The language is 0 until the saved setting has been read.
        LanguageSettings lgEnv = settings;
        // lang is only a local copy; the selection below compares against settings.language, which
        // is updated in both branches.
        int lang = lgEnv.language;
        ArrayList<LanguageItem> source = (ArrayList<LanguageItem>) lgEnv.items;
        if (lang == 0) {
            String sharedPreference =
                    SPUtils.getInstance("global.sp").getString("key_lang_cell_type", "Follow");
            try {
                // Parses the stored value of "key_lang_cell_type", which defaults to "Follow" when
                // nothing has been saved.
                lang = PathFormatter.parseLanguage(sharedPreference);
                settings.language = lang;
            } catch (Exception e) {
                e.printStackTrace();
                // If parsing fails the language falls back to 1, following the system.
                settings.language = 0x01;
            }
        }
        // Clearing the list first makes it hold exactly one item for each entry of language_list.
        String[] lgKV = getResources().getStringArray(R.array.language_list);
        source.clear();
        // Item i takes its id from position i of this array, so the array must have at least as
        // many entries as language_list.
        int[] arrId = EnumValues.values(11);
        for (int i = 0; i < lgKV.length; i++) {
            LanguageItem item = new LanguageItem();
            item.text = lgKV[i];
            item.id = arrId[i];
            // 区分已选、未选
            item.selected = item.id == lgEnv.language;
            source.add(item);
        }
        // Clicks from the adapter go to this callback, created with this activity as its owner.
        DownloadCallback handler = new DownloadCallback(22, this);
        LanguageAdapter adapterLang = new LanguageAdapter();
        adapterLang.items = source;
        adapterLang.clickHandler = handler;
        this.adapter = adapterLang;

        recyclerView = findViewById(R.id.lang_recyclerview);
        // A vertical linear layout shows the languages one per row in string-array order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    public LanguageActivity() {
        super();
        // The settings and their list exist before onCreate runs, so onCreate can fill the list in
        // place.
        LanguageSettings langSV = new LanguageSettings(1, false);
        ArrayList<LanguageItem> items = new ArrayList<>();
        langSV.items = items;
        this.settings = langSV;
    }

    public static final int DEFAULT_INDEX = 0;
}
