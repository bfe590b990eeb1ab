/*
 * Inflates each layout through DataBindingUtil in a real Activity, sets a view model, and checks
 * binding in both directions. Observable fields drive text, checks, visibility and enabled state
 * after executePendingBindings, and clicks or text edits write back to the fields. Bindings are
 * cast to their concrete classes to reach views the base class does not expose, such as the
 * mboundView fields. sp_account is seeded before the model is created so the model starts from it.
 */
package app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.DebugViewModel;
import app.ui.FinishFlag;
import app.ui.SettingsViewModel;
import global.sud.hellopink.R;

/**
 * The three data-binding layouts, inflated through DataBindingUtil as GameLoader and
 * RuntimeCommandHandler inflate them: each shows its view model and follows its changes; the
 * test-mode switches and port field write back to the view model and to sp_account; the
 * permission-scope dialog shows each scope and a tick changes it.
 */
@RunWith(RobolectricTestRunner.class)
public class BoundLayoutsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private <T> T inflate(int layout) {
        // Unchecked cast: the caller's declared type must match the class generated for the
        // layout, or a ClassCastException follows at the assignment.
        return (T) DataBindingUtil.inflate(LayoutInflater.from(activity), layout, null, false);
    }

    @Test
    public void theLoadingLayoutShowsTheTitleAndHidesWhileLoading() {
        ViewModelBinding binding = inflate(R.layout.game_loading_layout);
        FinishFlag model = new FinishFlag(activity);
        // Set before binding so the first executePendingBindings shows it.
        model.data.set("Flappy Bird");
        binding.setViewModel(model);
        binding.executePendingBindings();
        LoadingBinding loading = (LoadingBinding) binding;
        assertEquals("Flappy Bird", loading.titleText.getText().toString());
        assertEquals(View.VISIBLE, binding.getRoot().getVisibility());

        model.data.set("Installing");
        // loading true hides the whole root, as the GONE check below shows.
        model.loading.set(true);
        binding.executePendingBindings();
        assertEquals("Installing", loading.titleText.getText().toString());
        assertEquals(View.GONE, binding.getRoot().getVisibility());
    }

    @Test
    public void testModeSwitchesAndPortWriteTheModelAndThePreferences() {
        // Seeded first so the debugger flag is on when the model reads it; that is why mboundView4
        // starts checked.
        activity.getSharedPreferences("sp_account", Context.MODE_PRIVATE).edit().putBoolean("enable_debugger", true).commit();
        SettingsBinding binding = inflate(R.layout.game_loading_test_layout);
        DebugViewModel model = new DebugViewModel(activity);
        binding.setViewModel(model);
        binding.executePendingBindings();
        DebugOptionsBinding views = (DebugOptionsBinding) binding;
        assertTrue(views.mboundView4.isChecked());
        assertFalse(views.mboundView2.isChecked());
        // No port is stored, so the field shows the model's value, 5086.
        assertEquals("5086", binding.inputField.getText().toString());

        model.debuggerWaiting.set(true);
        binding.executePendingBindings();
        assertTrue(views.mboundView5.isChecked());

        // One click writes both the model field and the show_FPS preference.
        views.mboundView2.performClick();
        assertTrue(model.showFps.get());
        assertTrue(activity.getSharedPreferences("sp_account", Context.MODE_PRIVATE).getBoolean("show_FPS", false));
        views.mboundView4.performClick();
        assertFalse(model.debuggerEnabled.get());
        // turning the debugger off also clears waiting
        assertFalse(activity.getSharedPreferences("sp_account", Context.MODE_PRIVATE).getBoolean("enable_debugger_waiting", true));

        // Turns the debugger back on. The text change reaches debugPort at once, without
        // executePendingBindings, because the field binds two ways.
        views.mboundView4.performClick();
        binding.inputField.setText("70000");
        assertEquals("70000", model.debugPort.get());
        // 70000 is above 65535, the largest TCP port, so the check button shows the invalid-port
        // toast.
        views.mboundView11.performClick();
        assertEquals(activity.getString(R.string.game_loading_test_view_check_port_invalid), ShadowToast.getTextOfLatestToast());

        // once loading starts the options are locked
        model.pending.set(true);
        binding.executePendingBindings();
        assertFalse(views.mboundView2.isEnabled());
        assertFalse(binding.inputField.isEnabled());
        assertFalse(views.mboundView11.isEnabled());
    }

    @Test
    public void thePermissionDialogShowsEachScopeAndATickChangesIt() {
        BaseDebugOptionsBinding binding = inflate(R.layout.open_setting_dialog_layout);
        SettingsViewModel model = new SettingsViewModel();
        // Camera scope on and granted, record scope on but not granted, other scopes off, so their
        // rows are GONE.
        model.cameraScope.set(true);
        model.cameraValue.set(true);
        model.recordScope.set(true);
        binding.setViewModel(model);
        binding.executePendingBindings();
        // timingRow and debugCheck follow the camera scope and value, and connectRow and logCheck
        // follow the record scope and value, as the model fields set above show.
        assertEquals(View.VISIBLE, binding.timingRow.getVisibility());
        assertTrue(binding.debugCheck.isChecked());
        assertEquals(View.VISIBLE, binding.connectRow.getVisibility());
        assertFalse(binding.logCheck.isChecked());
        assertEquals(View.GONE, binding.shareRow.getVisibility());
        assertEquals(View.GONE, binding.statusRow.getVisibility());
        assertEquals(View.GONE, binding.portRow.getVisibility());

        // A tick writes the value back: record becomes granted, and camera is cleared.
        binding.logCheck.performClick();
        assertTrue(model.recordValue.get());
        binding.debugCheck.performClick();
        assertFalse(model.cameraValue.get());

        // A scope turned on later shows its row after the next binding pass.
        model.userInfoScope.set(true);
        binding.executePendingBindings();
        assertEquals(View.VISIBLE, binding.statusRow.getVisibility());

        binding.iconView.performClick();
        assertTrue(model.changeNotifier.get());
    }
}
