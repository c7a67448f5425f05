/*
 * Robolectric tests of how the design editor gets picture layers from the camera screen and from
 * the photo picker. Each test starts the app afresh and opens the editor on the circle sticker
 * model. It then taps an entry of the add-layer chooser. The camera tests build CameraActivity
 * from the intent that the main activity started, tap a button on it, and hand its result back to
 * main before counting the editor's layers. The shared fields carry the activity and the editor
 * from the camera() setup into each test's checks.
 */
package com.talneno;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;

import com.talneno.activity.CameraActivity;
import com.talneno.activity.MainActivity;
import com.talneno.camera.CameraView;
import com.talneno.dao.EditorElement;
import com.talneno.fragment.EditorFragment;
import com.talneno.me.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static com.talneno.DesignSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.SensorCamera.class)
public class CameraTest {

    /** Robolectric's camera with a sensor: the shutter hands over a 400x300 JPEG, as a device's does. */
    @Implements(Camera.class)
    public static class SensorCamera extends ShadowCamera {
        /**
         * Robolectric injects the Camera that this shadow stands behind, so the JPEG callback gets
         * the same object the activity opened.
         */
        @RealObject
        private Camera camera;

        /**
         * Only the JPEG callback is called; the shutter and raw callbacks are passed over, so
         * anything listening to them hears nothing.
         */
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            // Compressing a blank 400x300 bitmap at quality 90 gives real JPEG bytes that the app
            // can decode; the first test checks those dimensions again after the app has handled
            // the picture.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
            jpeg.onPictureTaken(picture.toByteArray(), camera);
        }
    }

    private MainActivity main;
    private EditorFragment editor;

    /**
     * Setup shared by the camera tests: it sets main and editor, checks that the Camera entry
     * started CameraActivity and nothing else, and returns that activity built through create,
     * start and resume.
     */
    private CameraActivity camera() throws Exception {
        main = start();
        editor = openEditor(main, "sticker", "Circle Sticker 9cm");
        choose(editor, "Camera");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        // Lets the activity's queued work run before a test taps on it.
        AppSupport.idle();
        return camera;
    }

    @Test
    public void theShutterTurnsThePictureIntoALayer() throws Exception {
        CameraActivity camera = camera();
        // imageView1 acts as the shutter: tapping it goes through SensorCamera.takePicture and
        // ends in a RESULT_OK finish.
        camera.findViewById(R.id.imageView1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // Hands the camera's result to main; the layer checked below only appears after this step.
        AccountSupport.returnResult(main, camera);
        assertEquals(1, editor.getElements().size());
        EditorElement layer = editor.getElements().get(0);
        assertEquals(EditorElement.Camera, layer.getType());
        // The sensor's landscape picture, turned upright as the preview shows it.
        Bitmap picture = layer.getOriginImageEntity().getBitmap();
        // The shadow gave 400 wide by 300 high, and the layer is 300 by 400, so width and height
        // have traded places.
        assertEquals(300, picture.getWidth());
        assertEquals(400, picture.getHeight());
    }

    @Test
    public void theFrontCameraAndTheFlashCanBeChosen() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers ids 0 (back) and 1 (front) so the switch button has a second camera to move
        // to; without this the shadow knows no camera info.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        CameraActivity camera = camera();
        CameraView view = (CameraView) camera.findViewById(R.id.cameraView);

        // Each tap flips the flash mode, first to ON and then back to OFF, read from the
        // parameters of the camera the view holds.
        camera.findViewById(R.id.switch_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, view.getCamera().getParameters().getFlashMode());
        camera.findViewById(R.id.switch_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, view.getCamera().getParameters().getFlashMode());

        // Kept before the switch, because after it the view may hold the newly opened camera and
        // this one could no longer be checked for release.
        Camera rear = view.getCamera();
        camera.findViewById(R.id.switch_camera).performClick();
        assertTrue(shadowOf(rear).isReleased());
        // Id 1 is the front camera registered above.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void cancelFreesTheCameraAndAddsNothing() throws Exception {
        CameraActivity camera = camera();
        // Taken before cancel for the same reason as in the switch test.
        Camera open = ((CameraView) camera.findViewById(R.id.cameraView)).getCamera();
        camera.findViewById(R.id.cancel).performClick();
        assertTrue(shadowOf(open).isReleased());
        // Cancel finishes with RESULT_CANCELED, and once that is handed back the editor still has
        // no layer.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        AccountSupport.returnResult(main, camera);
        assertEquals(0, editor.getElements().size());
    }

    @Test
    public void aPickedPhotoBecomesALayer() throws Exception {
        main = start();
        editor = openEditor(main, "sticker", "Circle Sticker 9cm");
        // This path skips CameraActivity: addPhoto writes the bitmap to a PNG file in the cache
        // and answers the GET_CONTENT intent with its Uri.
        addPhoto(main, editor, Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888));
        assertEquals(1, editor.getElements().size());
        EditorElement layer = editor.getElements().get(0);
        assertEquals(EditorElement.Photo, layer.getType());
        // Photos are read at an eighth of their size.
        assertEquals(200, layer.getOriginImageEntity().getBitmap().getWidth());
        assertEquals(150, layer.getOriginImageEntity().getBitmap().getHeight());
    }

    @Test
    public void aPhotoThatCannotBeReadOrIsNotPickedAddsNothing() throws Exception {
        main = start();
        editor = openEditor(main, "sticker", "Circle Sticker 9cm");
        choose(editor, "Photos");
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        // The first pick comes back cancelled with no data, and no layer appears.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        AppSupport.idle();
        assertEquals(0, editor.getElements().size());

        choose(editor, "Photos");
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // This file is never written, so the picked Uri cannot be read; the app shows a toast
        // instead of adding a layer.
        Uri gone = Uri.fromFile(new File(main.getCacheDir(), "deleted.png"));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gone));
        AppSupport.idle();
        assertEquals("This photo can't be used", ShadowToast.getTextOfLatestToast());
        assertEquals(0, editor.getElements().size());
    }
}
