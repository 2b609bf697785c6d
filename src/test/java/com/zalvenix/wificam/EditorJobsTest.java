/*
 * Drives the photo editor BeautyActivity through its child screens. The open helper takes each
 * child from the intent the editor started and sets it up; clicks and touches work it, and back
 * returns its result with receiveResult. The tests then check the bitmap shown in beauty_photo for
 * the crop ratio, the inverted colours of an effect or the kept text, and check the saved file.
 * Before each test a solid-colour JPEG twice the crop area's size is written as
 * WifiCam/PHO/P001.JPG next to an empty P001_b1.jpg, so a save must take the next free name and
 * leave both files as they were.
 */
package com.zalvenix.wificam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalvenix.wificam.entity.BeautyEntity;
import com.zalvenix.wificam.widget.ClipImageLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditorJobsTest {
    private File photo;
    private BeautyActivity beauty;

    @Before
    public void openTheEditorOnALocalPhoto() throws Exception {
        // The photo has the crop area's shape, so the box of every ratio lies on the picture.
        ClipImageLayout cropArea = Robolectric.setupActivity(CutPictureActivity.class).findViewById(R.id.fl_cut);
        File dir = new File(Environment.getExternalStorageDirectory(), "WifiCam/PHO");
        dir.mkdirs();
        photo = new File(dir, "P001.JPG");
        // Doubling both sides keeps the crop area's shape; e.g. a 600x800 area gives a 1200x1600
        // photo.
        Bitmap bmp = Bitmap.createBitmap(cropArea.getWidth() * 2, cropArea.getHeight() * 2, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(200, 120, 40));
        FileOutputStream out = new FileOutputStream(photo);
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Left empty, so a length of 0 later shows that no save wrote over it.
        new File(dir, "P001_b1.jpg").createNewFile(); // an earlier edit
        beauty = Robolectric.buildActivity(BeautyActivity.class,
                new Intent().putExtra("imageUrl", photo.getPath())).setup().get();
    }

    /** Taps a button of the editor and opens the child screen it starts. */
    private <T extends Activity> T open(int button, Class<T> screen) {
        beauty.findViewById(button).performClick();
        // The editor starts its children for a result, so the intent is taken from that queue; a
        // click that starts nothing fails here.
        Intent started = shadowOf(beauty).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** The child screen has finished; its result goes back to the editor. */
    private void back(Activity child) {
        assertTrue(child.isFinishing());
        // The child's own intent is passed as the request, so the shadow can match it to the
        // editor's pending request code.
        shadowOf(beauty).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) beauty.findViewById(R.id.beauty_photo)).getDrawable()).getBitmap();
    }

    private void crop(int ratioButton) {
        CutPictureActivity cut = open(R.id.btn_cut, CutPictureActivity.class);
        cut.findViewById(ratioButton).performClick();
        cut.findViewById(R.id.btn_cut_ok).performClick();
        back(cut);
    }

    private void effect(int stripPosition) {
        SpecialEffectsActivity effects = open(R.id.btn_effects, SpecialEffectsActivity.class);
        RecyclerView strip = effects.findViewById(R.id.rv_filter);
        // Picks the strip item by adapter position; the item must already be laid out, or the
        // holder is null.
        strip.findViewHolderForAdapterPosition(stripPosition).itemView.performClick();
        effects.findViewById(R.id.btn_special_effects_ok).performClick();
        back(effects);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a tall phone, where the height alone gives too wide a square
    public void cropsToEachRatio() {
        int[] buttons = {R.id.btn_1_1, R.id.btn_2_3, R.id.btn_3_2, R.id.btn_3_4, R.id.btn_4_3};
        // Width over height for each button, e.g. 2:3 gives 0.667; the check allows 0.02 either
        // way for rounding to whole pixels.
        float[] ratios = {1f, 2 / 3f, 3 / 2f, 3 / 4f, 4 / 3f};
        for (int i = 0; i < buttons.length; i++) {
            crop(buttons[i]);
            assertEquals(ratios[i], shown().getWidth() / (float) shown().getHeight(), 0.02f);
        }
    }

    @Test
    public void aCornerDraggedInSmallStepsKeepsTheRatio() {
        CutPictureActivity cut = open(R.id.btn_cut, CutPictureActivity.class);
        cut.findViewById(R.id.btn_3_4).performClick();
        ClipImageLayout area = cut.findViewById(R.id.fl_cut);
        View box = area.getChildAt(1);
        // The crop box's bottom-right corner, in the area's coordinates.
        float x = area.getClip_x() + area.getClip_width(), y = area.getClip_y() + area.getClip_height();
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 60; i++) // the bottom-right corner inward, a pixel at a time
            box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x - i, y - i, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x - 60, y - 60, 0));
        cut.findViewById(R.id.btn_cut_ok).performClick();
        back(cut);
        // Sixty one-pixel moves may each round the box, yet the result must still be 3:4 within
        // 0.02.
        assertEquals(3 / 4f, shown().getWidth() / (float) shown().getHeight(), 0.02f);
    }

    @Test
    public void appliesTheEffectPickedFromTheStrip() {
        // The pixel as decoded from the file before any edit, so JPEG rounding is already in it.
        int original = BitmapFactory.decodeFile(photo.getPath()).getPixel(10, 10);
        effect(2); // 反色
        // Inversion maps each channel c to 255 - c; e.g. rgb(200, 120, 40) would become rgb(55,
        // 135, 215).
        assertEquals(Color.rgb(255 - Color.red(original), 255 - Color.green(original), 255 - Color.blue(original)),
                shown().getPixel(10, 10));
    }

    @Test
    public void addsATypedText() {
        ScrawlActivity scrawl = open(R.id.btn_font, ScrawlActivity.class);
        scrawl.findViewById(R.id.tv_scrawl).performClick();
        Intent typing = shadowOf(scrawl).getNextStartedActivityForResult().intent;
        AddTextActivity addText = Robolectric.buildActivity(AddTextActivity.class, typing).setup().get();
        ((EditText) addText.findViewById(R.id.et_content)).setText(" 你好 ");
        addText.findViewById(R.id.btn_add_text_save).performClick();
        shadowOf(scrawl).receiveResult(typing, shadowOf(addText).getResultCode(), shadowOf(addText).getResultIntent());
        ((CompoundButton) scrawl.findViewById(R.id.cuti_switchCompat)).setChecked(true);
        scrawl.findViewById(R.id.btn_scrawl_ok).performClick();
        back(scrawl);
        // The editor keeps the text, in bitmap pixels, and hands it to the next screen.
        beauty.findViewById(R.id.btn_cut).performClick();
        BeautyEntity entity = (BeautyEntity) shadowOf(beauty).getNextStartedActivityForResult().intent
                .getSerializableExtra("beautyEntity");
        assertEquals("你好", entity.getText());
        assertTrue(entity.isBold() && entity.isLastText() && entity.getTextSize() > 0);
        // The text's position must fall inside the shown bitmap's bounds.
        assertTrue(entity.getTextLeft() >= 0 && entity.getTextLeft() < shown().getWidth());
        assertTrue(entity.getTextTop() >= 0 && entity.getTextTop() < shown().getHeight());
    }

    @Test
    public void savesTheEditsBesideTheOriginalUnderTheNextFreeName() throws Exception {
        // The original's bytes, to show at the end that the save left them unchanged.
        byte[] before = Files.readAllBytes(photo.toPath());
        int original = BitmapFactory.decodeFile(photo.getPath()).getPixel(10, 10);
        crop(R.id.btn_3_2);
        effect(2); // 反色
        beauty.findViewById(R.id.btn_beauty_photos_save).performClick();

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // P001_b1.jpg already exists, so the save takes the next number, _b2.
        File saved = new File(photo.getParent(), "P001_b2.jpg");
        assertEquals(saved.getPath(), shadowOf(beauty).getResultIntent().getStringExtra("beautyUrl"));
        assertTrue(shadowOf(beauty).getResultIntent().getBooleanExtra("isBeauty", false));
        assertTrue(beauty.isFinishing());
        Bitmap edited = BitmapFactory.decodeFile(saved.getPath());
        // The saved image has the shown bitmap's width and the 3:2 crop, so the crop is in it.
        assertEquals(shown().getWidth(), edited.getWidth());
        assertEquals(3 / 2f, edited.getWidth() / (float) edited.getHeight(), 0.02f);
        // JPEG re-encoding is allowed a drift of 8 per channel; only red and blue are checked.
        assertEquals(255 - Color.red(original), Color.red(edited.getPixel(10, 10)), 8);
        assertEquals(255 - Color.blue(original), Color.blue(edited.getPixel(10, 10)), 8);
        assertArrayEquals(before, Files.readAllBytes(photo.toPath()));
        // The earlier edit is still the empty file made in setup.
        assertEquals(0, new File(photo.getParent(), "P001_b1.jpg").length());
    }

    @Test
    public void aCopyThatCannotBeWrittenIsSaidAndTheEditorStays() {
        File dir = photo.getParentFile();
        // Each file is deleted first, because File.delete() does not remove a folder that still
        // has files in it.
        for (File f : dir.listFiles()) assertTrue(f.delete());
        assertTrue(dir.delete()); // the folder is gone before the save
        beauty.findViewById(R.id.btn_beauty_photos_save).performClick();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        assertFalse(beauty.isFinishing());
    }

    @Test
    public void editsAPhotoWhoseNameHasAnUnderscoreBAndLetters() throws Exception {
        File beach = new File(photo.getParent(), "P001_beach.JPG");
        // The name has _b followed by letters, not a number: the save must append _b1 after the
        // whole base name rather than treat it as an earlier edit.
        Files.copy(photo.toPath(), beach.toPath());
        beauty = Robolectric.buildActivity(BeautyActivity.class,
                new Intent().putExtra("imageUrl", beach.getPath())).setup().get();
        beauty.findViewById(R.id.btn_beauty_photos_save).performClick();
        assertTrue(new File(photo.getParent(), "P001_beach_b1.jpg").length() > 0);
    }

    @Test
    public void theTextScreenOnAPhotoDeletedMeanwhileStaysOpenOnOk() {
        assertTrue(photo.delete());
        ScrawlActivity scrawl = open(R.id.btn_font, ScrawlActivity.class);
        scrawl.findViewById(R.id.btn_scrawl_ok).performClick();
        // The photo was deleted before the text screen opened; ok must leave the screen open.
        assertFalse(scrawl.isFinishing());
    }
}
