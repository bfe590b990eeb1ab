/*
 * Runs the main screen: a four-column game grid, two search boxes with fake hints, a bottom tab
 * bar, a scan button and a drop area for deleting games. onCreate binds the views and gives each
 * one a listener built with this activity and an integer kind. It also points the GameAdapter at
 * filteredGames and logs in through GameEnv. allGames holds every loaded game, and filterGames and
 * deleteGameAt reshape filteredGames from it in place. Scan results and returns from GameActivity
 * both come back through onActivityResult, which launches a game or reloads the list. Any call
 * that needs the runtime first checks GameEnv.runtime and, if it is null, logs in or skips the
 * work.
 */
package global.sud.hellopink;

import anim.AnimationEndListener;

import util.PathFormatter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.journeyapps.barcodescanner.CaptureActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.ui.GameEnv;
import app.ui.GameAdapter;
import app.ui.GameInfo;
import app.ui.GameItem;
import app.ui.MainClickListener;
import app.ui.PackageListener;
import app.ui.SearchEditorActionListener;
import app.ui.SheetTouchListener;
import app.ui.DropTouchListener;
import app.ui.TextChangeWatcher;
import app.ui.FocusChangeListener;

import app.playback.ComponentHolder;

import media.picker.DownloadCallback;

import callbacks.Callback;

import startup.InitCallback;

import navigation.BackPressCallback;

import engine.GameResult;

import game.bridge.PackageListListener;
import game.bridge.PackageManagerHolder;
import game.bridge.PackageRemoveListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import tech.sud.gip.asr.base.GameRemoveAction;


public class MainActivity extends AppCompatActivity {

    /**
     * Log tag used by every Log.d call and by PathFormatter.logValue in onActivityResult.
     */
    private static final String TAG = "global.sud.hellopink.MainActivity";



    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    // 顶部UI元素
    public ImageButton btnScan;
    public ImageButton btnBack;
    public TextView topTitle;
    public FrameLayout topBarBg;

    public EditText etSearch;
    // 游戏列表
    public RecyclerView gameGridView;
    public LinearLayout gameListContainer;
    public LinearLayout gameListContainerEx;
    public View bottomViewOfTopBar;

    // 主内容区
    public LinearLayout mainContentContainer;
    public MainFrameLayout mainContainer;
    public LinearLayout bottomTab;
    public LinearLayout deleteArea;

    public LinearLayout meContainer;


    // Tab按钮相关视图
    public LinearLayout tabGame;
    public LinearLayout tabMe;

    public LinearLayout btnSettings;

    public EditText etTopSearch;
    public ImageView logoImage;

    public TextView tvSearchResultNull;
    public TextView tvSearchResultNullGameList;
    public TextView tvFakeHint;
    public TextView tvFakeHintRecent;

    public boolean isDragging = false;

    // 游戏列表数据
    public final ArrayList<GameItem> allGames = new ArrayList<>();      // 全部游戏
    /**
     * The adapter's games field is this same list object, so it is final and must be changed in
     * place (clear, add, remove) followed by a notify; assigning a new list here would leave the
     * grid showing the old one.
     */
    public final ArrayList<GameItem> filteredGames = new ArrayList<>(); // 过滤后的游戏
    public GameAdapter gameAdapter;

    // 长按状态管理
    public View selectedView;
    public GameItem selectedGame;
    /**
     * resetSelection sets this to -1 to mean no selection; before the first reset it holds the int
     * default 0.
     */
    public int selectedPosition;
    /**
     * Kept in a field so resetSelection can put this same instance back on the window's decor
     * view.
     */
    public SheetTouchListener outsideTouchListener;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 透明状态栏，浅色背景上使用深色状态栏图标
        Window window = getWindow();
        // Clearing the translucent flag and enabling system bar backgrounds is what lets
        // setStatusBarColor take effect; the flags then lay content out under the status bar with
        // dark icons. restoreMainContent repeats this exact sequence.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(flags);

        // Orientation is locked before setContentView, so the layout is inflated for portrait
        // only.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main_openpaas2);

        // 初始化UI元素
        btnScan = findViewById(R.id.btn_scan);
        btnBack = findViewById(R.id.btn_back);
        topTitle = findViewById(R.id.top_title);
        topBarBg = findViewById(R.id.top_bar_bg);
        gameGridView = findViewById(R.id.game_grid_view);
        etSearch = findViewById(R.id.search_edit);

