/*
 * Starts the program: AppActivity under Robolectric with the engine stand-in, and prints what came
 * up. Run it with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package engine;

import android.view.View;

import com.utils.tools.DeviceInfo;
import com.zaltalin.allianceatwar.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Engine.clear();
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity activity = controller.get();
		// Let the GL thread and the unzip thread finish what start-up gave them.
		Thread.sleep(500);
		shadowOf(activity.getMainLooper()).idle();

		System.out.println("Started " + activity.getClass().getName());
		System.out.println("Package " + DeviceInfo.getPackageName() + ", version " + DeviceInfo.getVersionName()
				+ " (" + DeviceInfo.getVersionCode() + "), app name " + DeviceInfo.getAppName());
		System.out.println("Screen " + DeviceInfo.getScreenWidthPx() + " x " + DeviceInfo.getScreenHeightPx());
		System.out.println("Root layout " + activity.getRootLayout().getClass().getSimpleName() + " holds:");
		for (int i = 0; i < activity.getRootLayout().getChildCount(); i++) {
			View child = activity.getRootLayout().getChildAt(i);
			System.out.println("  " + child.getClass().getSimpleName() + (child == activity.gameView ? " (gameView)" : ""));
		}
		System.out.println("Engine calls during start-up:");
		synchronized (Engine.calls) {
			for (Engine.Call call : Engine.calls) {
				System.out.println("  " + call + " on " + call.thread);
			}
		}
		controller.pause().stop().destroy();
	}
}
