/*
 * One click listener class serves two lists, picked by type: 0 handles a game row and any other
 * value handles a language row. Both branches read the row's binding position and do nothing when
 * it is -1 or the adapter has no click handler. A game tap either launches the built-in default
 * game, logging in first when no runtime exists, or opens GameActivity for the item. A language
 * tap marks the item selected, stores its key and applies the matching locale.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import media.picker.DownloadCallback;
import global.sud.hellopink.GameActivity;
import global.sud.hellopink.LanguageActivity;
import global.sud.hellopink.MainActivity;
import language.LanguageItem;
import locale.LanguageCallback;
import settings.LanguageSettings;
import app.util.AppUtils;

import com.blankj.utilcode.util.SPUtils;

import java.util.ArrayList;
import java.util.Locale;

public final class ItemClickListener implements View.OnClickListener {
    public final int type;
    public final RecyclerView.ViewHolder holder;
    public final RecyclerView.Adapter adapter;

    /**
     * count picks the branch in onClick. The adapter and holder must be the matching GameAdapter
     * and GameViewHolder, or LanguageAdapter and LanguageViewHolder, or the casts fail.
     */
    public ItemClickListener(RecyclerView.Adapter v, RecyclerView.ViewHolder holder, int count) {
        this.type = count;
        adapter = v;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {

        int type = this.type;
        RecyclerView.ViewHolder holder = this.holder;
        RecyclerView.Adapter _other = this.adapter;
        switch (type) {
            case 0: {
                GameAdapter adapter = (GameAdapter) _other;
                GameViewHolder currentHolder = (GameViewHolder) holder;
                int position = currentHolder.getBindingAdapterPosition();
                // -1 is RecyclerView's NO_POSITION, returned when the holder is no longer bound to
                // an adapter position.
                if (position != -1) {
                    PackageListener listener = adapter.packageListener;
                    if (listener != null) {
                        GameItem item = (GameItem) adapter.games.get(position);
                        MainActivity activity = listener.activity;
                        // The built-in package is launched from its download address. With no
                        // runtime, login runs first, and its callback, built with 13, carries the
                        // address and package id.
                        if (item.item.packageName.equals("tech.sud.default.games.flappybird")) {
                            // The system property hellopink.default.game.url replaces the package
                            // address (a local server in tests); without it the address below is used.
                            String url = System.getProperty("hellopink.default.game.url", "https://test-runtime.cocos.com/cocos-runtime-demo/cpk/13/Flappy Bird.ssp");
                            if (GameEnv.getInstance().runtime == null) {
                                GameEnv.getInstance().login(activity, new callbacks.Callback(activity, url, "tech.sud.default.games.flappybird", 13, false));
                            } else {
                                activity.launchGame(url, "tech.sud.default.games.flappybird");
                            }
                        } else {
                            // Other games open only when a runtime exists, so taps before that do
                            // nothing. The extras mark normal mode and an installed game, which
                            // GameLoader.startGame reads back, and the result returns under
                            // request code 1001.
                            if (GameEnv.getInstance().runtime != null) {
                                Intent i = new Intent(activity, GameActivity.class);
                                i.putExtra("_launch_by_test_mode", false);
                                i.putExtra("_game_info", item.item);
                                i.putExtra("_game_installed", true);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                activity.startActivityForResult(i, 1001);
                            }
                        }
                    }
                }
                return;
            }

            default: {
                LanguageAdapter adapter = (LanguageAdapter) _other;
                LanguageViewHolder viewHolder = (LanguageViewHolder) holder;
                int position = viewHolder.getBindingAdapterPosition();
                if (position != -1) {
                    DownloadCallback listener = adapter.clickHandler;
                    if (listener != null) {
                        LanguageItem item = (LanguageItem) adapter.items.get(position);
                        LanguageActivity activity = (LanguageActivity) listener.owner;
                        LanguageSettings model = activity.settings;
                        // Tapping the item that is already selected does nothing.
                        if (!item.selected) {
                            ArrayList items = (ArrayList) model.items;
                            if (items.size() > 0) {
                                // Every item is flagged again, so only items with the tapped id
                                // stay selected; an empty list is skipped.
                                for (int i = 0; i < items.size(); i++) {
                                    LanguageItem tmp = (LanguageItem) items.get(i);
                                    tmp.selected = tmp.id == item.id;
                                }
                            }
                            activity.adapter.notifyDataSetChanged();
                            model.language = item.id;
                            String langKey;
                            // Maps ids 1 to 11 to the key stored under key_lang_cell_type: for
                            // example, id 3 stores "SChin". Any other id hits throw null, which
                            // raises a NullPointerException after the selection and model.language
                            // have already changed.
                            switch (item.id) {
                                case 1:
                                    langKey = "Follow";
                                    break;
                                case 2:
                                    langKey = "Eng";
                                    break;
                                case 3:
                                    langKey = "SChin";
                                    break;
                                case 4:
                                    langKey = "TChin";
                                    break;
                                case 5:
                                    langKey = "Vietnamese";
                                    break;
                                case 6:
                                    langKey = "Malaysia";
                                    break;
                                case 7:
                                    langKey = "Korean";
                                    break;
                                case 8:
                                    langKey = "Japanese";
                                    break;
                                case 9:
                                    langKey = "German";
                                    break;
                                case 10:
                                    langKey = "Russian";
                                    break;
                                case 11:
                                    langKey = "French";
                                    break;
                                default:
                                    throw null;
                            }

                            // SPUtils put with false saves through apply rather than commit, so
                            // the write finishes in the background.
                            SPUtils.getInstance("global.sp").put("key_lang_cell_type", langKey, false);
                            LanguageCallback callback = new LanguageCallback(activity);

                            int lang = item.id;
                            // Id 1 follows the system, so a null locale is passed.
                            if (lang == 1) {
                                AppUtils.applyLanguage(null, callback);
                            } else {
                                Locale local = Locale.US;

                                // Other ids pass through EnumValues.ordinal to pick a locale;
                                // Locale.US stays when no case matches.
                                switch (com.bumptech.glide.EnumValues.ordinal(lang)) {
                                    case 0:
                                        local = AppUtils.getLocale(Resources.getSystem().getConfiguration());
                                        break;
                                    case 1:
                                        local = Locale.US;
                                        break;
                                    case 2:
                                        local = Locale.SIMPLIFIED_CHINESE;
                                        break;
                                    case 3:
                                        local = Locale.TRADITIONAL_CHINESE;
                                        break;
                                    case 4:
                                        local = new Locale("vi", "VN");
                                        break;
                                    case 5:
                                        local = new Locale("ms", "MY");
                                        break;
                                    case 6:
                                        local = new Locale("ko", "KR");
                                        break;
                                    case 7:
                                        local = new Locale("ja", "JP");
                                        break;
                                    case 8:
                                        local = Locale.GERMAN;
                                        break;
                                    case 9:
                                        local = new Locale("ru");
                                        break;
                                    case 10:
                                        local = Locale.FRENCH;
                                        break;
                                    default:
                                        break;
                                }

                                AppUtils.applyLanguage(local, callback);
                            }
                        }
                    }
                }
                return;
            }
        }

    }
}