        gameListContainer = findViewById(R.id.game_list_container);
        gameListContainerEx = findViewById(R.id.game_list_container_ex);
        bottomViewOfTopBar = findViewById(R.id.bottom_view_of_top_bar);
        mainContentContainer = findViewById(R.id.main_content_container);
        mainContainer = findViewById(R.id.main_container);
        bottomTab = findViewById(R.id.bottom_tab);
        deleteArea = findViewById(R.id.delete_area);

        meContainer = findViewById(R.id.me_container);

        // 获取Tab元素
        tabGame = findViewById(R.id.tab_game);
        tabMe = findViewById(R.id.tab_me);

        btnSettings = findViewById(R.id.btn_settings);

        etTopSearch = findViewById(R.id.et_search);

        logoImage = findViewById(R.id.logo_image);

        tvSearchResultNull = findViewById(R.id.tv_search_result_null);
        tvSearchResultNullGameList = findViewById(R.id.tv_search_result_null_gamelist);
        tvFakeHint = findViewById(R.id.tv_fake_hint);
        tvFakeHintRecent = findViewById(R.id.tv_fake_hint_recent);

        // Must run after etTopSearch and tvFakeHint are bound, because it reads the first and
        // toggles the second.
        updateTopHintVisibility();

        // The integer picks the listener's behaviour per box: the top box uses focus kind 0,
        // watcher kind 1 and action kind 0, while etSearch below uses 1, 2 and 1.
        etTopSearch.setOnFocusChangeListener(new FocusChangeListener(this, 0));
        etTopSearch.addTextChangedListener(new TextChangeWatcher(this,1));
        etTopSearch.setOnEditorActionListener(new SearchEditorActionListener(this, 0));


        updateSearchHintVisibility();

        etSearch.setOnFocusChangeListener(new FocusChangeListener(this, 1));
        etSearch.addTextChangedListener(new TextChangeWatcher(this,2));
        etSearch.setOnEditorActionListener(new SearchEditorActionListener(this, 1));


        // 顶部栏按钮
        btnScan.setOnClickListener(new MainClickListener(this, 2));
        btnBack.setOnClickListener(new MainClickListener(this, 3));
        btnSettings.setOnClickListener(new MainClickListener(this, 4));

        // 设置Tab点击事件
        tabGame.setOnClickListener(new MainClickListener(this, 0));
        tabMe.setOnClickListener(new MainClickListener(this, 1));

        // 初始化游戏列表相关
        gameListContainerEx.setScaleX(0.7f);
        gameListContainerEx.setScaleY(0.7f);
        gameListContainer.setAlpha(0f);

        // 设置桌面区域的点击监听
        outsideTouchListener = new SheetTouchListener(this, 0);
        Window wDismiss = getWindow();
        wDismiss.getDecorView().setOnTouchListener(outsideTouchListener);

        // deleteArea gets its own drop listener; resetSelection hides it again.
        deleteArea.setOnTouchListener(new DropTouchListener(this));

        // 设置点击监听
        PackageListener listener = new PackageListener(this);

        // 设置长按监听
        ComponentHolder longPressListener = new ComponentHolder(20, this);

        // 创建适配器
        gameAdapter = new GameAdapter();
        // The adapter holds a reference to filteredGames, not a copy, which is why filterGames and
        // deleteGameAt only mutate that list.
        gameAdapter.games = filteredGames;
        gameAdapter.packageListener = listener;
        gameAdapter.longPressHandler = longPressListener;

        // 设置GridLayout的列数为4列
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        gameGridView.setLayoutManager(layoutManager);

        gameGridView.setAdapter(gameAdapter);

        // 搜索功能
        etSearch.addTextChangedListener(new TextChangeWatcher(this,0));

        SharedPreferences prefs = getSharedPreferences("default_game_init", Context.MODE_PRIVATE);
        prefs.getBoolean("had_deleted", false);

