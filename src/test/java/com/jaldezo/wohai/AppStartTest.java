package com.jaldezo.wohai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jaldezo.wohai.activity.AboutUsActivity;
import com.jaldezo.wohai.activity.AccountActivity;
import com.jaldezo.wohai.activity.MainActivity;
import com.jaldezo.wohai.activity.SplashActivity;
import com.jaldezo.wohai.fragment.NotLoginUserFragment;
import com.jaldezo.wohai.fragment.WohaiFragment;
import com.jaldezo.wohai.model.Present;
import com.jaldezo.wohai.server.Backend;
import com.lidroid.xutils.DbUtils;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(AppTestRunner.class)
public class AppStartTest {

	/**
	 * Runs the splash screen until it starts another activity, checks that this is MainActivity,
	 * and returns that intent so callers can build MainActivity from it.
	 */
	private Intent startSplash() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		final Intent[] next = { null };
		// A lambda cannot assign a local, so the one-element array carries the intent out.
		// getNextStartedActivity takes the entry off the queue, so it is kept the first time it
		// appears.
		Waits.until("the main screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	@Test
	public void cleanStartShowsHomeTabThenNotLoggedInMeTabAndStoresTheGifts() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, startSplash()).setup().get();
		Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		assertTrue(home instanceof WohaiFragment);
		assertTrue(home.isVisible());
		main.findViewById(R.id.main_tab_me).performClick();
		// Runs the fragment change queued by the tab click before the content fragment is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment me = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		assertTrue(me instanceof NotLoginUserFragment);
		assertTrue(me.isVisible());
		// The splash screen stores one row per gift in the backend's list.
		List<Present> presents = DbUtils.create(main, "present", 1, null).findAll(Present.class);
		assertEquals(Backend.get().list("gifts").size(), presents.size());
	}

	@Test
	public void splashGoesOnToTheMainScreenWhenTheGiftListFails() throws Exception {
		JsonArray gifts = Backend.get().list("gifts");
		// The backend is shared by every test, so the list is put back in finally even when the
		// start fails.
		Backend.get().data.remove("gifts");
		try {
			startSplash();
		} finally {
			Backend.get().data.add("gifts", gifts);
		}
	}

	@Test
	public void notLoggedInLinksOpenLoginAndAbout() throws Exception {
		// Built without the splash intent, as a start with no extras.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.user_center_no_login_lv).performClick();
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
		Activity account = Robolectric.buildActivity(AccountActivity.class, login).setup().get();
		assertEquals(View.VISIBLE, account.findViewById(R.id.login_btn).getVisibility());
		main.findViewById(R.id.user_center_no_login_aboutus).performClick();
		assertEquals(AboutUsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
