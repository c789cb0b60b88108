package com.ixvito.mth.activity.agent;

import static com.ixvito.mth.TestSupport.waitUntil;
import static com.ixvito.mth.activity.agent.AgentAdminTest.next;
import static com.ixvito.mth.activity.agent.AgentAdminTest.toastAfterClick;
import static com.ixvito.mth.activity.agent.AgentLoginTest.loggedInInfo;
import static com.ixvito.mth.activity.agent.AgentLoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixvito.mth.R;
import com.ixvito.mth.TestSupport;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: photos from the gallery and the camera, looked at, one deleted, and uploaded over TLS. */
@RunWith(AgentCameraTest.HttpClientRunner.class)
public class AgentCameraTest {
	/**
	 * android-all (first on the classpath and in the sandbox) holds Android's old org.apache.http.conn.ssl
	 * classes, which break httpclient 4.5's https scheme (IncompatibleClassChangeError). This runner's
	 * sandbox takes org.apache.http from the httpcomponents jars instead.
	 */
	public static class HttpClientRunner extends RobolectricTestRunner {
		public HttpClientRunner(Class<?> test) throws Exception {
			super(httpFirst(test));
		}

		private static Class<?> httpFirst(Class<?> test) throws Exception {
			List<URL> urls = new ArrayList<>();
			for (String p : System.getProperty("java.class.path").split(File.pathSeparator))
				urls.add(p.contains("httpcomponents") ? 0 : urls.size(), new File(p).toURI().toURL());
			Thread.currentThread().setContextClassLoader(new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getSystemClassLoader()) {
				@Override
				protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
					synchronized (getClassLoadingLock(name)) {
						Class<?> c = findLoadedClass(name);
						return c != null ? c : name.startsWith("org.apache.http.") ? findClass(name) : super.loadClass(name, resolve);
					}
				}
			});
			return test;
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void reset() throws Exception {
		TestSupport.server(null);
	}

	static AgentCameraActivity camera() {
		AgentInfoActivity info = loggedInInfo();
		info.findViewById(R.id.aginfo_camera_admin).performClick();
		return next(info, AgentCameraActivity.class);
	}

	/** Chooses the gallery (0) or the camera (1) and hands back a picture; photos are named by the second. */
	static void add(AgentCameraActivity c, int source, File png) throws Exception {
		long second = System.currentTimeMillis() / 1000;
		while (System.currentTimeMillis() / 1000 == second)
			Thread.sleep(20);
		c.findViewById(R.id.photo_add_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		Intent asked = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(source == 0 ? Intent.ACTION_GET_CONTENT : "android.media.action.IMAGE_CAPTURE", asked.getAction());
		Intent data = source == 0 ? new Intent().setData(Uri.fromFile(png)) : new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		shadowOf(c).receiveResult(asked, Activity.RESULT_OK, data);
	}

	@Test
	public void tenPhotosInRowsOfFiveOneDeletedTheRestUploaded() throws Exception {
		File png = tmp.newFile("pick.png");
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", png);
		AgentCameraActivity c = camera();
		for (int i = 0; i < 10; i++)
			add(c, i % 2, png);
		ViewGroup row1 = (ViewGroup) c.findViewById(R.id.photo_container1), row2 = (ViewGroup) c.findViewById(R.id.photo_container2);
		assertEquals(5, row1.getChildCount());
		assertEquals(5, row2.getChildCount());
		assertSame(c.findViewById(R.id.photo_add_btn), ((ViewGroup) c.findViewById(R.id.photo_container3)).getChildAt(0));
		assertEquals("最多选择10张照片", toastAfterClick(c, R.id.photo_add_btn));

		row2.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent look = shadowOf(c).getNextStartedActivityForResult().intent;
		// a real start hands the viewer a copy of the list of names, as parcelling does
		Intent copy = new Intent(look).replaceExtras(look.getExtras().deepCopy());
		UploadPictureViewerActivity v = Robolectric.buildActivity(UploadPictureViewerActivity.class, copy).setup().get();
		assertEquals("6 / 10", text(v, R.id.page_title));
		v.findViewById(R.id.delete_btn).performClick();
		assertTrue(v.isFinishing());
		Intent result = shadowOf(v).getResultIntent();
		ArrayList<String> deleted = result.getStringArrayListExtra("deletedImgNames");
		shadowOf(c).receiveResult(look, Activity.RESULT_OK, result);
		assertEquals(4, row2.getChildCount());
		assertEquals("10/10", text(c, R.id.photo_add_btn));

		((EditText) c.findViewById(R.id.photo_crm)).setText("CRM-8");
		c.findViewById(R.id.camera_upload).performClick();
		waitUntil(c::isFinishing);
		assertEquals("所有图片上传成功！", ShadowToast.getTextOfLatestToast());
		String uploads = TestSupport.server("uploads");
		assertEquals(9, uploads.split("\"crmId\":\"CRM-8\"", -1).length - 1);
		assertEquals(9, uploads.split("\"agentCode\":\"GZ1001\"", -1).length - 1);
		assertFalse(uploads.contains(deleted.get(0)));
	}

	@Test
	public void uploadNeedsACrmNumberAndAPhoto() throws Exception {
		AgentCameraActivity c = camera();
		assertEquals("请填写CRM盘编", toastAfterClick(c, R.id.camera_upload));
		((EditText) c.findViewById(R.id.photo_crm)).setText("CRM-8");
		assertEquals("请选择图片", toastAfterClick(c, R.id.camera_upload));
		assertEquals("{\"uploads\":[]}", TestSupport.server("uploads"));
	}
}