        GameEnv gameEnv;
        // When getInstance throws IllegalStateException, the catch builds a GameEnv from the
        // application context. deleteGameAt and loadGames call getInstance without this fallback.
        try {
            gameEnv = GameEnv.getInstance();
        } catch (IllegalStateException ignored) {
            gameEnv = new GameEnv(getApplicationContext());
        }
        gameEnv.login(MainActivity.this, new InitCallback());

        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(1, MainActivity.this));

        // The game tab starts selected; the "me" tab is drawn unselected.
        updateTabHighlight(true); // 默认选中游戏tab
    }

    /**
     * Removes the game at a grid position from both lists, redraws, then asks the runtime's
     * package manager to remove its package. A position outside filteredGames, or a null runtime,
     * changes nothing. allGames.remove drops the first equal element. Example: filtered [A, B, C]
     * and position 1 remove B from both lists and pass B's packageName to removePackage. The lists
     * change before the removal result arrives through GameRemoveAction kind 7.
     */
    public static void deleteGameAt(MainActivity mainActivity, int position) {
        if (position >= 0 && position < mainActivity.filteredGames.size()) {
            GameEnv instance = GameEnv.getInstance();
            GameResult registry = instance.runtime;
            if (registry != null) {
                PackageManagerHolder packageService = (PackageManagerHolder) registry.getManager("rt_manager_game_package");
                GameItem gameToDelete = mainActivity.filteredGames.remove(position);
                mainActivity.allGames.remove(gameToDelete);
                mainActivity.gameAdapter.notifyDataSetChanged();
                mainActivity.gameGridView.setAdapter(mainActivity.gameAdapter);
                packageService.packageManager.removePackage(
                        gameToDelete.item.packageName,
                        new PackageRemoveListener(new GameRemoveAction(7, mainActivity, gameToDelete))
                );
            }
        }
    }

    /**
     * Rebuilds filteredGames from allGames and keeps allGames' order; query must be non-null. A
     * non-empty query matches when the lower-cased title contains the lower-cased query, using the
     * default locale. Example: "PIN" keeps "Pink Run", because "pink run" contains "pin". An empty
     * query copies every game.
     */
    public static void filterGames(MainActivity mainActivity, String query) {
        ArrayList<GameItem> allGames = mainActivity.allGames;
        ArrayList<GameItem> filteredGames = mainActivity.filteredGames;

        filteredGames.clear();
        if (query.isEmpty()) {
            filteredGames.addAll(allGames);
        } else {
            String lowerQuery = query.toLowerCase();
            Iterator<GameItem> it = allGames.iterator();
            while (it.hasNext()) {
                GameItem game = it.next();
                if (game.item.title.toLowerCase().contains(lowerQuery)) {
                    filteredGames.add(game);

                }
            }
        }
        // After the in-place change, notify the adapter and set it again on the grid so it rebinds
        // every item.
        mainActivity.gameAdapter.notifyDataSetChanged();
        mainActivity.gameGridView.setAdapter(mainActivity.gameAdapter);

    }

    /**
     * gamePath is the game path or URL, and gameId is the game id. An empty gameId gets a
     * generated id.
     */
    public final void launchGame(String gamePath, String gameId) {
        // Starts GameActivity for a game path and fills in a game name and, if needed, an id.
        Intent gameIntent = new Intent(MainActivity.this, GameActivity.class);
        Log.d(TAG, "sudgame url " + gamePath);
        String gameName = "test";
        try {
            // Takes the text between the last '/' and the first ".ssp". For "dir/abc.ssp" that is
            // "abc". If ".ssp" is missing, or comes before the last '/', substring throws and
            // gameName stays "test".
            gameName = gamePath.substring(gamePath.lastIndexOf('/') + 1, gamePath.indexOf(".ssp"));
        } catch (Exception unused) {
        }
        Log.d(TAG, "sudgame name " + gameName);
        // An empty id becomes "com.sud." plus 7 letters drawn by a Random seeded with gameName's
        // hash, so the same name always yields the same id.
        if (gameId.isEmpty()) {
            StringBuilder idPrefix = new StringBuilder("com.sud.");
            Random random = new Random(gameName == null ? 0 : gameName.hashCode());
            int length = 7;
            char[] letters_l = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
            StringBuilder randomStringBuilder = new StringBuilder(7);
            for (int i = 0; i < length; i++) {
                char letter = letters_l[random.nextInt(letters_l.length)];
                randomStringBuilder.append(letter);
            }
            gameId = idPrefix.append(randomStringBuilder.toString()).toString();
        }
        gameIntent.putExtra("game_id", gameId);
        gameIntent.putExtra("game_path", gamePath);
        gameIntent.putExtra("_launch_by_test_mode", false);
        // Carries id, path and name under packageName, category and title; putExtra accepts it
        // only because GameInfo is Parcelable or Serializable.
        GameInfo fakeGameInfo = new GameInfo();
        fakeGameInfo.packageName = gameId;
        fakeGameInfo.category = gamePath;
        fakeGameInfo.title = gameName;

        gameIntent.putExtra("_game_info", fakeGameInfo);
        // Marks the game as not installed alongside the test-mode flag set to false above.
        gameIntent.putExtra("_game_installed", false);
        gameIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Request code 1001 is the one onActivityResult uses to reload the list when GameActivity
        // returns.
        startActivityForResult(gameIntent, 1001);
    }

    /**
     * Gives the chosen tab its highlight icon and the highlight color, and the other tab its plain
     * icon and the grey color. Each child view is null-checked, so a tab layout missing its icon
     * or text is skipped rather than crashing.
     */
    public final void updateTabHighlight(boolean isGameTab) {
        // 获取游戏tab的图标和文字
        ImageButton gameIcon = tabGame.findViewById(R.id.tab_game_icon);
        TextView gameText = tabGame.findViewById(R.id.tab_game_text);

        // 获取我的tab的图标和文字
        ImageButton meIcon = tabMe.findViewById(R.id.tab_me_icon);
        TextView meText = tabMe.findViewById(R.id.tab_me_text);

        if (isGameTab) {
            // 高亮游戏tab
            if (gameIcon != null) {
                gameIcon.setBackground(getResources().getDrawable(R.mipmap.tab_game_highlight));
            }
            if (gameText != null) {
                gameText.setTextColor(Color.parseColor("#FF3D5C"));
            }

            // 取消高亮我的tab
            if (meIcon != null) {
                meIcon.setBackground(getResources().getDrawable(R.mipmap.tab_me));
            }
            if (meText != null) {
                meText.setTextColor(Color.parseColor("#909399"));
            }
        } else {
            // 取消高亮游戏tab
            if (gameIcon != null) {
                gameIcon.setBackground(getResources().getDrawable(R.mipmap.tab_game));
            }
            if (gameText != null) {
                gameText.setTextColor(Color.parseColor("#909399"));
            }

            // 高亮我的tab
            if (meIcon != null) {
                meIcon.setBackground(getResources().getDrawable(R.mipmap.tab_me_highlight));
            }
            if (meText != null) {
                meText.setTextColor(Color.parseColor("#FF3D5C"));
            }
        }
    }

    /**
     * Builds the scan Intent by hand from the IntentIntegrator's capture activity and extras, then
     * starts it. ScanActivity is set as the capture screen.
     */
    public final void startScan() {
        IntentIntegrator integrator = new IntentIntegrator(this);

        // 使用自定义的扫码Activity
        integrator.setCaptureActivity(ScanActivity.class);
        // Camera 0 and a locked orientation are sent; beep and barcode image capture are both
        // turned off.
        Integer cameraId = 0;
        Map extras = integrator.getMoreExtras();
        extras.put("SCAN_CAMERA_ID", cameraId);
        extras.put("SCAN_ORIENTATION_LOCKED", Boolean.TRUE);
        Boolean disabled = Boolean.FALSE;
        extras.put("BEEP_ENABLED", disabled);
        extras.put("BARCODE_IMAGE_ENABLED", disabled);

        if (integrator.getCaptureActivity() == null) {
            integrator.setCaptureActivity(CaptureActivity.class);
        }
        Class captureActivity = integrator.getCaptureActivity();
        ComponentActivity activity = this;
        Intent intent = new Intent(activity, captureActivity);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // 按值的类型把附加参数写入Intent
        for (Map.Entry entry : (Set<Map.Entry>) extras.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
                continue;
            }
            if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
                continue;
            }
            if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
                continue;
            }
            if (value instanceof Double) {
                intent.putExtra(key, (Double) value);
                continue;
            }
            if (value instanceof Float) {
                intent.putExtra(key, (Float) value);
                continue;
            }
            if (value instanceof Bundle) {
                intent.putExtra(key, (Bundle) value);
                continue;
            }
            if (value instanceof int[]) {
                intent.putExtra(key, (int[]) value);
                continue;
            }
            if (value instanceof long[]) {
                intent.putExtra(key, (long[]) value);
                continue;
            }
            if (value instanceof boolean[]) {
                intent.putExtra(key, (boolean[]) value);
                continue;
            }
            if (value instanceof double[]) {
                intent.putExtra(key, (double[]) value);
                continue;
            }
            if (value instanceof float[]) {
                intent.putExtra(key, (float[]) value);
                continue;
            }
            if (value instanceof String[]) {
                intent.putExtra(key, (String[]) value);
                continue;
            }
            intent.putExtra(key, value.toString());
        }
        // The result comes back through onActivityResult with IntentIntegrator's request code.
        activity.startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
    }

    /**
     * 根据输入内容和焦点显示或隐藏顶部搜索框的提示
     */
    public final void updateTopHintVisibility() {
        // Text made only of spaces counts as empty after trim. The fake hint shows only when the
        // box is empty and unfocused, so the focus and text listeners must call this on each
        // change.
        boolean topHasContent = !etTopSearch.getText().toString().trim().isEmpty();
        boolean topHasFocus = etTopSearch.hasFocus();
        if (topHasContent || topHasFocus) {
            tvFakeHint.setVisibility(View.GONE);
        } else {
            tvFakeHint.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Same rule as updateTopHintVisibility, applied to etSearch and tvFakeHintRecent.
     */
    public final void updateSearchHintVisibility() {
        boolean topHasContent = !etSearch.getText().toString().trim().isEmpty();
        boolean topHasFocus = etSearch.hasFocus();
        if (topHasContent || topHasFocus) {
            tvFakeHintRecent.setVisibility(View.GONE);
        } else {
            tvFakeHintRecent.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Clears the long-press selection, hides the delete area and puts the outside-touch listener
     * back on the decor view.
     */
    public final void resetSelection() {
        selectedView = null;
        selectedGame = null;
        selectedPosition = -1;
        deleteArea.setVisibility(View.GONE);

        if (outsideTouchListener != null) {
            getWindow().getDecorView().setOnTouchListener(outsideTouchListener);
        }
    }

    /**
     * Clears allGames first, so the old entries are gone even before a new list arrives. With no
     * runtime it logs in with a PackageListener instead of listing. Otherwise it asks the package
     * manager for its list through DownloadCallback kind 23. filteredGames and the grid are not
     * touched here.
     */
    public final void loadGames() {
        allGames.clear();

        GameEnv instance = GameEnv.getInstance();
        GameResult registry = instance.runtime;
        if (registry == null) {
            instance.login(MainActivity.this, new PackageListener(this));
        } else {
            PackageManagerHolder packageService = (PackageManagerHolder) registry.getManager("rt_manager_game_package");
            packageService.packageManager.listPackage(new PackageListListener(new DownloadCallback(23, this)));
        }
    }

    /**
     * Closes the game list overlay and returns the main content. It restores the background and
     * bottom tab, reapplies the status bar setup from onCreate and removes the top bar's touch
     * listener. It then runs two animations: the list container fades and slides up by its own
     * height in 100 ms, and the main content slides back to 0 in 350 ms. Before layout, getHeight
     * is 0, so no slide happens. The selection is reset last.
     */
    public final void restoreMainContent() {
        mainContainer.setBackgroundColor(Color.parseColor("#F5F6FB"));
        bottomTab.setVisibility(View.VISIBLE);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(flags);
        topBarBg.setOnTouchListener(null);
        gameListContainer.animate()
                .alpha(0f)
                .translationY(-gameListContainer.getHeight())
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(100)
                .setListener(new AnimationEndListener(2, this))
                .start();
        mainContentContainer.setBackground(null);
        mainContentContainer.setBackgroundColor(Color.parseColor("#F5F6FB"));
        mainContentContainer.setAlpha(1f);
        mainContentContainer.animate()
                .translationY(0)
                .setDuration(350)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        resetSelection();
    }




    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The scan menu item opens the same scanner as the scan button.
        if (id == R.id.action_scan) {
            startScan();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PathFormatter.logValue(resultCode, "扫码结束，resultCode: ", TAG);
        // 使用ZXing官方方法来处理扫描结果
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        // 添加详细日志
        String logMsg = "扫码结束，resultCode: " + resultCode + " scanResult:" + scanResult + " requestCode:" + requestCode;
        Log.d(TAG, logMsg);

        // parseActivityResult returns null when requestCode is not IntentIntegrator's, so only
        // non-scan results reach the 1001 branch. A cancelled scan gives a result with null
        // contents, and nothing happens.
        if (scanResult != null) {
            String contents = scanResult.getContents();
            if (contents != null) {
                // 检查是否已登录
                GameEnv gameEnv = GameEnv.getInstance();
                // A null runtime means there is no login yet, so the scanned path is handed to
                // a login callback (kind 13) to launch once login completes.
                if (gameEnv.runtime == null) {
                    // 未登录，调用登录方法
                    gameEnv.login(MainActivity.this, new Callback(MainActivity.this, contents, "", 13, false));
                } else {
                    // 已登录，直接启动游戏
                    launchGame(contents, "");
                }
            }
        } else if (requestCode == 1001) {  // GameActivity返回的请求码
            // 从GameActivity返回后，重新加载游戏列表
            Log.d(TAG, "GameActivity已退出，resultCode: " + resultCode);
            // Reloads the list, because a game may have been installed or removed while
            // GameActivity ran.
            loadGames();
            // 如果需要，也可以检查返回结果
            if (data != null) {
                String result = data.getStringExtra("result");
                if (result != null) {
                    Log.d(TAG, "GameActivity返回结果: " + result);
                }
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
            }
        }
    }
}
