/*
 * Exercises the library's dialog fragments shown over a ToolPhoneActivity: alert dialogs with
 * buttons, plain, single-choice and multi-choice item lists, input dialogs, and the big image
 * dialog. Every listener appends to the shared log, so a test checks the order and arguments of
 * its callbacks by comparing one string. Showing, clicking and tapping all idle the main looper,
 * so fragment transactions and posted dismissals have run before each assertion.
 */
package com.dalviria.easyandroid.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import cn.drabevex.earthquake.TestSupport;
import cn.drabevex.earthquake.ui.tool.ToolPhoneActivity;

import com.dalviria.easyandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EasyDialogFragmentsTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own activity and an
     * empty log.
     */
    private final ToolPhoneActivity activity = Robolectric.buildActivity(ToolPhoneActivity.class).setup().get();
    private final StringBuilder log = new StringBuilder();

    /**
     * Records only the which argument. For example, the positive button logs "-1;", since
     * DialogInterface.BUTTON_POSITIVE is -1.
     */
    private final EasyAlertDialogFragment.ButtonListener button = new EasyAlertDialogFragment.ButtonListener() {
        @Override
        public void onButtonClick(EasyAlertDialogFragment f, int which) {
            log.append(which).append(';');
        }
    };

    /**
     * Logs the edit text's content as it is at the moment of the callback.
     */
    private final EasyInputDialogFragment.InputListener input = new EasyInputDialogFragment.InputListener() {
        @Override
        public void onConfirm(EasyInputDialogFragment f, EditText editText) {
            log.append(editText.getText()).append(';');
        }
    };

    /**
     * Idles first so that the fragment has shown its dialog. The unchecked cast takes the caller's
     * type, so a wrong type fails with ClassCastException in the caller.
     */
    private <D> D shown() {
        idleMainLooper();
        return (D) ShadowDialog.getLatestDialog();
    }

    private AlertDialog alert(EasyAlertDialogFragment fragment) {
        fragment.showInActivity(activity);
        return shown();
    }

    private void click(View view) {
        view.performClick();
        idleMainLooper();
    }

    private void tap(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // Clicks the row's child view and passes the position as both position and id. getChildAt
        // only reaches rows that have been laid out, so the position must be among them.
        list.performItemClick(list.getChildAt(position), position, position);
        idleMainLooper();
    }

    @Test
    public void alertTextsFromIdsAndButton() {
        AlertDialog dialog = alert(EasyAlertDialogFragment.newInstance().setTitleId(R.string.easy_setting_title)
                .setMessageId(R.string.easy_exit_tips).setPositiveButtonId(R.string.easy_close, button).setDialogCancelable(false));
        // The title, message and button label are expected in this order in the decor view.
        assertEquals("[设置, 再按一次退出程序, 关闭]", TestSupport.texts(dialog.getWindow().getDecorView()).toString());
        // The dialog was made not cancelable, so back leaves it showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(DialogInterface.BUTTON_POSITIVE + ";", log.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void itemsSingleAndMultiChoice() {
        AlertDialog dialog = alert(EasyAlertDialogFragment.newInstance().setTitleId(R.string.easy_setting_title)
                .setItemsId(cn.drabevex.earthquake.R.array.magl_data_text, button));
        assertEquals("设置", TestSupport.texts(dialog.getWindow().getDecorView()).get(0));
        // Tapping row 2 of a plain list logs "2;" and closes the dialog.
        tap(dialog, 2);
        assertFalse(dialog.isShowing());
        dialog = alert(EasyAlertDialogFragment.newInstance().setItemsId(cn.drabevex.earthquake.R.array.magl_data_text, button)
                .setCancelListener(button).setDialogCancelable(false));
        // The expected log shows that this back press reports 0 to the cancel listener ("0;"). The
        // assertion below shows that it closes the dialog.
        dialog.onBackPressed();
        idleMainLooper();
        assertFalse(dialog.isShowing());
        dialog = alert(EasyAlertDialogFragment.newInstance().setSingleChoiceItems(new CharSequence[]{"a", "b"}, 0, button));
        // Tapping choice 1 logs "1;" and closes the single-choice dialog.
        tap(dialog, 1);
        assertFalse(dialog.isShowing());
        dialog = alert(EasyAlertDialogFragment.newInstance().setMultiChoiceItems(new CharSequence[]{"a", "b"}, new boolean[]{false, true},
                new EasyAlertDialogFragment.MultiChoiceListener() {
                    @Override
                    public void onChoice(EasyAlertDialogFragment f, int which, boolean isChecked) {
                        log.append(which).append(isChecked).append(';');
                    }
                }));
        // Each tap flips one row: row 0 goes from unchecked to checked ("0true;") and row 1 from
        // checked to unchecked ("1false;"). The multi-choice dialog stays open.
        tap(dialog, 0);
        tap(dialog, 1);
        assertTrue(dialog.isShowing());
        // The log, in order: plain list tap, back press on the second list, single-choice tap,
        // then the two multi-choice taps.
        assertEquals("2;0;1;0true;1false;", log.toString());
    }

    @Test
    public void inputButtonsHandOverTheText() {
        // Runs twice with the same input listener on both buttons. Pass 0 confirms with the
        // positive button and pass 1 with the negative button, so each pass logs the text once.
        for (int i = 0; i < 2; i++) {
            EasyInputDialogFragment.newInstance().setContent("x").setPositiveButtonId(R.string.easy_close, input)
                    .setNegativeButton("no", input).setDialogCancelable(false).showInActivity(activity);
            AlertDialog dialog = shown();
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
            ((EditText) dialog.findViewById(R.id.easy_input_dialog_edit)).append("y" + i);
            click(dialog.getButton(i == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE));
            assertFalse(dialog.isShowing());
        }
        assertEquals("xy0;xy1;", log.toString());
    }

    @Test
    public void bigImageLoadsActsAndCloses() throws Exception {
        // Writes a real 8x8 PNG so that the dialog loads an image from a file path.
        File file = File.createTempFile("big", ".png");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        EasyTypeBigImageDialogFragment.newInstance().setImage(file.getPath()).setType("action").setAction("tel:10086").showInActivity(activity);
        Dialog dialog = shown();
        ImageView image = (ImageView) dialog.findViewById(R.id.easy_type_big_image_dialog_image);
        assertTrue(image.getDrawable() != null);
        // most of the screen wide and square, whatever the image's own size
        assertTrue(image.getWidth() > activity.getResources().getDisplayMetrics().widthPixels / 2);
        assertEquals(image.getWidth(), image.getHeight());
        // With type "action", clicking the image starts an ACTION_VIEW intent whose data is the
        // action string.
        click(image);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " tel:10086", intent.getAction() + " " + intent.getData());
        // The delete view closes the dialog.
        click(dialog.findViewById(R.id.easy_type_big_image_dialog_delete));
        assertFalse(dialog.isShowing());
    }
}
