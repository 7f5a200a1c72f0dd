/*
 * Tests that drive ScreenshotFragment inside a real AppCompatActivity. show() puts one white
 * 200x200 screenshot into the activity-scoped UserFeedbackViewModel, adds the fragment and lays
 * its root out at 400x600. The tests then click buttons by id and send synthetic touches to the
 * ScreenshotEditorView. Results are read either from the model after "done" is clicked or from
 * saveAsBitmap callbacks. Every test must call show() first, because that is the only place the
 * three fields are set.
 */
package com.yahoo.mobile.client.android.libs.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.yahoo.mobile.client.android.libs.feedback.utils.ScreenshotEditorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A screenshot is marked up with the chosen tool and colour, saved over the original, or dropped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotFragmentTest {
    private AppCompatActivity activity;
    private UserFeedbackViewModel model;
    private View root;

    private void show() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The model is taken from the activity's scope and given a screenshot before the fragment
        // is added, so the fragment finds that screenshot when it reads the same model.
        model = new ViewModelProvider(activity).get(UserFeedbackViewModel.class);
        Bitmap shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.WHITE);
        model.getScreenshots().add(new ScreenshotImage(shot));
        ScreenshotFragment fragment = new ScreenshotFragment();
        // commitNow makes the fragment's view exist when this call returns, so requireView does
        // not throw.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        root = fragment.requireView();
        // The root is measured and laid out by hand so that the editor has a real size when it
        // maps touch coordinates.
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 600);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and meta state is 0. The event comes from a pool,
        // which is why it is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void drawsAHiddenBlockAndSavesItOverTheScreenshot() {
        show();
        Bitmap original = model.getScreenshots().get(0).getScreenshot();
        root.findViewById(R.id.feedback_screenshot_ll_edit_btn).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.feedback_screenshot_ll_edit).getVisibility());

        // the tools sheet lists the tools; "Hide" is chosen
        assertEquals(6, model.getToolList().size());
        // The test relies on index 4 of the six-entry tool list being the "Hide" tool.
        model.setSelectedTool(4);
        ScreenshotEditorView editor = root.findViewById(R.id.feedback_screenshot_iv_screenshot);
        // The model's selected value is passed straight to the editor instead of going through the
        // tools sheet's own clicks.
        editor.setDrawingMode(model.getSelectedToolValue());
        // The drag runs from (20,20) to (120,120). Its midpoint, (70,70), is the pixel that the
        // saved image is expected to show covered in black.
        touch(editor, MotionEvent.ACTION_DOWN, 20, 20);
        touch(editor, MotionEvent.ACTION_MOVE, 120, 120);
        touch(editor, MotionEvent.ACTION_UP, 120, 120);

        root.findViewById(R.id.feedback_screenshot_toolbar_tv_done).performClick();
        Bitmap saved = model.getScreenshots().get(0).getScreenshot();
        // "Done" is expected to put a new bitmap into the model rather than drawing into the
        // original one.
        assertNotSame(original, saved);
        assertEquals(Color.BLACK, saved.getPixel(70, 70));
        // back to preview, editing off
        assertEquals(View.VISIBLE, root.findViewById(R.id.feedback_screenshot_ll_preview).getVisibility());
        assertEquals(ScreenshotEditorView.DrawingMode.DISABLE, editor.getDrawingMode());
    }

    @Test
    public void undoAndRedoTakeBackAndRestoreAMark() {
        show();
        root.findViewById(R.id.feedback_screenshot_ll_edit_btn).performClick();
        ScreenshotEditorView editor = root.findViewById(R.id.feedback_screenshot_iv_screenshot);
        editor.setDrawingMode(ScreenshotEditorView.DrawingMode.HIDE);
        touch(editor, MotionEvent.ACTION_DOWN, 20, 20);
        // There is no MOVE here: the block is expected to form from the down and up points alone.
        touch(editor, MotionEvent.ACTION_UP, 120, 120);
        root.findViewById(R.id.feedback_screenshot_cl_undo).performClick();
        Bitmap[] out = new Bitmap[1];
        // out[0] is read right after this call returns, so the test relies on onSuccess being
        // called synchronously. onError is ignored, which would make out[0] null.
        editor.saveAsBitmap(new com.yahoo.mobile.client.android.libs.feedback.utils.OnSaveBitmapListener() {
            @Override public void onSuccess(Bitmap saveBitmap) { out[0] = saveBitmap; }
            @Override public void onError(int errorCode, String errorMsg) { }
        });
        // ORing with 0xFF000000 forces full alpha, so only the RGB channels are compared. For
        // example, 0x00FFFFFF becomes 0xFFFFFFFF and counts as white.
        assertEquals(Color.WHITE, out[0].getPixel(70, 70) | 0xFF000000);
        root.findViewById(R.id.feedback_screenshot_cl_redo).performClick();
        editor.saveAsBitmap(new com.yahoo.mobile.client.android.libs.feedback.utils.OnSaveBitmapListener() {
            @Override public void onSuccess(Bitmap saveBitmap) { out[0] = saveBitmap; }
            @Override public void onError(int errorCode, String errorMsg) { }
        });
        assertEquals(Color.BLACK, out[0].getPixel(70, 70));
    }

    @Test
    public void eraserRemovesAPenStrokeTouchedAwayFromItsEnds() {
        show();
        root.findViewById(R.id.feedback_screenshot_ll_edit_btn).performClick();
        ScreenshotEditorView editor = root.findViewById(R.id.feedback_screenshot_iv_screenshot);
        editor.setDrawingMode(ScreenshotEditorView.DrawingMode.PEN);
        // The pen path goes from (40,70) to (160,70) and lifts at (40,90). The eraser later
        // touches (160,70), which is the turning point of the stroke and neither its start nor its
        // end.
        touch(editor, MotionEvent.ACTION_DOWN, 40, 70);
        touch(editor, MotionEvent.ACTION_MOVE, 160, 70);
        touch(editor, MotionEvent.ACTION_UP, 40, 90);
        editor.setDrawingMode(ScreenshotEditorView.DrawingMode.ERASER);
        touch(editor, MotionEvent.ACTION_DOWN, 160, 70);
        Bitmap[] out = new Bitmap[1];
        editor.saveAsBitmap(new com.yahoo.mobile.client.android.libs.feedback.utils.OnSaveBitmapListener() {
            @Override public void onSuccess(Bitmap saveBitmap) { out[0] = saveBitmap; }
            @Override public void onError(int errorCode, String errorMsg) { }
        });
        // (100,70) lies on the first segment of the stroke, so it turning white shows that the
        // whole stroke was removed and not just the pixels under the eraser.
        assertEquals(Color.WHITE, out[0].getPixel(100, 70) | 0xFF000000);
    }

    @Test
    public void trashDropsTheScreenshot() {
        show();
        root.findViewById(R.id.feedback_screenshot_ll_trash).performClick();
        // Draining the main looper lets queued work run before the count is checked, because the
        // removal is only expected after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, model.getScreenshots().size());
    }
}
