/*
 * Tests the capture screen MyCameraPic under Robolectric, with Camera shadowed by JpegCamera so a
 * shot yields real JPEG bytes. Each test starts the screen with a target path and size extras and
 * taps its buttons slowly enough to pass its tap throttle. It then checks the views shown, the
 * file written and the result returned. One test replays leaving and returning by driving the
 * activity lifecycle and the preview surface callbacks in the system's order.
 */
package com.galnelia.ipeople.widgets;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.galnelia.ipeople.AppTest;
import com.galnelia.ipeople.R;
import com.galnelia.utils.MyDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = MyCameraPicTest.JpegCamera.class)
public class MyCameraPicTest extends AppTest {

	/** The host's camera: Robolectric's, with a storage card, answering a shot with a JPEG (its own answers an empty one). */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A blank 640 by 480 bitmap compressed at quality 90 gives nonempty JPEG bytes; the
			// shutter and raw callbacks are never called, and the jpeg one is called at once on
			// the calling thread.
			Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	/**
	 * Kept so a test can drive lifecycle steps after start(); a second start() replaces it.
	 */
	private ActivityController<MyCameraPic> controller;

	private MyCameraPic start(String src) {
		// Set before the screen is built, so it finds external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The screen saves its picture to src; width, height and quality reach it as extras of the
		// same names.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCameraPic.class)
				.putExtra("src", src).putExtra("width", 160).putExtra("height", 120).putExtra("quality", 80);
		controller = Robolectric.buildActivity(MyCameraPic.class, intent).setup();
		MyCameraPic activity = controller.get();
		// Runs main-looper work posted for up to 300 ms after setup before the test taps anything.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		return activity;
	}

	/** A tap; the screen drops taps within 800 ms of the last one. */
	private View tap(Activity activity, int id) throws InterruptedException {
		// 850 ms clears the 800 ms window, so each tap counts even right after start or the
		// previous tap.
		Thread.sleep(850);
		View view = activity.findViewById(id);
		view.performClick();
		return view;
	}

	@Test
	public void shootDeleteShootSaveReturnsTheSrc() throws Exception {
		String src = MyDevice.getExStoragePath() + "camera.jpg";
		MyCameraPic activity = start(src);
		assertTrue(activity.findViewById(R.id.tvShoot).isEnabled());

		// The shoot button hides itself once the shot is taken, and by then the file at src and
		// the preview exist.
		assertEquals(View.INVISIBLE, tap(activity, R.id.tvShoot).getVisibility());
		assertTrue(new File(src).length() > 0);
		assertNotNull(((ImageView) activity.findViewById(R.id.imgPriveiw)).getDrawable());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llImageView).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvSave).getVisibility());

		// Delete returns to live preview: its own button hidden, shoot and the surface shown
		// again.
		assertEquals(View.INVISIBLE, tap(activity, R.id.tvDelete).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvShoot).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llSurfaceView).getVisibility());
		tap(activity, R.id.tvShoot);
		tap(activity, R.id.tvSave);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(src, shadowOf(activity).getResultIntent().getStringExtra("src"));
		assertTrue(activity.isFinishing());

		// A fresh screen for the same src; cancel must report RESULT_CANCELED.
		MyCameraPic cancelled = start(src);
		tap(cancelled, R.id.tvCancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}

	/** The preview surface going (created false) or coming back (true), as the system tells the screen. */
	private static void surface(MyCameraPic activity, boolean created) {
		SurfaceView view = (SurfaceView) activity.findViewById(R.id.mSurfaceView);
		// Calls every callback the screen registered on the fake holder, as the system would when
		// the surface changes.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			if (created) {
				callback.surfaceCreated(view.getHolder());
			} else {
				callback.surfaceDestroyed(view.getHolder());
			}
		}
	}

	@Test
	public void afterHomeAndBackTheCameraShootsAgain() throws Exception {
		String src = MyDevice.getExStoragePath() + "back.jpg";
		MyCameraPic activity = start(src);
		// Order of going home and back: stop before the surface is destroyed, resume before it is
		// created again.
		controller.pause().stop();
		surface(activity, false);
		controller.restart().resume();
		surface(activity, true);

		tap(activity, R.id.tvShoot);
		assertTrue(new File(src).length() > 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvSave).getVisibility());
	}
}
